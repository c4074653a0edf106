// Stand-in for the chart library's RectangleAnchor constants (renamed package ui).
package ui;

public enum RectangleAnchor {
    CENTER
}
