/*
 * Keeps per-bucket arrays of field minimums and maximums keyed by bucket index and renders them as
 * text. toString prints a header, then one field,min,max line per field combined across every
 * bucket that has both arrays, then the same lines for each such bucket on its own. Buckets
 * scanned run from minCount/20 - 1 up to maxCount/20.
 */
package app.connection2;

import app.bluetooth.ConstraintUtil;
import app.connection.PfodAppUtils;
import app.fragment.FragmentUtils;
import java.util.HashMap;

public final class FieldStats {

    public FieldStats(int i) {
        numFields = i;
    }

    /**
     * Each array stored in minValues or maxValues must hold at least this many entries, since
     * every loop indexes 0 to numFields-1.
     */
    public final int numFields;
    public final java.lang.Object lock = new java.lang.Object();

    /**
     * minCount and maxCount bound the bucket range toString scans, dividing by 20 per bucket.
     */
    public int minCount = 0;
    public int maxCount = 0;
    public int bucketSize = 500;
    public HashMap sums = new HashMap(680);
    /**
     * Keyed by the autoboxed bucket int that toString looks up; values are double arrays, one slot
     * per field.
     */
    public final HashMap maxValues = new HashMap(75);
    public final HashMap minValues = new HashMap(75);

    @Override
    public final java.lang.String toString() {
        int numberOfFields = this.numFields;
        java.lang.String output = ConstraintUtil.appendIntAndString(
                FragmentUtils.buildPair(
                        FragmentUtils.buildPair(
                                " numOfFields:" + numberOfFields,
                        " minCount:"
                        ).append(this.minCount).toString(),
                        " maxCount:"
                ),
                this.maxCount,
                "\n"
        );
        // Row 0 gathers the maxima and row 1 the minima, printed as min first then max.
        double[][] summed = new double[2][numberOfFields];
        boolean found = false;
        // Starts one bucket below minCount/20; for example minCount 45 and maxCount 130 scan
        // buckets 1 through 6 inclusive.
        int bucket = (this.minCount / 20) - 1;
        while (true) {
            int lastBucket = (this.maxCount / 20);
            HashMap maxMap = this.maxValues;
            HashMap minMap = this.minValues;
            if (bucket > lastBucket) {
                break;
            }
            double[] mins = (double[]) minMap.get(bucket);
            double[] maxs = (double[]) maxMap.get(bucket);
            // Only buckets with both a min and a max array count. The first one seeds the totals,
            // and later ones widen them through maxIgnoreNaN and minIgnoreNaN.
            if (mins != null && maxs != null) {
                if (!found) {
                    found = true;
                    for (int key = 0; key < numberOfFields; key++) {
                        summed[0][key] = maxs[key];
                        summed[1][key] = mins[key];
                    }
                } else {
                    for (int key = 0; key < numberOfFields; key++) {
                        summed[0][key] = PfodAppUtils.maxIgnoreNaN(summed[0][key], maxs[key]);
                        summed[1][key] = PfodAppUtils.minIgnoreNaN(summed[1][key], mins[key]);
                    }
                }
            }
            bucket++;
        }
        // With no complete bucket each field prints NaN,NaN instead of the zeros the array starts
        // with.
        if (!found) {
            for (int key = 0; key < numberOfFields; key++) {
                summed[0][key] = Double.NaN;
                summed[1][key] = Double.NaN;
            }
        }
        for (int key = 0; key < numberOfFields; key++) {
            output = FragmentUtils.appendDoubleAndString(
                    new StringBuilder()
                            .append(output)
                            .append(key)
                            .append(",")
                            .append(summed[1][key])
                            .append(","),
                    summed[0][key],
                    "\n"
            );
        }
        java.lang.String full = FragmentUtils.concatStrings(output, "\n");
        // Second pass repeats the same bucket range, printing an idx header and the raw min and
        // max for each complete bucket.
        for (bucket = (this.minCount / 20) - 1; bucket <= this.maxCount / 20; bucket++) {
            double[] mins = (double[]) minValues.get(bucket);
            double[] maxs = (double[]) maxValues.get(bucket);
            if (mins != null && maxs != null) {
                full = FragmentUtils.concatStrings(full + " idx=" + bucket + " ", " field,min,max\n");
                for (int key = 0; key < numberOfFields; key++) {
                    full = FragmentUtils.appendDoubleAndString(
                            new StringBuilder()
                                    .append(full)
                                    .append(key)
                                    .append(",")
                                    .append(mins[key])
                                    .append(","),
                            maxs[key],
                            "\n"
                    );
                }
            }
        }
        return full;
    }
}
