/*
 * Builds a seek row's view once and caches it in rowView. The layout is chosen by row type,
 * subtype and step count. The item's default number is clamped into its low/high range and set as
 * the seek bar's progress, with the scale doubled for small step counts. Side texts are parsed
 * once per text pair and cached in a shared token cache. Label subtypes, bangFlag, minusFlag and
 * plusFlag then set the row's colours, locking, visibility and animation.
 */
package app.menu;

import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.j_2;

import au.com.ralmefen.pfodAppBase.ActivitySupport.V2_SeekBar;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection2.MarkupSpanBuilder;
import app.connection2.SpannedText;
import app.connection2.TextParser;
import app.connection2.TextFormatter;
import app.connection2.TextPair;
import app.handlers.Inflater;
import app.ui.OutlineShapeDrawable;

// Menu seek row - constructs & inflates the seek row view and sets up bindings
public final class SeekRowItem extends MenuRowBase implements RowCallbacks {

    /**
     * Static, so every instance shares it, and each constructor overwrites it with the metrics it
     * is given.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * These views are looked up by id after inflation and can be null when the chosen layout lacks
     * that id; all uses below check for null.
     */
    public LinearLayout labelLayout;
    public LinearLayout textLayout;
    public TextView text;
    public TextView leftText;
    public SeekBar seekBar;
    public ViewGroup rowView2;

    public SeekRowItem(
            LayoutInflater layoutInflater,
            Inflater menuInflater,
            int pos,
            V2_NewMenuViewActivity activity,
            V2_NewMenuViewActivity activity2,
            int ctl,
            DisplayMetrics metrics) {
        super(pos, ctl, layoutInflater, menuInflater, activity, activity2);
        displayMetrics = metrics;
    }

