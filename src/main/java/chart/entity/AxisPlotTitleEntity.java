package chart.entity;

import app.shape.RectShape2;
import app.shape.Shape2;

import blocks.AbstractBlock;

import axis.ChartAxis;

import plot.ChartPlot;

/**
 * One class for three roles; kind records which constructor built the entity: 0 axis, 1 plot, 2
 * title.
 */
public final class AxisPlotTitleEntity extends ChartEntity {

    /** The type of entity (axis, plot, title). */
    public int kind;

    /**
     * The third argument is unused. This passes through the int overload to the axis constructor,
     * so kind ends as 0.
     */
    public AxisPlotTitleEntity(RectShape2 area, ChartAxis axis,
                               Object o) {
        this(area, axis, 0);
    }

    public AxisPlotTitleEntity(RectShape2 area, AbstractBlock title,
                               int ignored) {
        this(area, title);
    }

    public AxisPlotTitleEntity(RectShape2 area, ChartAxis axis,
                               int ignored) {
        this(area, axis);
    }

    /**
     * The cast makes the call resolve to the Shape2 title constructor; without it this constructor
     * would invoke itself.
     */
    public AxisPlotTitleEntity(RectShape2 area, AbstractBlock title) {
        this((Shape2) area, title);
    }

    /**
     * Creates a new entity for an axis.
     *
     * @param area  the area:
     * @param axis  the axis:
     *
     * @throws IllegalArgumentException if <code>area</code> is
     *     <code>null</code>.
     */
    public AxisPlotTitleEntity(RectShape2 area, ChartAxis axis) {
        // The superclass rejects a null area first. The axis, plot or title is only null-checked
        // and is not stored.
        super(area, null, null);
        if (axis == null) {
            throw new IllegalArgumentException("Null 'axis' argument.");
        }
        this.kind = 0;
    }

    /**
     * Creates a new entity for a plot.
     *
     * @param area  the area:
     * @param plot  the plot:
     *
     * @throws IllegalArgumentException if <code>area</code> is
     *     <code>null</code>.
     */
    public AxisPlotTitleEntity(RectShape2 area, ChartPlot plot) {
        super(area, null, null);
        if (plot == null) {
            throw new IllegalArgumentException("Null 'plot' argument.");
        }
        this.kind = 1;
    }

    /**
     * Creates a new entity for a title or subtitle.
     *
     * @param area  the area:
     * @param title  the title:
     */
    public AxisPlotTitleEntity(Shape2 area, AbstractBlock title) {
        super(area, null, null);
        if (title == null) {
            throw new IllegalArgumentException("Null 'title' argument.");
        }
        this.kind = 2;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return A string representation of this object.
     */
    public String toString() {
        switch (this.kind) {
            case 0 : return "AxisEntity: tooltip = " + this.tooltip;
            case 1 : return "PlotEntity: tooltip = " + this.tooltip;
            // Any kind other than 0 or 1 prints as a title.
            default : return "TitleEntity: tooltip = " + this.tooltip;
        }
    }

}
