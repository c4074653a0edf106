package chart.entity;

import app.shape.Shape2;

import xy.XYDataset;

/**
 * Entity for one XY data item, identified by its series and item indices.
 */
public final class XYItemEntity extends ChartEntity {

    /** The series index. */
    public int series;

    /** The item index. */
    public int item;

    /** The dataset. */
    public transient XYDataset dataset;

    /**
     * Creates a new chart entity for an XY data item.
     *
     * @param area  the area (<code>null</code> not permitted).
     * @param tip  the tool tip text (<code>null</code> permitted).
     * @param urlText  the URL text (<code>null</code> permitted).
     */
    public XYItemEntity(Shape2 area, String tip, String urlText) {
        super(area, tip, urlText);
    }

    /**
     * Tests this <code>XYItemEntity</code> instance for equality with an
     * arbitrary object.  This method returns <code>true</code> if and only if:
     * <ul>
     * <li><code>obj</code> is not <code>null</code>;</li>
     * <li><code>obj</code> is an instance of
     *     <code>XYItemEntity</code>;</li>
     * <li>both objects are equal as chart entities;</li>
     * <li>both objects have the same series and item indices.</li>
     * </ul>
     *
     * @param obj  the object (<code>null</code> permitted).
     *
     * @return A boolean.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The superclass check covers area, tooltip and url. The dataset plays no part, so items
        // with equal indices and areas from different datasets compare equal.
        if (!(obj instanceof XYItemEntity) || !super.equals(obj)) {
            return false;
        }
        XYItemEntity that = (XYItemEntity) obj;
        if (this.series != that.series) {
            return false;
        }
        if (this.item != that.item) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return A string representation of this object.
     */
    public String toString() {
        // Prints the dataset through string concatenation, so a dataset lost in serialization
        // shows as "null".
        return "XYItemEntity: series = " + this.series + ", item = "
               + this.item + ", dataset = " + this.dataset;
    }

}
