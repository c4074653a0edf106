// Stand-in for the chart library's TextAnchor constants (renamed package ui).
package ui;

public enum TextAnchor {
    TOP_CENTER, BOTTOM_CENTER
}
