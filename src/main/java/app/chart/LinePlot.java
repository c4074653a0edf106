/*
 * Draws one XY item at a time as a point joined to the previous item of its series, tracks the
 * point nearest the hit-test anchor, and records an entity for each drawn point when entities are
 * being collected. It also builds legend items. drawItem and createLegendItem share the inherited
 * paints map, and each takes the next stroke style from plot.styles() on its first miss for a
 * series. Whichever of them runs first for a series therefore fixes that series' paint. Dash
 * effects are cached in the inherited effects store and handed out from a counter on the shared
 * SeriesStyleSet. equals compares the flags held here, then equalsFields compares caches and layer
 * lists before deferring to PlotBase.
 */
package app.chart;

import axis.ChartModel;
import app.fragment.FragmentUtils;
import app.font.FontFactory;
import labels.LabelGenerator;
import app.layer.LayerType;
import ui.Alignment;
import app.legend.LegendItem;
import app.legend.LegendItemList;
import plot.PlotOrientation;
import app.plot.HitTest;
import app.plot.SeriesStyleSet;
import plot.PlotRenderInfo;
import plotting.SeriesItem;
import series.SeriesCollection;
import app.render.PlotBase;
import app.shape.FontKey;
import app.shape.LineShape;
import app.shape.OvalShape;
import app.shape.RectShape2;
import app.shape.Shape2;
import util.BooleanList;
import util.EffectList;
import util.ObjectList;
import app.wrap.PaintSpec;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;

import chart.entity.EntityCollection;
import chart.entity.XYItemEntity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

public final class LinePlot extends PlotBase implements Plottable {

    /**
     * Its format field is a MessageFormat pattern whose {0} receives the series key in
     * createLegendItem, so labelFormat must be non-null there.
     */
    public LabelGenerator labelFormat;
    /**
     * Enables the segment from the previous point in drawItem and is copied into
     * LegendItem.showShape.
     */
    public boolean showLabels;
    /**
     * Per-series fallback used when visibleFlags has no entry for a series.
     */
    public boolean defaultLabelVisible;
    /**
     * Per-series legend visibility read by createLegendItem; a missing entry falls back to
     * defaultLabelVisible.
     */
    public BooleanList visibleFlags = new BooleanList();
    /**
     * Supplies style sets, line and point flags, orientation, renderers and datasets; the legend
     * methods return empty results when it is null, and drawItem needs it non-null once a visible
     * point reaches the hit test.
     */
    public SeriesItem plot;
    public PlotOrientation orientation;
    public double spacing;
    /**
     * Walked by drawLayer and compared in equalsFields, so both layer lists must be non-null.
     */
    public ArrayList backgroundItems;
    public ArrayList foregroundItems;
    public LineShape defaultPaint;
    /**
     * Transient, so it is skipped by Java serialization; createLegendItem passes it on as the
     * legend shape stroke.
     */
    public transient LineShape cachedPaint;
    /**
     * Compared in equalsFields, which needs this and labelCache to be non-null.
     */
    public ObjectList itemCache;
    public ObjectList labelCache;

    /**
     * Chooses the item list for the requested layer; any layer other than BACKGROUND or FOREGROUND
     * throws RuntimeException, and a null layerType fails on the equals call.
     */
    public final void drawLayer(LayerType layerType) {
        Iterator iterator;
        if (layerType.equals(LayerType.BACKGROUND)) {
            iterator = backgroundItems.iterator();
        } else {
            if (!layerType.equals(LayerType.FOREGROUND)) {
                throw new RuntimeException("Unknown layer.");
            }
            iterator = foregroundItems.iterator();
        }
        // A layer with no items returns without drawing anything.
        if (!iterator.hasNext()) {
            return;
        }
        Object obj = iterator.next();
        FragmentUtils.requireNullObject(obj);
        throw null;
    }

