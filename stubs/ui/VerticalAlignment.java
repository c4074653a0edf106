// Stand-in for the chart library's VerticalAlignment constants (renamed package ui).
package ui;

public enum VerticalAlignment {
    CENTER
}
