package app.menu;

/**
 * Tag of a disabled row's view, telling a reused view apart from other rows' views.
 */
public final class DisabledRowTag {
}