    @Override
    public final View createView(ViewGroup parent) {
        // Returning the cached view keeps inflation and listener wiring to one run per instance.
        if (rowView != null) return rowView;

        rowView2 = null;
        int stepCount = this.item.stepCount;
        // For the TEXT subtypes, stepCount 0 gives a plain row, 1 gives a two-text layout, and 2
        // or more (or a negative count) gives the text-bar-text layout. The NUMERIC subtypes
        // always get the bar layout, and other subtypes get the plain row.
        if (rowType == RowType.V2_BUTTON) {
            if (style == RowSubtype.SUBTYPE_BUTTON_TEXT) {
                if (stepCount == 0) {
                    rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_text_row, parent, false);
                } else if (stepCount == 1) {
                    rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_seek_two_text_button_row, parent, false);
                } else {
                    rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_seek_text_bar_text_row, parent, false);
                }
            } else if (style == RowSubtype.SUBTYPE_BUTTON_NUMERIC) {
                rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_seek_text_bar_text_row, parent, false);
            } else {
                rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_text_row, parent, false);
            }
        } else {
            if (style == RowSubtype.SUBTYPE_LABEL_TEXT) {
                if (stepCount == 0) {
                    rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_label_row, parent, false);
                } else if (stepCount == 1) {
                    rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_seek_two_text_label_row, parent, false);
                } else {
                    rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_seek_text_bar_label_row, parent, false);
                }
            } else if (style == RowSubtype.SUBTYPE_LABEL_NUMERIC) {
                rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_seek_text_bar_label_row, parent, false);
            } else {
                rowView2 = (ViewGroup) inflater.inflate(R.layout.v2_label_row, parent, false);
            }
        }

        RoundRectShape roundRectShape = new RoundRectShape(new float[]{25, 25, 25, 25, 25, 25, 25, 25}, null, null);
        // The same rounded 25 px shape as the label row; labels always pass false for the bang
        // flag.
        this.fallbackBackground = new OutlineShapeDrawable(roundRectShape, colorValue | 0xFF000000,
                j_2.c0(colorValue, model.background) | 0xFF000000,
                rowType == RowType.V2_LABEL ? false : item.bangFlag,
                false,
                model.background);

        new OutlineShapeDrawable(
                roundRectShape, colorValue | 0xFF000000,
                colorValue,
                rowType == RowType.V2_LABEL ? false : item.bangFlag,
                false,
                model.background);

        labelLayout = rowView2.findViewById(R.id.linear);
        textLayout = rowView2.findViewById(R.id.text_layout);
        seekBar = rowView2.findViewById(R.id.seekBar);
        text = rowView2.findViewById(R.id.text);
        leftText = rowView2.findViewById(R.id.text_left);
        TextView text3 = rowView2.findViewById(R.id.text_right);

        // The binder is stored as the row view's tag so handlers can reach the seek bar, texts,
        // item and controller from the view.
        RowBinder rowBinder = new RowBinder(index, seekBar, colorValue, text, leftText, text3, rowView2, item, labelLayout, controller);
        rowView2.setTag(rowBinder);

        controller.onPaused();

        ControlItem controlItem = item;
        int num = controlItem.getDefaultNumber();
        // The default is clamped and then turned into an offset from low: for low 10 and high 50,
        // a default of 60 gives 40 and a default of 5 gives 0. When reversed, low is the upper
        // end: for low 50 and high 10, a default of 20 gives 50 - 20 = 30.
        if (!controlItem.reversed) {
            if (num < controlItem.getLowValue()) {
                num = controlItem.getLowValue();
            }
            if (num > controlItem.getHighValue()) {
                num = controlItem.getHighValue();
            }
            num = num - controlItem.getLowValue();
        } else {
            if (num > controlItem.getLowValue()) {
                num = controlItem.getLowValue();
            }
            if (num < controlItem.getHighValue()) {
                num = controlItem.getHighValue();
            }
            num = controlItem.getLowValue() - num;
        }

        int n2 = stepCount;
        int n = num;
        // From 2 to 1000 steps both max and progress are doubled, so 20 steps at offset 7 become
        // max 40 and progress 14. Above 1000, and for 0 or 1 steps, they are used as is.
        if (stepCount > 1) {
            n = num;
            n2 = stepCount;
            if (stepCount <= 1000) {
                n2 = stepCount * 2;
                n = num * 2;
            }
        }

        if (seekBar != null) {
            seekBar.setMax(n2);
            seekBar.setProgress(n);
        }

        controlItem = item;
        controlItem.layout = labelLayout;

        if (controlItem.minusFlag) {
            rowView2.setVisibility(View.GONE);
            labelLayout.setVisibility(View.GONE);
            if (text != null) {
                text.setVisibility(View.GONE);
            }
            if (seekBar != null) {
                seekBar.setVisibility(View.GONE);
            }
            if (leftText != null) {
                leftText.setVisibility(View.GONE);
            }
            if (text3 != null) {
                text3.setVisibility(View.GONE);
            }
        } else {
            // Disabled and label rows also get locked set, which requires the bar in these layouts
            // to be a V2_SeekBar.
            if (controlItem.bangFlag || controlItem.subtype.hasLabel) {
                disableView(rowView2);
                if (seekBar != null) {
                    ((V2_SeekBar) this.seekBar).locked = true;
                }
            }
            if (item.plusFlag) {
                Animation animationLoadAnimation = AnimationUtils.loadAnimation(dataSource.getApplicationContext(), R.anim.flash);
                if (text != null) {
                    text.startAnimation(animationLoadAnimation);
                }
            }
            // Label subtypes get the flat opaque row colour on the bar and side texts; other
            // subtypes get a colour computed from the row colour and bangFlag.
            if (item.subtype.hasLabel) {
                if (seekBar != null) {
                    seekBar.setBackgroundColor(colorValue | 0xFF000000);
                }
                if (leftText != null) {
                    leftText.setBackgroundColor(colorValue | 0xFF000000);
                }
                TextView textView2 = text3;
                if (text3 != null) {
                    textView2 = text3;
                    textView2.setBackgroundColor(colorValue | 0xFF000000);
                }
            } else {
                int iAdjustColor = j_2.b0(colorValue, item.bangFlag);
                if (seekBar != null) {
                    seekBar.setBackgroundColor(iAdjustColor);
                }
                if (leftText != null) {
                    leftText.setBackgroundColor(iAdjustColor);
                }
                TextView textView3 = text3;
                if (text3 != null) {
                    textView3 = text3;
                    textView3.setBackgroundColor(iAdjustColor);
                }
            }
            if (leftText != null) {
                leftText.setTextColor(j_2.j0(colorValue) | 0xFF000000);
            }
            // text4 is the same view as text3; it is used below to set the right-hand range text.
            TextView text4 = text3;
            if (text3 != null) {
                text4 = text3;
                text4.setTextColor(j_2.j0(colorValue) | 0xFF000000);
            }
            if (text != null) {
                text.setTextColor(j_2.j0(colorValue) | 0xFF000000);
            }
            SpannedText spannedTextCreateRendered;
            // NUMERIC subtypes use createRendered and all others use createPlain, both from the
            // default number.
            if (item.subtype == RowSubtype.SUBTYPE_LABEL_NUMERIC || item.subtype == RowSubtype.SUBTYPE_BUTTON_NUMERIC) {
                spannedTextCreateRendered = item.createRendered(item.getDefaultNumber());
            } else {
                spannedTextCreateRendered = item.createPlain(item.getDefaultNumber());
            }
            if (text != null) {
                text.setText(MarkupSpanBuilder.tintSpans(spannedTextCreateRendered.getText(), colorValue));
            }
            // NUMERIC subtypes take the side texts from strings 3 (left) and 2 (right); the others
            // take option 0 and the option at the high value. A null result becomes "" below.
            String string = (item.subtype == RowSubtype.SUBTYPE_BUTTON_NUMERIC || item.subtype == RowSubtype.SUBTYPE_LABEL_NUMERIC)
                    ? item.getString(3)
                    : item.getOption(0);
            String string2 = (item.subtype == RowSubtype.SUBTYPE_BUTTON_NUMERIC || item.subtype == RowSubtype.SUBTYPE_LABEL_NUMERIC)
                    ? item.getString(2)
                    : item.getOption(controlItem.getHighValue());
            if (string == null) {
                string = "";
            }
            if (string2 == null) {
                string2 = "";
            }
            // Parsed left/right range texts are cached by their combined source text
            String cacheKey = string.length() + ":" + string.concat(string2);
            // The length prefix keeps splits apart: "ab" + "c" gives "2:abc" while "a" + "bc"
            // gives "1:abc".
            TextPair textPairFormatText;
            // The lock is held separately for the lookup and for the insert, and the parsing in
            // between runs outside it.
            synchronized (TextParser.tokenCacheLock) {
                textPairFormatText = (TextPair) TextParser.tokenCache.get(cacheKey);
            }
            if (textPairFormatText == null) {
                textPairFormatText = new TextPair();
                // Any U+0080 characters in the formatted text are shown as spaces.
                textPairFormatText.first = TextFormatter.parseText(string).toString().replace('\u0080', ' ');
                textPairFormatText.second = TextFormatter.parseText(string2).toString().replace('\u0080', ' ');
                synchronized (TextParser.tokenCacheLock) {
                    TextParser.tokenCache.put(cacheKey, textPairFormatText);
                }
            }
            if (leftText != null) {
                leftText.setText(textPairFormatText.first);
            }
            if (text4 != null) {
                text4.setText(textPairFormatText.second);
            }
            // Without flagA, the text layout is hidden and the main text gets 5 dp of bottom
            // padding in pixels, truncated by the cast: density 2.625 gives 13.125, so 13 px.
            if (!item.flagA) {
                if (textLayout != null) {
                    textLayout.setVisibility(View.GONE);
                }
                int i = (int) (displayMetrics.density * 5.0f);
                if (text != null) {
                    text.setPadding(text.getPaddingLeft(), text.getPaddingTop(), text.getPaddingRight(), i);
                }
            }
            // Without flagZ, the main text is hidden.
            if (!item.flagZ && text != null) {
                text.setVisibility(View.GONE);
            }
            // Runs only for visible rows; hidden rows skip it.
            applyBackground();
        }

        // The view is cached so the early return at the top finds it on the next call.
        rowView = rowView2;
        return rowView2;
    }
}
