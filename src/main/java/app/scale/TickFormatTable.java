package app.scale;

import axis.TickUnitCollection;

/**
 * The numeric tick steps an axis chooses from.
 */
public final class TickFormatTable extends TickUnitCollection {
}
