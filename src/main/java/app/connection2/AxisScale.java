/*
 * Computes the displayed range of a numeric plot axis from the data bounds of its plot, then
 * applies sign clamping, optional inclusion of zero, a minimum span, padding and the user limits,
 * in that order. The constructor sets the defaults and installs a table of tick steps and label
 * formats. onLocation stores user limits that take effect on the next computeBounds. Computed
 * ranges reach applyBounds with both flags false, while setBounds passes an explicit range through
 * with both flags true.
 */
package app.connection2;

import app.bounds.BoundsMode;
import data.Range;
import plotting.LimitedAxis;
import plotting.SeriesItem;
import app.scale.NumberScale;
import app.scale.TickFormat;
import app.scale.TickFormatTable;

import java.text.DecimalFormat;

/**
 * Derives bounds from plot data. By default it includes zero and pads toward zero, then widens to
 * reach the user limits.
 */
public class AxisScale extends NumberScale implements LimitedAxis {

    /**
     * Set by onLocation; computeBounds raises its computed upper bound to at least this value but
     * never lowers it.
     */
    public double userMax;
    /**
     * Counterpart of userMax: the computed lower bound is dropped to at least this value and never
     * raised.
     */
    public double userMin;

    public AxisScale(String name) {

        super(name, createTickFormats());
        // With includeZero and padTowardZero on, data spanning 20..30 becomes 0..30 before
        // padding, and the padding cannot push the lower bound below 0.
        boundsMode = BoundsMode.ANY;
        includeZero = true;
        padTowardZero = true;
        tickMode = NumberScale.DEFAULT_TICK_MODE;
        customTicks = null;
        // NaN means no user limit
        userMax = Double.NaN;
        userMin = Double.NaN;
    }

