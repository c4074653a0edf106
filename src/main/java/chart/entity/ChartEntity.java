package chart.entity;

import app.shape.Shape2;

import app.font.FontFactory;

import java.io.Serializable;

/**
 * Base for chart regions. The area is fixed at construction; tooltip and url may be null and can
 * be reassigned later.
 */
public abstract class ChartEntity implements Cloneable, Serializable {

    /** The area for the entity. */
    public final transient Shape2 area;

    /** A tool tip to display for the entity. */
    public String tooltip;

    /** A URL reference that is stored in the entity for later use. */
    public String url;

    public ChartEntity(Shape2 area, String tooltipText, String urlText) {
        // A null area is rejected here because equals dereferences it without a check.
        if (area == null) {
            throw new IllegalArgumentException("Null 'area' argument.");
        }
        this.area = area;
        this.tooltip = tooltipText;
        this.url = urlText;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the same area instance.
        ChartEntity clone = (ChartEntity) super.clone();
        return clone;
    }

    /**
     * Tests this <code>ChartEntity</code> object for equality with an
     * arbitrary object.  This method returns <code>true</code> if and only if:
     * <ul>
     * <li><code>obj</code> is not <code>null</code>;</li>
     * <li><code>obj</code> is an instance of
     *     <code>ChartEntity</code>;</li>
     * <li>both objects have equal areas;</li>
     * <li>both objects have the same tool tip text (which may be
     *     <code>null</code>;</li>
     * <li>both objects have the same URL text (which may be
     *     <code>null</code>).
     * </ul>
     *
     * @param obj  the object (<code>null</code> permitted).
     *
     * @return A boolean.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChartEntity)) {
            return false;
        }
        ChartEntity that = (ChartEntity) obj;
        // Area equality is left entirely to Shape2.equals.
        if (!this.area.equals(that.area)) {
            return false;
        }
        if (!FontFactory.objectsEqual(this.tooltip, that.tooltip)) {
            return false;
        }
        if (!FontFactory.objectsEqual(this.url, that.url)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string representation of this entity (primarily for
     * debugging purposes).
     *
     * @return A string representation of this entity.
     */
    @Override
    public String toString() {
        return "ChartEntity: tooltip = " + this.tooltip;
    }

}
