package app.scale;

import axis.TickUnit;

import java.text.DecimalFormat;

/**
 * A numeric tick step with the format of its labels and the number of minor ticks per step.
 */
public final class TickFormat extends TickUnit {
    public final DecimalFormat format;
    public final int minorTickCount;

    public TickFormat(double size, DecimalFormat format, int minorTickCount) {
        super(size);
        this.format = format;
        this.minorTickCount = minorTickCount;
    }

    @Override
    public String label(double value) {
        return format.format(value);
    }
}
