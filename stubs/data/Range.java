// Stand-in for the chart library's numeric range (renamed data.Range): lower and upper bound.
package data;

public class Range {
    public final double lower;
    public final double upper;

    public Range(double lower, double upper) {
        if (lower > upper) {
            throw new IllegalArgumentException("Range: lower (" + lower + ") > upper (" + upper + ").");
        }
        this.lower = lower;
        this.upper = upper;
    }

    public final double length() {
        return upper - lower;
    }

    /** The smallest range holding both; a null argument gives the other one. */
    public static Range combine(Range range1, Range range2) {
        if (range1 == null) {
            return range2;
        }
        if (range2 == null) {
            return range1;
        }
        return new Range(Math.min(range1.lower, range2.lower), Math.max(range1.upper, range2.upper));
    }
}
