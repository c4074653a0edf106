/*
 * Draws a label followed by a scaled numeric value. formatText maps intValue from the range
 * minValue..maxValue onto displayMin..displayMax. formatValue then rounds the result to decimals
 * places, and units are appended. draw lays out the colour markup, label and value with
 * StaticLayout on the given bitmap. The second constructor reads the same array slots that
 * getIntParams and toFloats fill, which is how copy rebuilds an equal item.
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
* A text item followed by a numeric value scaled into a display range and formatted with units
* */

public final class NumericItem extends DwgField {

	/**
	 * Target display range. When formatText finds either bound null, it uses a span of 1.0 and an
	 * offset of 0.0; toFloats substitutes 1.0 and 0.0.
	 */
	public Double displayMax;
	public Double displayMin;



public String units;

	public float textSize;
	public int maxValue; // used to scale the value for display
	public int minValue; // //used to scale value for display
	public int decimals; // number of decimal places to show

	public NumericItem(String[] ajson_names, Integer[] json_values, boolean empty, boolean clearParents) {
		super(ajson_names, json_values, empty, clearParents);
	}


	/**
	 * intValues must hold value, max, min and decimals at 0..3, and values must hold displayMax at
	 * 2 and displayMin at 3. Shorter arrays throw ArrayIndexOutOfBoundsException.
	 */
	public NumericItem(boolean visible, double x, double y, float baseScaling,String title, Integer index ,float[] values, String fieldName, int[] intValues, String units, String align) {
		super(visible, x, y,baseScaling,title,  index, values);
		this.textSize = 58f;
		this.maxValue = 1;
		this.minValue = 0;
		this.decimals = 2;
		this.units = "";
		this.displayMax = 1.0;
		this.displayMin = 0.0;

        this.fieldName = fieldName;
        this.alignment = align;
		this.units = units;
		intValue = intValues[0];
		maxValue = intValues[1];
		minValue = intValues[2];
		decimals = intValues[3];
		this.displayMax = (double)values[2];
		this.displayMin = (double)values[3];

	}


	/**
	 * Formats the magnitude and puts the sign in front. For decimals > 0 it adds half a unit in
	 * the last place, then writes out digits by repeated multiply-by-10 and truncation. For
	 * example, 1.237 with 2 decimals becomes 1.242 and is written "1.24".
	 */
	public static String formatValue(double value, int decimals) {
		String answer;
		String sign = "";
		if (value < 0) {
			value = -value;
			sign = "-";
		}
		if (decimals > 0) {
			double numFracDigits = 0.5;
			for (int i = 0; i < decimals; i++) {
				numFracDigits /= 10;
			}
			value += numFracDigits;
			int numInt = (int) value;
			answer = sign + numInt;
			answer += "."; // always show decimal point
			double fracValue = value - numInt;
			while (decimals > 0) {
				fracValue *= 10;
				numInt = (int) fracValue;
				answer += numInt;
				fracValue -= numInt;
				decimals--;
			}
		} else {
			// decimals <= 0
			int numInt = (int) value;
			// Only non-whole values get +0.5, so 2.5 becomes 3 and 2.4 becomes 2.
			if (value - numInt != 0) {
				// round with .5
				value += 0.5;
				numInt = (int) value;
			}
			if (decimals == 0) {
				answer = sign + numInt;
			} else {
				// decimals < 0
				int divisor = 1;
				for (int i = 0; i < -decimals; i++) {
					divisor *= 10;
				}
				numInt /= divisor;
				numInt *= divisor;
				answer = sign +  numInt;
			}
		}
		return answer;
	}

	public final String formatText() {
		// A zero range becomes 1 so the divide below cannot fail.
		int maxDiff = maxValue - minValue;
		if (maxDiff == 0) {
			maxDiff = 1;
		}
		// The value computed is (intValue - minValue) * (displayMax - displayMin) / (maxValue -
		// minValue) + displayMin. For example, 512 in 0..1023 shown over 0..5.0 gives 2.502, which
		// prints as "2.50" with 2 decimals.
		double shownValue = intValue;
		shownValue -= minValue;
		float fScaling = 1.0F;
		if (displayMax != null) {
			fScaling = displayMax.floatValue();
		}
		if (displayMin != null) {
			fScaling -= displayMin.floatValue();
		}
		double fOffset = 0.0F;
		if (displayMin != null) {
			fOffset = displayMin.floatValue();
		}
		shownValue *= fScaling;
		shownValue /= maxDiff;
		shownValue += fOffset;

			String visValue = formatValue(shownValue, decimals);
			// append units
			visValue = visValue  + units;
			return visValue;
	}