    /**
     * Draws one item: translates its values into shape, strokes the segment from the previous
     * item, updates hitTest with the nearest value, and adds an entity. When item is null,
     * entities stays null and no entity is added.
     */
    public final void drawItem(Canvas canvas, PlainChart chart, RectShape2 shape, PlotRenderInfo item, SeriesItem model, ChartModel domainAxis,
                          ChartModel rangeAxis, SeriesCollection data, int seriesIndex, int itemIndex, HitTest hitTest) {
        boolean isVisible = isVisible(seriesIndex);
        EntityCollection entities = item != null ? item.data.entities : null;
        PlotOrientation edge = model.edge;

        // On a miss with no style set, fallbackPaint serves this call only and nothing is cached,
        // so the lookup repeats for the next item.
        PaintSpec paintSpec = (PaintSpec) paints.get(seriesIndex);
        if (paintSpec == null) {

            SeriesItem itemSource = plot;
            SeriesStyleSet itemStyle = itemSource != null ? itemSource.styles() : null;
            if (itemStyle != null) {
                paintSpec = itemStyle.nextStrokeStyle();
                paints.put(seriesIndex, paintSpec);
            }
        }
        if (paintSpec == null) {
            paintSpec = fallbackPaint;
        }

        Float width = strokeWidth(seriesIndex);
        EffectList effectStore = effects;

        // The dash effect is cached the same way. styles() must then be non-null, and its
        // effects array must hold at least one entry.
        PathEffect pathEffect = (PathEffect) effectStore.get(seriesIndex);
        if (pathEffect == null) {
            SeriesItem itemSource = plot;
            SeriesStyleSet itemStyle = itemSource != null ? itemSource.styles() : null;
            if (itemStyle != null) {
                // Hand out the dash effects in turn, one per series.
                SeriesStyleSet dashCycle = itemStyle;
                // Example: with three effects and the shared counter at 4, this series gets
                // effects[1] and the counter becomes 5. The counter lives on the style set, so
                // series receive effects in the order they are first drawn, not by series index.
                int index = dashCycle.index;
                PathEffect[] dashEffects = dashCycle.effects;
                pathEffect = dashEffects[index % dashEffects.length];
                dashCycle.index = index + 1;
                effectStore.put(seriesIndex, pathEffect);
            }
        }

        PathEffect effectSpec = pathEffect == null ? null : pathEffect;
        double xValue = data.xValue(seriesIndex, itemIndex);
        double yValue = data.yValue(seriesIndex, itemIndex);
        // A NaN value hides the point, so it gets no segment, hit-test update or entity.
        if (Double.isNaN(xValue) || Double.isNaN(yValue)) {
            isVisible = false;
        }

        Alignment domainBounds = model.domainRange();
        Alignment rangeBounds = model.rangeRange();
        // Maps the data values to pixel positions inside shape using the model's current domain
        // and range bounds.
        double x1 = domainAxis.translate(xValue, shape, domainBounds);
        double y1 = rangeAxis.translate(yValue, shape, rangeBounds);

        PlotOrientation first = PlotOrientation.HORIZONTAL;
        PlotOrientation second = PlotOrientation.VERTICAL;

        // Connect this point to the previous one of the series.
        if (showLabels && itemIndex != 0 && isVisible) {
            // If either previous value is NaN, the segment is skipped, which leaves a gap in the
            // line.
            double prevXValue = data.xValue(seriesIndex, itemIndex - 1);
            double prevYValue = data.yValue(seriesIndex, itemIndex - 1);
            if (!Double.isNaN(prevXValue) && !Double.isNaN(prevYValue)) {
                double px = domainAxis.translate(prevXValue, shape, domainBounds);
                double py = rangeAxis.translate(prevYValue, shape, rangeBounds);

                // A NaN after translation returns from the whole method, so this point also gets
                // no hit-test update or entity.
                if (Double.isNaN(px) || Double.isNaN(py) || Double.isNaN(x1) || Double.isNaN(y1)) {
                    return;
                }

                // Under HORIZONTAL the domain runs vertically, so each pair is passed to the
                // renderer as (y, x).
                if (edge == first) {
                    chart.renderer.setCoordinates(py, px, y1, x1);
                } else if (edge == second) {
                    chart.renderer.setCoordinates(px, py, x1, y1);
                }

                // Segments wholly outside the plot rectangle are not stroked; a Paint is built for
                // each segment from the series paint, width and dash effect.
                if (chart.renderer.intersectsRect(shape)) {
                    Paint p = FontFactory.createPaint(1, paintSpec, width, effectSpec);
                    chart.renderer.strokeLine(canvas, p);
                }
            }
        }

        if (isVisible) {
            double transX1;
            double transY1;
            // transX1 and transY1 are screen x and y, swapped under HORIZONTAL; they drive the
            // bounds test and the marker.
            if (edge == first) {
                transX1 = y1;
                transY1 = x1;
            } else {
                transX1 = x1;
                transY1 = y1;
            }
            int domainIndex = model.domainIndex(domainAxis);
            int rangeIndex = model.rangeIndex(rangeAxis);
            // A null orientation passes the earlier comparisons and only throws here, after any
            // segment has been drawn.
            if (edge == null) {
                throw new IllegalArgumentException("Null 'orientation' argument.");
            } else {
                // Keep the data point closest to the hit-test anchor.
                boolean linesVisible = plot.lineEnabled;
                boolean shapesVisible = plot.pointEnabled;
                // With both lines and points on, the distance is squared Euclidean: in data units
                // when hitTest.exact is set, otherwise in screen units from the anchor point. With
                // no anchor point, nothing is updated.
                if (linesVisible) {
                    if (shapesVisible) {
                        PointF point = hitTest.point;
                        if (point != null) {
                            double dist;
                            if (hitTest.exact) {
                                // Example: hit at (2, 3) and value (5, 7) give dx 3, dy 4 and a
                                // distance of 25.
                                double dx = xValue - hitTest.x;
                                double dy = yValue - hitTest.y;
                                dist = dx * dx + dy * dy;
                            } else {
                                double left = point.x;
                                double top = point.y;
                                double px;
                                double py;

                                // The anchor is swapped under HORIZONTAL so its components line up
                                // with x1 (domain) and y1 (range).
                                if (edge == first) {
                                    px = top;
                                    py = left;
                                } else {
                                    px = left;
                                    py = top;
                                }

                                double dx = x1 - px;
                                double dy = y1 - py;
                                dist = dx * dx + dy * dy;
                            }

                            // The strict less-than keeps the earlier item when two distances are
                            // equal.
                            if (dist < hitTest.distance) {
                                hitTest.hitX = xValue;
                                hitTest.hitY = yValue;
                                hitTest.hitIndex = domainIndex;
                                hitTest.hitIndexY = rangeIndex;
                                hitTest.distance = dist;
                            }
                        }
                    } else {
                        // Lines only: the nearest point is found by domain value alone, updating
                        // just the x hit fields.
                        double dist = Math.abs(xValue - hitTest.x);
                        if (dist < hitTest.distance) {
                            hitTest.hitX = xValue;
                            hitTest.hitIndex = domainIndex;
                            hitTest.distance = dist;
                        }
                    }
                } else if (shapesVisible) {
                    // Points only: the nearest point is found by range value alone, updating just
                    // the y hit fields.
                    double dist = Math.abs(yValue - hitTest.y);
                    if (dist < hitTest.distance) {
                        hitTest.hitY = yValue;
                        hitTest.hitIndexY = rangeIndex;
                        hitTest.distance = dist;
                    }
                }

                if (entities != null) {
                    RectF r = shape.bounds;
                    // Entities are added only for points inside the plot bounds, edges included.
                    if (transX1 >= r.left && transX1 <= r.right && transY1 >= r.top && transY1 <= r.bottom) {
                        Boolean shapeVisible = (Boolean) visibleOverride.get(seriesIndex);
                        // A per-series override wins; otherwise the inherited labelVisible default
                        // applies.
                        boolean isShapeVisible = shapeVisible != null ? shapeVisible : labelVisible;
                        if (isShapeVisible) {
                            double markerRadius = this.markerRadius;
                            // The marker is a circle of diameter 2r centred on the point; for r 3
                            // at (100, 50) it starts at (97, 47) with size 6 by 6.
                            double markerRadiusDouble = 2.0 * markerRadius;
                            OvalShape marker;
                            // plot.edge, not the model's orientation, decides whether the marker
                            // coordinates are swapped.
                            if (plot.edge == PlotOrientation.VERTICAL) {
                                marker = new OvalShape(transX1 - markerRadius, transY1 - markerRadius, markerRadiusDouble, markerRadiusDouble);
                            } else {
                                marker = new OvalShape(transY1 - markerRadius, transX1 - markerRadius, markerRadiusDouble, markerRadiusDouble);
                            }

                            // The entity gets two empty text arguments and points back to the
                            // dataset, series and item.
                            XYItemEntity entity = new XYItemEntity(marker, "", "");
                            entity.dataset = data;
                            entity.series = seriesIndex;
                            entity.item = itemIndex;
                            entities.addEntity(entity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the settings held here first, then hands off to equalsFields for caches, layer
     * lists and PlotBase state.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LinePlot)) {
            return false;
        } else {
            LinePlot that = (LinePlot) obj;
            that.getClass();
            if (showLabels != that.showLabels) {
                return false;
            } else {
                return this.orientation != that.orientation ? false : (this.spacing != that.spacing ? false : (!visibleFlags.equals(that.visibleFlags) ? false : (this.defaultLabelVisible != that.defaultLabelVisible ? false : equalsFields(obj))));
            }
        }
    }

    /**
     * Finds this renderer's dataset by its position in plot.renderers, then adds one item per
     * series whose seriesVisible entry is absent or true. Series for which createLegendItem
     * returns null are skipped.
     */
    @Override
    public final LegendItemList getLegendItems() {
        LegendItemList result;
        if (plot == null) {
            result = new LegendItemList();
        } else {
            result = new LegendItemList();
            int index = plot.renderers.indexOf(this);
            SeriesCollection collection = plot.dataOf(index);
            if (collection != null) {
                int count = collection.seriesList.size();

                for (int i = 0; i < count; ++i) {
                    Boolean visible = (Boolean) seriesVisible.get(i);
                    if (visible == null || visible) {
                        LegendItem item = createLegendItem(index, i);
                        if (item != null) {
                            result.items.add(item);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null when plot is null, when the dataset is missing, or when isVisible(series) is
     * false.
     */
    public final LegendItem createLegendItem(int datasetIndex, int series) {
        LegendItem result = null;
        if (plot == null) {
            return null;
        } else {
            SeriesCollection collection = plot.dataOf(datasetIndex);
            if (collection != null && isVisible(series)) {
                // Example: the pattern "{0} (C)" with key Temp gives "Temp (C)".
                String label = MessageFormat.format(labelFormat.format, collection.getItem(series).key.toString());
                Shape2 shape = (Shape2) shapeOverrides.get(series);
                if (shape == null) {
                    shape = null;
                }

                // Without an override, the renderer's default shape for the series is used.
                if (shape == null) {
                    shape = this.defaultShape(series);
                }

                Boolean visible = (Boolean) visibleFlags.get(series);
                boolean isVisible = visible != null ? visible : defaultLabelVisible;
                PaintSpec spec = (PaintSpec) paints.get(series);
                // Uses the same resolution and the same paints cache as drawItem, so the legend
                // swatch matches the drawn line whichever is called first.
                if (spec == null) {
                    SeriesItem itemSource = plot;
                    SeriesStyleSet itemStyle = itemSource != null ? itemSource.styles() : null;
                    if (itemStyle != null) {
                        spec = itemStyle.nextStrokeStyle();
                        paints.put(series, spec);
                    }
                }

                if (spec == null) {
                    spec = fallbackPaint;
                }

                Float width = strokeWidth(series);
                // The outline flag is the inverse of the resolved visibility.
                boolean isOutlined = !isVisible;
                // strokeWidth(series) must return non-null, since its result is unboxed here.
                float strokeWidth = width;
                LineShape strokeSpec = cachedPaint;
                float shapeStrokeWidth = width;

                LegendItem item = new LegendItem();
                if (label == null) {
                    throw new IllegalArgumentException("Null 'label' argument.");
                }
                item.label = label;
                item.toolTip = null;
                item.hidden = false;
                item.shape = shape;
                item.visible = isVisible;
                item.fillPaint = spec;
                item.outlineFlag = isOutlined;
                item.outlinePaint = spec;
                item.lineWidth = strokeWidth;
                item.showShape = showLabels;
                item.shapeStroke = strokeSpec;
                item.strokeWidth = shapeStrokeWidth;
                item.linePaint = spec;
                item.anchor = null;
                item.hyperlink = null;

                // Font and paint overrides are optional per series; when a paint override is
                // present, it is stored in toolTip.
                FontKey font = (FontKey) fontOverrides.get(series);
                item.font = font == null ? null : font;
                PaintSpec paint = (PaintSpec) paintOverrides.get(series);
                if (paint == null) {
                    paint = null;
                }
                if (paint != null) {
                    item.toolTip = paint;
                }
                // Links the entry back to its dataset and to the series key.
                item.dataItem = collection;
                item.dataObject = collection.getItem(series).key;

                result = item;
            }

            return result;
        }
    }

    /**
     * Compares caches, layer lists and labelFormat, then PlotBase.equals; on this object
     * itemCache, labelCache and both layer lists must be non-null.
     */
    public final boolean equalsFields(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LinePlot)) {
            return false;
        } else {
            LinePlot that = (LinePlot) obj;
            if (!itemCache.equals(that.itemCache)) {
                return false;
            } else if (!FontFactory.equalValue(null, null)) {
                return false;
            } else if (!labelCache.equals(that.labelCache)) {
                return false;
            } else if (!backgroundItems.equals(that.backgroundItems)) {
                return false;
            } else if (!foregroundItems.equals(that.foregroundItems)) {
                return false;
            } else if (!FontFactory.equalValue(this.labelFormat, that.labelFormat)) {
                return false;
            } else {
                return !FontFactory.equalValue(null, null) ? false : (!FontFactory.equalValue(null, null) ? false : super.equals(obj));
            }
        }
    }
}
