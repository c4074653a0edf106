package app.scale;

import app.bounds.BoundsMode;
import axis.ChartModel;
import axis.TickUnit;

import java.text.DecimalFormat;

/**
 * A numeric axis: ticks from its TickFormatTable, and the settings AxisScale computes its bounds
 * with.
 */
public class NumberScale extends ChartModel {
    /** Tick steps are chosen to fit the axis length. */
    public static final boolean DEFAULT_TICK_MODE = true;

    public BoundsMode boundsMode = BoundsMode.ANY;
    public boolean padTowardZero;
    public boolean tickMode = DEFAULT_TICK_MODE;
    /** When set, formats every tick label in place of the tick step's own format. */
    public DecimalFormat customTicks;
    /** Fractions of the data span added above and below the data. */
    public double upperPadding = 0.05;
    public double lowerPadding = 0.05;

    public NumberScale(String label, TickFormatTable tickFormats) {
        super(label, tickFormats);
    }

    @Override
    public String tickLabel(TickUnit unit, double value) {
        return customTicks != null ? customTicks.format(value) : unit.label(value);
    }
}
