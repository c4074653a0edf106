package blocks;

import ui.GridRowItem;
import ui.RectangleInsets;
import ui.RowViewHolder2;
import ui.TextAlignment;

import java.util.concurrent.CopyOnWriteArrayList;

import listeners.ChangeListener;
import core.Block;
import core.BlockBase;
import event.ChangeEvent;
import events.ListenerRef;

/**
 * A base class that can be used as a starting point for implementing the Block interface.
 */
public abstract class AbstractBlock extends BlockBase implements Block {

    /** The default spacer. */
    public static final RectangleInsets DEFAULT_SPACER = new RectangleInsets(1.0, 1.0, 1.0, 1.0, 0);

    /** The visibility property. */
    public final boolean visible;

    /** The paint property. */
    public GridRowItem paint;

    /** The stroke property. */
    public final TextAlignment stroke;

    /** The border style property. */
    public final RowViewHolder2 borderStyle;

    /** Storage for registered change listeners. */
    public transient CopyOnWriteArrayList listeners;

    /** A flag that controls whether or not change notifications are sent to listeners. */
    public final boolean notifyOnChange;

    /**
     * Standard constructor.
     *
     * @param spacer  the spacer ({@code null} not permitted).
     */
    public AbstractBlock(RectangleInsets spacer) {
        // Checked before any field is set, so a null spacer never gets as far as the assignments
        // below.
        if (spacer == null) {
            throw new IllegalArgumentException("Null 'spacer' argument.");
        }
        this.visible = true;
        this.paint = GridRowItem.DEFAULT;
        this.stroke = TextAlignment.DEFAULT;
        this.borderStyle = RowViewHolder2.DEFAULT;
        this.spacer = spacer;
        // Copy-on-write, so a listener added or removed during notification does not disturb the
        // list being walked.
        this.listeners = new CopyOnWriteArrayList();
        this.notifyOnChange = true;
    }

    /**
     * Returns a clone of the block.
     *
     * @return The cloned block.
     *
     * @throws CloneNotSupportedException if there is a problem cloning the block.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() is shallow, so the copy shares the paint, stroke and border style
        // instances with the original. That keeps the two equal under equals().
        AbstractBlock copy = (AbstractBlock) super.clone();

        // NB: deliberately don't copy the listeners
        copy.listeners = new CopyOnWriteArrayList();

        // The fresh list stops the copy's changes from reaching listeners registered on the
        // original.
        return copy;
    }


    /**
     * Notifies all registered listeners that the block has been changed.
     *
     * @param event  information about the change.
     */
    public final void notifyListeners(ChangeEvent event) {
        // An empty list returns at once without looking at notifyOnChange.
        if (listeners.size() == 0) {
            return;
        }
        // notifyOnChange is final and set to true in the only constructor, so this test always
        // passes here.
        if (notifyOnChange) {
            ChangeListener listener;
            // Walks from last to first, so the most recently added listener is told first.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                // Each entry must be both a ListenerRef and a ChangeListener, or this cast throws
                // ClassCastException.
                listener = (ChangeListener) ((ListenerRef) listeners.get(i));
                listener.onChange();
            }
        }
    }


    /**
     * Tests this block for equality with an arbitrary object.  This method returns {@code true}
     * if and only if:
     * <ul>
     * <li>{@code object} is an instance of {@code AbstractBlock};</li>
     * <li>both objects have the same visibility and notification flags and refer to the
     * same paint, stroke and border style instances;</li>
     * <li>the superclass considers them equal.</li>
     * </ul>
     *
     * @param obj  the object ({@code null} permitted).
     *
     * @return A boolean.
     */
    @Override
    public final boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AbstractBlock)) {
            return false;
        }
        AbstractBlock that = (AbstractBlock) obj;
        if (this.visible != that.visible) {
            return false;
        }
        // Paint, stroke and border style are compared by reference, so two blocks holding equal
        // but distinct objects are not equal.
        if (this.paint != that.paint) {
            return false;
        }
        if (this.stroke != that.stroke) {
            return false;
        }
        if (this.borderStyle != that.borderStyle) {
            return false;
        }
        if (this.notifyOnChange != that.notifyOnChange) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * Returns a hash code for this block.
     *
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        // Only paint, stroke and border style feed the hash. That stays consistent with equals(),
        // since equal blocks share the same instances. With all three null the result is 37 * 37 *
        // 7141 = 9776029. Overflow wraps silently.
        int result = 7141;

        int hashCode = paint != null ? paint.hashCode() : 0;
        result = 37 * (result + hashCode);
        hashCode = stroke != null ? stroke.hashCode() : 0;
        result = 37 * (result + hashCode);
        hashCode = borderStyle != null ? borderStyle.hashCode() : 0;
        // The last term is added without the factor 37.
        result = result + hashCode;

        return result;
    }
}