    // tick steps of 1, 2.5 and 5 per decade, each with its label format
    private static TickFormatTable createTickFormats() {
        // Entries are added in three passes, one per step family, not in ascending order; the last
        // argument is 2 for the 1-steps and 5 for the 2.5 and 5 steps. Each step gets enough
        // decimals to show it exactly, so 2.5 steps use one more decimal than 1 or 5 at the same
        // decade (0.25 uses two decimals, 0.1 and 0.5 use one). Steps of 1 and above use grouping
        // separators, so 10000 prints as 10,000.
        TickFormatTable table = new TickFormatTable();
        DecimalFormat eightDecimals = new DecimalFormat("0.00000000");
        DecimalFormat sevenDecimals = new DecimalFormat("0.0000000");
        DecimalFormat sixDecimals = new DecimalFormat("0.000000");
        DecimalFormat fiveDecimals = new DecimalFormat("0.00000");
        DecimalFormat fourDecimals = new DecimalFormat("0.0000");
        DecimalFormat threeDecimals = new DecimalFormat("0.000");
        DecimalFormat twoDecimals = new DecimalFormat("0.00");
        DecimalFormat oneDecimal = new DecimalFormat("0.0");
        DecimalFormat grouped = new DecimalFormat("#,##0");
        DecimalFormat groupedMillions = new DecimalFormat("#,###,##0");
        DecimalFormat groupedBillions = new DecimalFormat("#,###,###,##0");
        table.add(new TickFormat(1e-07, sevenDecimals, 2));
        table.add(new TickFormat(1e-06, sixDecimals, 2));
        table.add(new TickFormat(1e-05, fiveDecimals, 2));
        table.add(new TickFormat(0.0001, fourDecimals, 2));
        table.add(new TickFormat(0.001, threeDecimals, 2));
        table.add(new TickFormat(0.01, twoDecimals, 2));
        table.add(new TickFormat(0.1, oneDecimal, 2));
        table.add(new TickFormat(1.0, grouped, 2));
        table.add(new TickFormat(10.0, grouped, 2));
        table.add(new TickFormat(100.0, grouped, 2));
        table.add(new TickFormat(1000.0, grouped, 2));
        table.add(new TickFormat(10000.0, grouped, 2));
        table.add(new TickFormat(100000.0, grouped, 2));
        table.add(new TickFormat(1E06, groupedMillions, 2));
        table.add(new TickFormat(1E07, groupedMillions, 2));
        table.add(new TickFormat(1E08, groupedMillions, 2));
        table.add(new TickFormat(1E09, groupedBillions, 2));
        table.add(new TickFormat(1E10, groupedBillions, 2));
        table.add(new TickFormat(1E11, groupedBillions, 2));
        table.add(new TickFormat(2.5e-07, eightDecimals, 5));
        table.add(new TickFormat(2.5e-06, sevenDecimals, 5));
        table.add(new TickFormat(2.5e-05, sixDecimals, 5));
        table.add(new TickFormat(0.00025, fiveDecimals, 5));
        table.add(new TickFormat(0.0025, fourDecimals, 5));
        table.add(new TickFormat(0.025, threeDecimals, 5));
        table.add(new TickFormat(0.25, twoDecimals, 5));
        table.add(new TickFormat(2.5, oneDecimal, 5));
        table.add(new TickFormat(25.0, grouped, 5));
        table.add(new TickFormat(250.0, grouped, 5));
        table.add(new TickFormat(2500.0, grouped, 5));
        table.add(new TickFormat(25000.0, grouped, 5));
        table.add(new TickFormat(250000.0, grouped, 5));
        table.add(new TickFormat(2.5E06, groupedMillions, 5));
        table.add(new TickFormat(2.5E07, groupedMillions, 5));
        table.add(new TickFormat(2.5E08, groupedMillions, 5));
        table.add(new TickFormat(2.5E09, groupedBillions, 5));
        table.add(new TickFormat(2.5E10, groupedBillions, 5));
        table.add(new TickFormat(2.5E11, groupedBillions, 5));
        table.add(new TickFormat(5e-07, sevenDecimals, 5));
        table.add(new TickFormat(5e-06, sixDecimals, 5));
        table.add(new TickFormat(5e-05, fiveDecimals, 5));
        table.add(new TickFormat(0.0005, fourDecimals, 5));
        table.add(new TickFormat(0.005, threeDecimals, 5));
        table.add(new TickFormat(0.05, twoDecimals, 5));
        table.add(new TickFormat(0.5, oneDecimal, 5));
        table.add(new TickFormat(5.0, grouped, 5));
        table.add(new TickFormat(50.0, grouped, 5));
        table.add(new TickFormat(500.0, grouped, 5));
        table.add(new TickFormat(5000.0, grouped, 5));
        table.add(new TickFormat(50000.0, grouped, 5));
        table.add(new TickFormat(500000.0, grouped, 5));
        table.add(new TickFormat(5E06, groupedMillions, 5));
        table.add(new TickFormat(5E07, groupedMillions, 5));
        table.add(new TickFormat(5E08, groupedMillions, 5));
        table.add(new TickFormat(5E09, groupedBillions, 5));
        table.add(new TickFormat(5E10, groupedBillions, 5));
        table.add(new TickFormat(5E11, groupedBillions, 5));
        return table;
    }

    /**
     * Only stores the limits; nothing is recomputed until computeBounds runs again, and the method
     * is final, so subclasses keep this behaviour.
     */
    @Override
    public final void onLocation(double userMax, double userMin) {
        this.userMax = userMax;
        this.userMin = userMin;
    }

