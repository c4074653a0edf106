// Stand-in for the chart library's text title (renamed title.TitleBlock): the chart's title text,
// one line per '\n', centred across the chart.
package title;

import android.graphics.Canvas;
import android.graphics.Color;

import app.shape.FontKey;
import app.shape.RectShape2;
import app.text.Anchor;
import app.text.TextBlock;
import app.wrap.IntWrapper;
import blocks.AbstractBlock;
import ui.RectangleInsets;
import ui.VerticalAlignment;

public final class TitleBlock extends AbstractBlock {
    public static final IntWrapper defaultPaint = new IntWrapper(Color.BLACK);

    public int maxLines = Integer.MAX_VALUE;
    public String text = "";
    public FontKey font = new FontKey(1, 18);
    public IntWrapper paint = defaultPaint;
    public VerticalAlignment verticalAlignment = VerticalAlignment.CENTER;
    public Object toolTip;

    public TitleBlock(RectangleInsets padding) {
        super(padding);
    }

    private TextBlock textBlock() {
        TextBlock block = new TextBlock();
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length && i < maxLines; i++) {
            block.addLine(lines[i], font, paint);
        }
        return block;
    }

    @Override
    public float arrange(Canvas canvas, float width) {
        // The width argument is ignored, so lines are never wrapped; the chart library's text
        // title wraps its text to fit the given width.
        return (float) (textBlock().getSize().height + spacer.top + spacer.bottom);
    }

    @Override
    public void draw(Canvas canvas, RectShape2 area) {
        textBlock().draw(canvas, area.bounds.centerX(), (float) (area.bounds.top + spacer.top), Anchor.TOP_CENTER, 0.0F, 0.0F, 0.0);
    }
}