	/**
	 * With no bitmap, draw returns null. A non-null result from super.draw is returned as is and
	 * skips the text drawing.
	 */
	@Override
	public Bitmap draw(Bitmap dwgBitmap, DrawingSession sc) {
        if (dwgBitmap == null) {
            return null;
        }
        Bitmap bitmap = super.draw(dwgBitmap,sc);
        if (bitmap != null) {
            return bitmap;
        }
		String itemText = "" +this.fieldName;
		float xToDraw = absoluteCol() * sc.imageScaling;
		float yToDraw = absoluteRow() * sc.imageScaling;
		// ORing in 255 << 24 forces full alpha whatever colour.rgb holds.
		int color = colour.rgb | (255 << 24);

        // Text size scales as textSize * (defaultValue / 1024 * 50 / cols) * baseScaling, so more
        // grid columns mean smaller text.
        float areaScaling = ((float)RectDwgItem.defaultValue)/ 1024;
        float zoomScaling = areaScaling*50f / sc.cols;
		Canvas canvas = new Canvas(dwgBitmap);
		canvas.save();

		float textSizeToDraw =  textSize * zoomScaling *  baseScaling;
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(textSizeToDraw);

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
		// The colour markup tag goes in front so TextFormatter colours the label and value, and
		// tintSpans then applies sc.defaultColour.
		textSb.append("<").append(colour.formatName).append('>');
		textSb.append(itemText);
		textSb.append(formatText());
		SpannableStringBuilder spanned = TextFormatter.parseText(textSb.toString()).getText();
		SpannableStringBuilder displayText = MarkupSpanBuilder.tintSpans(spanned, sc.defaultColour.rgb);
		StaticLayout sl = new StaticLayout(displayText, textPaint, RectDwgItem.defaultValue, Layout.Alignment.ALIGN_NORMAL, 0.9f, 0, false);

		// Moving up by half the layout height centres the text vertically on the item's row.
		float textHeight = sl.getHeight();
		canvas.translate(xToDraw, yToDraw - textHeight / 2f);
		sl.draw(canvas);

		// restore pairs with the save above, so the translate does not carry into later drawing on
		// this bitmap.
		canvas.restore();
		return dwgBitmap;
	}


	@Override
	public CommandType getItemType() {
		return CommandType.VALUE_DISPLAY;
	}

	@Override
	public DwgField copy() {
		// The copy reads its arguments through getIntParams, toFloats, getTextParam and extraInfo.
		// As a result, null units become "" and a null alignment becomes "C".
		NumericItem nn = new NumericItem(this.keepEmpty, this.baseCol, this.baseRow, this.baseScaling, this.getColourName(), this.getIdxValue(), this.toFloats(),this.fieldName,this.getIntParams(), this.getTextParam(), this.extraInfo());
		return nn;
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
		return 9;
	}

	/**
	 * Returns the label followed by formatText(), the same text draw shows after the markup tag.
	 */
	@Override
	public String getParams() {
		StringBuilder res = new StringBuilder();
		res.append(fieldName);
		String v = formatText();
		res.append(v);
		return res.toString();
	}

	@Override
	public String getCommand() {
		return fieldName;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" text:'");
		sb.append(this.fieldName);
		sb.append('\'');
		sb.append(super.toString());
		sb.append("   \n value:").append(this.intValue);
		sb.append(" units:").append(this.units);
		sb.append(" max:").append(this.maxValue);
		sb.append(" min:").append(this.minValue);
		sb.append(" decimals:").append(this.decimals);
		sb.append(" displayMax:").append(this.displayMax);
		sb.append(" displayMin:").append(this.displayMin);
		return sb.toString();
	}

	@Override
	final public String getTextParam() {
		if (units == null) {
			return "";
		}
		return units;
	}

	/**
	 * Overwrites slots 0..3 of the superclass array in the order the constructor reads them back.
	 */
	@Override
	public final int[] getIntParams() {
		int[] answer = super.getIntParams();
		answer[0] = this.intValue;
		answer[1] = this.maxValue;
		answer[2] = this.minValue;
		answer[3] = this.decimals;
		return answer;
	}

	/**
	 * Slots 2 and 3 carry the display range with null defaults applied, and slot 4 is always 0.
	 */
	@Override
	public final float[] toFloats() {
		float[] answer = super.toFloats();
		answer[2] = displayMax == null ? 1.0F : (float)displayMax.doubleValue();
		answer[3] = displayMin== null ? 0.0F : (float)displayMin.doubleValue();
		answer[4] = 0.0f;
		return answer;
	}
}