    @Override
    public void computeBounds() {
        // With no plot attached the current bounds stay as they are.
        if (plot == null) {
            return;
        }
        // Plots that are not a SeriesItem are skipped as well, so only SeriesItem data can move
        // the bounds.
        if (plot instanceof SeriesItem) {
            Range dataBounds = ((SeriesItem) plot).getDataBounds(this);
            // range must be non-null here, or the next read throws.
            if (dataBounds == null) {
                dataBounds = range; // use previous bounded valued
            }

            double tmpMin;
            double tmpMax;

            Range tmpJoint = dataBounds; // get a reference

            tmpMin = tmpJoint.lower;
            tmpMax = tmpJoint.upper;

            // POSITIVE turns data -3..5 into 0..5 and all-negative data -4..-1 into 0..0; NEGATIVE
            // mirrors this for the other sign. A zero span left here is widened by the minRange
            // step.
            if (boundsMode == BoundsMode.POSITIVE) {
                tmpMin = Math.max(0, tmpMin);
                tmpMax = Math.max(0, tmpMax);
            } else if (boundsMode == BoundsMode.NEGATIVE) {
                tmpMin = Math.min(0, tmpMin);
                tmpMax = Math.min(0, tmpMax);
            }

            // Data 2..8 becomes 0..8, and data -8..-2 becomes -8..0.
            if (includeZero) {
                tmpMin = Math.min(tmpMin, 0);
                tmpMax = Math.max(tmpMax, 0);
            }

            // make sure range is at least minRange
            double currentrange = tmpMax - tmpMin;
            // The missing span is split evenly on both sides: with minRange 2 and bounds 0..0, the
            // adjustment is 1 and the bounds become -1..1.
            if (currentrange < minRange) {
                double adjustment = (minRange - currentrange) / 2;
                tmpMax = tmpMax + adjustment;
                tmpMin = tmpMin - adjustment;
                // check again for 0 range

                if (tmpMin == tmpMax) {
                    double fixedTic = Math.abs(tmpMin) / 10.0;
                    tmpMin = tmpMin - fixedTic;
                    tmpMax = tmpMax + fixedTic;
                }

                // The widening may have crossed zero, so the range is shifted back without losing
                // span: under POSITIVE, -1..1 becomes 0..2.
                if (boundsMode == BoundsMode.POSITIVE) {
                    // bounds should be >= 0
                    if (tmpMin < 0) {
                        tmpMax = tmpMax - tmpMin; // raise upper limit
                        tmpMin = 0;
                    }
                } else if (boundsMode == BoundsMode.NEGATIVE) {
                    // bounds should be <= 0
                    if (tmpMax > 0) {
                        tmpMin = tmpMin - tmpMax; // lower lower limit
                        tmpMax = 0;
                    }
                }
            }
            // padding is based on the range before adjustment
            double needsPaddingRange = currentrange;
            // With currentrange 10 and upperPadding 0.1, upperPad is 1; a range that was widened
            // from zero span gets no padding at all.
            double upperPad = needsPaddingRange * upperPadding;
            double lowerPad = needsPaddingRange * lowerPadding;
            // Padding stops at zero here: a minimum of 2 with lowerPad 3 becomes 0 rather than -1,
            // and a maximum of -2 with upperPad 3 becomes 0.
            if (padTowardZero) {
                double newTmpMax;
                if (tmpMax <= 0) {
                    // limit padding which stops at 0
                    newTmpMax = Math.min(0, tmpMax + upperPad);
                } else {
                    newTmpMax = tmpMax + upperPad;
                }

                double newTmpMin;
                if (tmpMin >= 0) {
                    newTmpMin = Math.max(0, tmpMin - lowerPad);
                } else {
                    newTmpMin = tmpMin - lowerPad;
                }
                tmpMax = newTmpMax;
                tmpMin = newTmpMin;
            } else {
                // Without padTowardZero, the padding is applied in full and may cross zero.
                tmpMax = tmpMax + upperPad;
                tmpMin = tmpMin - lowerPad;
            }

            // now apply user restrictions
            if (!Double.isNaN(userMax)) {
                tmpMax = Math.max(tmpMax, userMax);
            }
            if (!Double.isNaN(userMin)) {
                tmpMin = Math.min(tmpMin, userMin);
            }

            Range myDataBounds = new Range(tmpMin, tmpMax);

            // Both flags are false here, whereas setBounds passes true for an explicitly supplied
            // range.
            applyBounds(myDataBounds, false, false);

        }
    }

    /**
     * Skips the computation entirely and applies the given range with both flags true.
     */
    @Override
    public void setBounds(Range bounds) {
        applyBounds(bounds, true, true);
    }

}
