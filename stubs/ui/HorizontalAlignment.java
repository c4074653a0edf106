// Stand-in for the chart library's HorizontalAlignment constants (renamed package ui).
package ui;

public enum HorizontalAlignment {
    CENTER
}
