// Stand-in for the chart library's item label anchor (renamed labels.LabelAnchor).
package labels;

public enum LabelAnchor {
    OUTSIDE_ABOVE, OUTSIDE_BELOW
}
