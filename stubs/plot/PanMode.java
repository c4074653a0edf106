// Stand-in for the chart library's pan mode (renamed plot.PanMode). In HORIZONTAL mode a sideways
// drag moves the domain (x) axis and an up-down drag the range (y) axes.
package plot;

public enum PanMode {
    HORIZONTAL, VERTICAL
}
