// Stand-in for the chart library's date tick mark position (renamed axis.TickMarkPosition).
package axis;

public enum TickMarkPosition {
    START
}
