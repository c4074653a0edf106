// Stand-in for the chart library's legend (renamed title.PlotBlock): the legend items of its
// sources, each a line sample and a label, flowed in centred rows inside a bordered box.
package title;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.legend.LegendItem;
import app.shape.FontKey;
import app.shape.LineShape;
import app.shape.RectShape2;
import app.wrap.IntWrapper;
import axis.Axis;
import block.BlockArrangement;
import block.BlockArrangementWrapper;
import block.BlockBorder;
import block.BlockLayout;
import blocks.AbstractBlock;
import chart.ChartRenderable;
import plot.Plot;
import ui.Alignment;
import ui.RectangleAnchor;
import ui.RectangleInsets;

import java.util.ArrayList;

public final class PlotBlock extends AbstractBlock {
    public static final FontKey defaultItemFont = new FontKey(0, 12);
    public static final IntWrapper defaultItemPaint = new IntWrapper(Color.BLACK);
    /** Width of the line sample drawn before each label. */
    private static final float GRAPHIC_WIDTH = 14.0F;

    public ChartRenderable[] sources = new ChartRenderable[0];
    /**
     * wrapper and layout are not read here, and arrangement supplies only the gaps, so items
     * always flow into rows centred in the box, whereas the library's legend lets its arrangements
     * place the items.
     */
    public BlockArrangementWrapper wrapper;
    public BlockArrangement arrangement = new BlockArrangement();
    public BlockLayout layout;
    public IntWrapper backgroundPaint;
    /**
     * graphicEdge, graphicLocation and graphicAnchor are not read here, so the sample is always
     * drawn left of its label and centred on the row, whereas the library's legend places it by
     * these three settings.
     */
    public Alignment graphicEdge = Alignment.LEFT;
    public RectangleAnchor graphicLocation = RectangleAnchor.CENTER;
    public RectangleAnchor graphicAnchor = RectangleAnchor.CENTER;
    public RectangleInsets graphicPadding = new RectangleInsets(2, 2, 2, 2);
    public FontKey itemFont = defaultItemFont;
    public IntWrapper itemPaint = defaultItemPaint;
    public RectangleInsets itemPadding = new RectangleInsets(2, 2, 2, 2);
    public RectangleInsets margin = new RectangleInsets(0, 0, 0, 0);
    public BlockBorder border;

    public PlotBlock(RectangleInsets padding) {
        super(padding);
    }

    private ArrayList<LegendItem> items() {
        ArrayList<LegendItem> items = new ArrayList<LegendItem>();
        for (ChartRenderable source : sources) {
            for (LegendItem item : source.getLegendItems().items) {
                if (!item.hidden) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private Paint textPaint(LegendItem item) {
        return Axis.textPaint(item.font != null ? item.font : itemFont,
                Plot.colorOf(item.toolTip != null ? item.toolTip : itemPaint));
    }

    private float itemWidth(LegendItem item) {
        return (float) (itemPadding.left + graphicPadding.left + GRAPHIC_WIDTH + graphicPadding.right
                + textPaint(item).measureText(item.label) + itemPadding.right);
    }

    private float rowHeight(ArrayList<LegendItem> items) {
        float height = GRAPHIC_WIDTH;
        for (LegendItem item : items) {
            Paint.FontMetrics fm = textPaint(item).getFontMetrics();
            height = Math.max(height, fm.descent - fm.ascent);
        }
        return (float) (itemPadding.top + height + itemPadding.bottom);
    }

    private float frame(boolean vertical) {
        float line = border != null ? border.width : 0;
        RectangleInsets inside = border != null && border.insets != null ? border.insets : new RectangleInsets(0, 0, 0, 0);
        return (float) (vertical ? margin.top + margin.bottom + inside.top + inside.bottom
                : margin.left + margin.right + inside.left + inside.right) + 2 * line;
    }

    /** The items split into rows that fit across width. */
    private ArrayList<ArrayList<LegendItem>> rows(ArrayList<LegendItem> items, float width) {
        ArrayList<ArrayList<LegendItem>> rows = new ArrayList<ArrayList<LegendItem>>();
        ArrayList<LegendItem> row = new ArrayList<LegendItem>();
        float x = 0;
        for (LegendItem item : items) {
            float w = itemWidth(item);
            if (!row.isEmpty() && x + arrangement.horizontalGap + w > width) {
                rows.add(row);
                row = new ArrayList<LegendItem>();
                x = 0;
            }
            x += (row.isEmpty() ? 0 : arrangement.horizontalGap) + w;
            row.add(item);
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    @Override
    public float arrange(Canvas canvas, float width) {
        ArrayList<LegendItem> items = items();
        if (items.isEmpty()) {
            return 0;
        }
        int rowCount = rows(items, width - frame(false)).size();
        return (float) (frame(true) + rowCount * rowHeight(items) + (rowCount - 1) * arrangement.verticalGap);
    }

    @Override
    public void draw(Canvas canvas, RectShape2 area) {
        ArrayList<LegendItem> items = items();
        if (items.isEmpty()) {
            return;
        }
        RectF r = area.bounds;
        RectF box = new RectF((float) (r.left + margin.left), (float) (r.top + margin.top),
                (float) (r.right - margin.right), (float) (r.bottom - margin.bottom));
        if (backgroundPaint != null) {
            canvas.drawRect(box, Plot.paintOf(backgroundPaint, Paint.Style.FILL, 0));
        }
        if (border != null && border.paint != null && border.width > 0) {
            Paint line = Plot.paintOf(border.paint, Paint.Style.STROKE, border.width);
            line.setPathEffect(border.pathEffect);
            canvas.drawRect(box, line);
        }
        float rowHeight = rowHeight(items);
        float innerWidth = r.width() - frame(false);
        float y = r.top + (frame(true)) / 2;
        for (ArrayList<LegendItem> row : rows(items, innerWidth)) {
            float rowWidth = (float) (arrangement.horizontalGap * (row.size() - 1));
            for (LegendItem item : row) {
                rowWidth += itemWidth(item);
            }
            float x = box.centerX() - rowWidth / 2;
            float centreY = y + rowHeight / 2;
            for (LegendItem item : row) {
                float graphicX = (float) (x + itemPadding.left + graphicPadding.left + GRAPHIC_WIDTH / 2);
                if (item.showShape && item.shapeStroke != null) {
                    LineShape sample = item.shapeStroke;
                    Paint line = Plot.paintOf(item.linePaint, Paint.Style.STROKE, item.strokeWidth);
                    canvas.drawLine(graphicX + sample.x1, centreY + sample.y1, graphicX + sample.x2, centreY + sample.y2, line);
                }
                Paint text = textPaint(item);
                float textX = (float) (graphicX + GRAPHIC_WIDTH / 2 + graphicPadding.right);
                canvas.drawText(item.label, textX, centreY - (text.ascent() + text.descent()) / 2, text);
                x += itemWidth(item) + arrangement.horizontalGap;
            }
            y += rowHeight + arrangement.verticalGap;
        }
    }
}
