/*
 * Describes one plotted series by its index, plot number, value range, label and units. compareTo
 * orders by plotNo and then by index. equals and hashCode use plotNo alone, so entries with the
 * same plot number but different indexes are equal while comparing as non-zero.
 */
package app.connection;

import app.fragment.FragmentUtils;

public final class PlotInfo implements Comparable {
    public int index;
    public int plotNo;
    public double minValue;
    public double maxValue;
    public String label;
    public String units;

    @Override
    public final int compareTo(Object o) {
        PlotInfo other = (PlotInfo) o;
        if (this.plotNo < other.plotNo) {
            return -1;
        } else if (this.plotNo > other.plotNo) {
            return 1;
        } else {
            // The sign of the index difference decides the order; for example, index 2 against 5
            // gives -3.
            return this.index - other.index;
        }
    }

    @Override
    public final boolean equals(Object o) {
        boolean result;
        if (o instanceof PlotInfo) {
            result = ((PlotInfo) o).plotNo == this.plotNo;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public final int hashCode() {
        return this.plotNo;
    }

    @Override
    public final String toString() {
        StringBuilder builder = (new StringBuilder()).append(" idx:").append(this.index).append(" plotNo:").append(this.plotNo).append(" ").append(this.label).append("(").append(this.units).append(")  (").append(this.minValue).append(" to ");
        return FragmentUtils.appendDoubleAndString(builder, this.maxValue, ")");
    }
}
