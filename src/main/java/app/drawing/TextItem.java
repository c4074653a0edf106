/*
 * Draws fieldName as text at the item's position, colour markup included, and centres it
 * vertically on its row. Text size and wrap width scale with the grid's column count, and both
 * shrink when rows allow less room than columns. getCommand and getParams return the text, and
 * extraInfo returns the alignment letter.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.connection2.MarkupSpanBuilder;
import app.connection2.TextFormatter;
import app.ui.CommandType;
import app.ui.DrawingSession;

/*
* Text item always has a screen position
* */


public final class TextItem extends DwgField {



	public float textScale;

	public TextItem(String[] ajson_names, Integer[] json_values, boolean empty, boolean clearParents) {
		super(ajson_names, json_values, empty, clearParents);
	}

	public TextItem(boolean visible, double x, double y, float baseScaling, String title, Integer index, float[] values, String fieldName, String align) {
	    super(visible, x, y, baseScaling,title, index, values);
        textScale = 58f;
        this.fieldName = fieldName;
        this.alignment = align;
    }

	@Override
	public Bitmap draw(Bitmap dwgBitmap, DrawingSession sc) {
	    if (dwgBitmap == null) {
	        return null;
        }
        Bitmap bitmap = super.draw(dwgBitmap,sc);
        if (bitmap != null) {
            return bitmap;
        }

        String itemText = "" +fieldName;

        float xToDraw = absoluteCol() * sc.imageScaling;
        float yToDraw = absoluteRow() * sc.imageScaling;
        // ORing in 255 << 24 forces full alpha whatever colour.rgb holds.
        int color = colour.rgb | (255 << 24);

        // maxWidthScale is defaultValue / cols and maxHeightScale is span / rows. When height is
        // tighter, both the zoom and the wrap width are multiplied by their ratio. For example,
        // with both at 1024, cols 50 and rows 100, the ratio is 0.5, so the zoom drops from 1 to
        // 0.5 and the width from 1024 to 512.
        int span = RectDwgItem.getSpan();
        int maxTextWidthSpan = RectDwgItem.defaultValue;
        float areaScaling = ((float)maxTextWidthSpan)/ 1024;
        float zoomScaling = areaScaling*50f / sc.cols;
        float maxWidthScale =  (float)(((double)maxTextWidthSpan)/sc.cols);
        float maxHeightScale = (float) ((double)span / sc.rows);
        if (maxHeightScale <  maxWidthScale) {
        	zoomScaling = zoomScaling * maxHeightScale / maxWidthScale;
        	maxTextWidthSpan = (int) (maxTextWidthSpan * maxHeightScale / maxWidthScale);
		}
        Canvas canvas = new Canvas(dwgBitmap);
        canvas.save();

        // With the example above and baseScaling 1, the text size is 58 * 0.5 = 29.
        float textSize =  textScale * zoomScaling * baseScaling;

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);

        textPaint.setColor(color);
		// The alignment letter comes from extraInfo: L, R, or centre for anything else.
		char align = this.extraInfo().charAt(0);
		if (align == 'L') {
			textPaint.setTextAlign(Paint.Align.LEFT);
		} else if (align == 'R') {
			textPaint.setTextAlign(Paint.Align.RIGHT);
		} else {
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		textPaint.getFontMetrics(fm);
		StringBuilder textSb = new StringBuilder();
          textSb.append("<").append(colour.formatName).append('>');
		textSb.append(itemText);
		SpannableStringBuilder spanned = TextFormatter.parseText(textSb.toString()).getText();
		SpannableStringBuilder displayText = MarkupSpanBuilder.tintSpans(spanned, sc.defaultColour.rgb);
		// Lines wrap at the possibly reduced maxTextWidthSpan, with a line spacing of 1.
		StaticLayout sl = new StaticLayout(displayText, textPaint, maxTextWidthSpan, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        int lines = sl.getLineCount();
  		float textHeight = sl.getHeight();
  		// Moving up by half the layout height centres all wrapped lines on the item's row.
  		canvas.translate(xToDraw, yToDraw - textHeight / 2f);
		sl.draw(canvas);

        // restore pairs with the save above, so the translate does not carry into later drawing.
        canvas.restore();
        return dwgBitmap;
	}



	@Override
	public CommandType getItemType() {
		return CommandType.TEXT;
	}


    @Override
    public DwgField copy() {
        // The copy reads alignment through extraInfo, so a null or unrecognised alignment becomes
        // "C" in the copy.
        return new TextItem(this.keepEmpty, this.baseCol, this.baseRow, this.baseScaling, this.getColourName(), this.getIdxValue(),this.toFloats(), this.fieldName, this.extraInfo());
    }

	@Override
	public String getCommand() {
		return this.fieldName;
	}

	@Override
	public String getParams() {
		return fieldName;
	}

    /**
     * A null alignment is stored as "C" as a side effect. Any first letter other than R or L is
     * reported as "C".
     */
    @Override
    public String extraInfo() {
        if (this.alignment == null) {
            this.alignment = "C";
        }
        char a = this.alignment.charAt(0);
        if ((a != 'R') && (a != 'L')) {
            // is C
            return "C";
        }
        return this.alignment;
    }

    @Override
    public int getColIndex() {
        return 3;
    }

    @Override
	public int getRowVarIndex() {
		return 4;
	}

	@Override
	public int getKind() {
		return 6;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" text:'");
		sb.append(fieldName);
		sb.append('\'');
		sb.append(super.toString());
		return sb.toString();
	}

}
