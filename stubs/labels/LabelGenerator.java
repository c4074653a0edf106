// Stand-in for the chart library's legend label generator (renamed labels.LabelGenerator): a
// MessageFormat pattern whose {0} is the series key.
package labels;

public final class LabelGenerator {
    public String format = "{0}";
}
