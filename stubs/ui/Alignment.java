// Stand-in for the chart library's rectangle edge (renamed ui.Alignment): the side of an area that a
// title, legend graphic or axis sits on.
package ui;

public enum Alignment {
    TOP, BOTTOM, LEFT;

    public boolean isHorizontal() {
        return this == TOP || this == BOTTOM;
    }
}
