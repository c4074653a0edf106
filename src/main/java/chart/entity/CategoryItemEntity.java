package chart.entity;

import app.shape.Shape2;

import app.font.FontFactory;

import data.ChartDataset;

/**
 * Entity for one category-plot item. seriesKey, categoryIndex and dataset are not constructor
 * arguments and are set by field assignment.
 */
public final class CategoryItemEntity extends ChartEntity {

    /** The series key. */
    public Comparable seriesKey;

    /** The category index. */
    public int categoryIndex;

    /** A reference to the dataset. */
    public ChartDataset dataset;

    /**
     * Creates a new chart entity for an item in a category plot.
     *
     * @param area  the area (<code>null</code> not permitted).
     * @param tip  the tool tip text (<code>null</code> permitted).
     * @param urlText  the URL text (<code>null</code> permitted).
     */
    public CategoryItemEntity(Shape2 area, String tip, String urlText) {
        super(area, tip, urlText);
    }

    /**
     * Shallow copy: the clone shares seriesKey and the dataset reference.
     */
    public Object clone() throws CloneNotSupportedException {
        CategoryItemEntity clone = (CategoryItemEntity) super.clone();
        return clone;
    }

    /**
     * Compares the item fields first, then leaves area, tooltip and url to ChartEntity.equals.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CategoryItemEntity)) {
            return false;
        }
        CategoryItemEntity that = (CategoryItemEntity) obj;
        if (!FontFactory.objectsEqual(this.seriesKey, that.seriesKey)) {
            return false;
        }
        if (this.categoryIndex != that.categoryIndex) {
            return false;
        }
        if (!FontFactory.objectsEqual(this.dataset, that.dataset)) {
            return false;
        }
        return super.equals(obj);
    }

}
