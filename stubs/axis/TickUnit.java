// Stand-in for the chart library's tick unit (renamed package axis): the step between ticks and
// the format of their labels.
package axis;

public abstract class TickUnit implements Comparable<TickUnit> {
    public final double size;

    protected TickUnit(double size) {
        this.size = size;
    }

    public abstract String label(double value);

    @Override
    public final int compareTo(TickUnit other) {
        return Double.compare(size, other.size);
    }
}
