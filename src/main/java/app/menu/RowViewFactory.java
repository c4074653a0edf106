/*
 * Builds the Android view for one menu row, choosing the form by the type code given at
 * construction. Code 0 gives a disabled row and 1 a coloured text row built from the cached item.
 * Codes 2 and 4 give slider rows whose end labels come from scaleValues, and 3 a slider whose end
 * labels are the formatted minimum and maximum. Any other code gives a plain text row parsed from
 * model.texts. Every branch but 0 inflates a layout, attaches a holder as the view tag, calls
 * onPaused on the controller, then paints colours, text and slider position from the MenuState
 * arrays at rowIndex; getViewType reports a RowType ordinal for the same codes.
 */
package app.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.ralmefen.pfodAppDemo.R;

import androidx.activity.j_2;
import app.adapter.BaseRowAdapter;
import app.connection.MenuHost;
import app.connection.StateCallbacks;
import app.connection2.ArrowState;
import app.connection2.ColorDefaults;
import app.connection2.TextStyleState;
import app.connection2.TextParser;
import app.connection2.TextPair;
import app.fragment.FragmentUtils;
import app.handlers.ImageViewTintHelper;

public final class RowViewFactory extends BaseRowAdapter implements RowSource {
    /**
     * Picks the branch in both getView and getViewType; codes 0 to 4 have their own branches, and
     * any other value is treated as a text row.
     */
    public final int type;
    /**
     * Row data lives in parallel arrays here (current, minValues, maxValues, types, scales,
     * offsets, scaleValues, texts and others), all read at rowIndex.
     */
    public final MenuState model;
    public final LayoutInflater inflater;
    /**
     * Index into the model arrays read by every branch but 0; an index outside them makes getView
     * throw when it reads them.
     */
    public final int rowIndex;

    /**
     * getView later reads controller and activity from BaseRowAdapter and casts them to
     * StateCallbacks and MenuHost.
     */
    public RowViewFactory(LayoutInflater inflater, MenuState model, int rowIndex, StateCallbacks callbacks, MenuHost activity, int type) {
        super(callbacks, activity);
        this.type = type;
        this.model = model;
        this.inflater = inflater;
        this.rowIndex = rowIndex;
    }

    /**
     * Only type 0 reuses the root passed in; every other branch inflates a new view and ignores
     * root, so a recycled row is rebuilt in full.
     */
    @Override
    public final View getView(View root, ViewGroup parent) {
        switch(this.type) {
            case 0: {
                View view;

                // A new disabled row is inflated without a parent, so parent layout parameters are
                // not applied, and it is tagged with DisabledRowTag. A reused root must carry that
                // tag or the cast throws ClassCastException; its content is left as it was.
                if (root == null) {
                    view = (ViewGroup) this.inflater.inflate(R.layout.disabled_row, null);
                    view.setTag(new DisabledRowTag());
                } else {
                    DisabledRowTag disabledRowTag = (DisabledRowTag) root.getTag();
                    view = root;
                }

                // Set on both new and reused views, so a recycled row cannot stay enabled.
                view.setEnabled(false);
                return view;
            }
            case 1:
            {
                // With attachToRoot false the row itself is returned, and the caller adds it to
                // parent.
                ViewGroup row = (ViewGroup) this.inflater.inflate(R.layout.text_row, parent, false);
                TextView textView = (TextView) row.findViewById(R.id.text);
                TextView textView2 = (TextView) row.findViewById(R.id.textline);
                StateCallbacks callbacks = (StateCallbacks) this.controller;
                ImageViewTintHelper holder = new ImageViewTintHelper(
                        textView, textView2, row, this.model, callbacks);
                row.setTag(holder);
                // Called just after the holder is set as the tag, as in every branch that builds a
                // holder, and before any colour or text is applied.
                callbacks.onPaused();

                // Unlike the slider branches, which call buildItemCopy, this row's item comes from
                // buildItemFromCache, using the current value at rowIndex.
                ArrowState item = MenuItem2.buildItemFromCache(this.model, this.rowIndex, this.model.current[this.rowIndex]);
                if (item.ignored) {
                    MenuRowBase.disableView(row);
                }
                int color = item.getColor();
                // A row without its own colour falls back to model.index as its colour.
                if (!item.hasColor) color = this.model.index;
                // fully opaque version of the row colour
                int background = color | 255 << 24;
                row.setBackgroundColor(background);
                textView.setBackgroundColor(background);
                if (item.flash) {
                    FragmentUtils.startViewAnimation((MenuHost) this.activity, R.anim.flash, textView);
                }
                ((TextView) holder.imageTint).setBackgroundColor(j_2.j0(color) | 255 << 24);
                // The text colour is the global primary colour made opaque; the row colour reaches
                // the text only through applyColorToSpans.
                textView.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 255 << 24);
                textView.setText(TextStyleState.applyColorToSpans(item.getText(), color));
                holder.state = this.rowIndex;
                return row;
            }
            case 2:
            {
                // Ignored rows use the ignore variant of the layout and are disabled right after
                // inflation, before the holder is made.
                ArrowState state = MenuItem2.buildItemCopy(this.model, this.rowIndex, this.model.current[this.rowIndex]);
                ViewGroup row;
                if (state.ignored) {
                    row = (ViewGroup) this.inflater.inflate(R.layout.seek_two_text_bar_ignore_row, parent, false);
                    MenuRowBase.disableView(row);
                } else {
                    row = (ViewGroup) this.inflater.inflate(R.layout.seek_two_text_bar_row, parent, false);
                }
                int defaultColor = state.getColor();
                // Same colour fallback as type 1: model.index is used when the item has no colour.
                int colorValue = state.hasColor ? defaultColor : this.model.index;
                SeekBar seekBar = (SeekBar) row.findViewById(R.id.seekBar);
                TextView label1 = (TextView) row.findViewById(R.id.text);
                TextView leftText = (TextView) row.findViewById(R.id.text_left);
                TextView rightText = (TextView) row.findViewById(R.id.text_right);
                TextView topLine = (TextView) row.findViewById(R.id.textline);
                StateCallbacks callbacks = (StateCallbacks) this.controller;
                SeekBarBinding holder = new SeekBarBinding(
                        seekBar, colorValue, label1, leftText, rightText, topLine, row, this.model, callbacks,
                        state.ignored);
                row.setTag(holder);
                callbacks.onPaused();

                // The slider runs from 0: progress is current minus min, and the bar maximum is
                // max minus min. For SLIDER_TEXT_ROW both are doubled, since max becomes 2·max −
                // min before min is subtracted; e.g. min 10, max 20, current 15 gives setMax(20)
                // and progress 10, rather than 10 and 5.
                int maxVal = this.model.maxValues[this.rowIndex];
                int curVal = this.model.current[this.rowIndex] - this.model.minValues[this.rowIndex];
                // Doubling depends on the stored model.types entry, not on this.type.
                if (this.model.types[this.rowIndex] == RowType.SLIDER_TEXT_ROW.ordinal()) {
                    maxVal = maxVal * 2 - this.model.minValues[this.rowIndex];
                    curVal *= 2;
                }
                // Subtracting min here completes the shift to a zero-based range, for the doubled
                // case as well.
                seekBar.setMax(maxVal - this.model.minValues[this.rowIndex]);
                seekBar.setProgress(curVal);
                int background = colorValue | 255 << 24;
                row.setBackgroundColor(background);
                label1.setBackgroundColor(background);
                if (state.flash) {
                    FragmentUtils.startViewAnimation((MenuHost) this.activity, R.anim.flash, label1);
                }
                seekBar.setBackgroundColor(background);
                leftText.setBackgroundColor(background);
                rightText.setBackgroundColor(background);
                topLine.setBackgroundColor(j_2.j0(colorValue) | 255 << 24);
                leftText.setTextColor(j_2.j0(colorValue) | 255 << 24);
                rightText.setTextColor(j_2.j0(colorValue) | 255 << 24);
                label1.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 255 << 24);
                label1.setText(TextStyleState.applyColorToSpans(state.getText(), colorValue));
                // scaleValues is split into two strings, shown at the left and right ends of the
                // bar.
                TextPair texts = TextParser.parseTokens(this.model.scaleValues[this.rowIndex]);
                leftText.setText(texts.first);
                rightText.setText(texts.second);
                holder.progress = this.rowIndex;

                return row;
            }
            case 3:
            {
                // Same layout choice, colour fallback and slider arithmetic as type 2, but the
                // holder is a SeekBarHolder, and the views are read back from it.
                ArrowState state = MenuItem2.buildItemCopy(this.model, this.rowIndex, this.model.current[this.rowIndex]);
                ViewGroup row;
                if (state.ignored) {
                    row = (ViewGroup) this.inflater.inflate(R.layout.seek_text_bar_ignore_row, parent, false);
                    MenuRowBase.disableView(row);
                } else {
                    row = (ViewGroup) this.inflater.inflate(R.layout.seek_text_bar_row, parent, false);
                }

                int defaultColor = state.getColor();
                int colorValue = state.hasColor ? defaultColor : this.model.index;
                StateCallbacks callbacks = (StateCallbacks) this.controller;
                SeekBarHolder holder = new SeekBarHolder(
                        (SeekBar) row.findViewById(R.id.seekBar), colorValue,
                        (TextView) row.findViewById(R.id.text), (TextView) row.findViewById(R.id.text_left),
                        (TextView) row.findViewById(R.id.text_right),
                        (TextView) row.findViewById(R.id.textline), row, this.model, callbacks,
                        state.ignored);
                row.setTag(holder);
                callbacks.onPaused();

                int maxVal = this.model.maxValues[this.rowIndex];
                int curVal = this.model.current[this.rowIndex] - this.model.minValues[this.rowIndex];
                if (this.model.types[this.rowIndex] == RowType.SLIDER_TEXT_ROW.ordinal()) {
                    maxVal = maxVal * 2 - this.model.minValues[this.rowIndex];
                    curVal *= 2;
                }
                SeekBar seekBar = holder.seekBar;
                seekBar.setMax(maxVal - this.model.minValues[this.rowIndex]);
                seekBar.setProgress(curVal);
                int background = colorValue | 255 << 24;
                holder.rowView.setBackgroundColor(background);
                TextView label1 = holder.label;
                label1.setBackgroundColor(background);
                if (state.flash) {
                    FragmentUtils.startViewAnimation((MenuHost) this.activity, R.anim.flash, label1);
                }
                seekBar.setBackgroundColor(background);
                TextView leftText = holder.detailText;
                leftText.setBackgroundColor(background);
                TextView rightText = holder.rightText;
                rightText.setBackgroundColor(background);
                holder.valueText.setBackgroundColor(j_2.j0(colorValue) | 255 << 24);
                leftText.setTextColor(j_2.j0(colorValue) | 255 << 24);
                rightText.setTextColor(j_2.j0(colorValue) | 255 << 24);
                label1.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 255 << 24);
                label1.setText(TextStyleState.applyColorToSpans(state.getText(), colorValue));
                // The end labels are numbers: minValues on the left and maxValues on the right,
                // each passed through formatValue with the row's scale, offset and addPlusSigns
                // flag.
                int minVal = this.model.minValues[this.rowIndex];
                double scale = this.model.scales[this.rowIndex];
                boolean hasDecimal = this.model.addPlusSigns[this.rowIndex];
                leftText.setText(MenuItem2.formatValue(scale, this.model.offsets[this.rowIndex], minVal, hasDecimal));
                int maxVal2 = this.model.maxValues[this.rowIndex];
                double scale2 = this.model.scales[this.rowIndex];
                boolean hasDecimal2 = this.model.addPlusSigns[this.rowIndex];
                rightText.setText(MenuItem2.formatValue(scale2, this.model.offsets[this.rowIndex], maxVal2, hasDecimal2));
                // Every holder.type, 0 or any other, takes the same path and stores rowIndex in
                // holder.index.
                switch (holder.type) {
                    case 0:
                    default:
                        holder.index = this.rowIndex;
                        break;
                }

                return row;
            }
            case 4:
            {
                // Same as type 3, except that the holder is built with an extra null argument and
                // the end labels come from scaleValues, as in type 2.
                ArrowState state = MenuItem2.buildItemCopy(this.model, this.rowIndex, this.model.current[this.rowIndex]);
                ViewGroup row;
                if (state.ignored) {
                    row = (ViewGroup) this.inflater.inflate(R.layout.seek_text_bar_ignore_row, parent, false);
                    MenuRowBase.disableView(row);
                } else {
                    row = (ViewGroup) this.inflater.inflate(R.layout.seek_text_bar_row, parent, false);
                }

                int defaultColor = state.getColor();
                int colorValue = state.hasColor ? defaultColor : this.model.index;
                StateCallbacks callbacks = (StateCallbacks) this.controller;
                SeekBarHolder holder = new SeekBarHolder(
                        (SeekBar) row.findViewById(R.id.seekBar), colorValue,
                        (TextView) row.findViewById(R.id.text), (TextView) row.findViewById(R.id.text_left),
                        (TextView) row.findViewById(R.id.text_right),
                        (TextView) row.findViewById(R.id.textline), row, this.model, callbacks,
                        state.ignored, null);
                row.setTag(holder);
                callbacks.onPaused();

                int maxVal = this.model.maxValues[this.rowIndex];
                int curVal = this.model.current[this.rowIndex] - this.model.minValues[this.rowIndex];
                if (this.model.types[this.rowIndex] == RowType.SLIDER_TEXT_ROW.ordinal()) {
                    maxVal = maxVal * 2 - this.model.minValues[this.rowIndex];
                    curVal *= 2;
                }
                SeekBar seekBar = holder.seekBar;
                seekBar.setMax(maxVal - this.model.minValues[this.rowIndex]);
                seekBar.setProgress(curVal);
                int background = colorValue | 255 << 24;
                holder.rowView.setBackgroundColor(background);
                TextView label1 = holder.label;
                label1.setBackgroundColor(background);
                if (state.flash) {
                    FragmentUtils.startViewAnimation((MenuHost) this.activity, R.anim.flash, label1);
                }
                seekBar.setBackgroundColor(background);
                TextView leftText = holder.detailText;
                leftText.setBackgroundColor(background);
                TextView rightText = holder.rightText;
                rightText.setBackgroundColor(background);
                holder.valueText.setBackgroundColor(j_2.j0(colorValue) | 255 << 24);
                leftText.setTextColor(j_2.j0(colorValue) | 255 << 24);
                rightText.setTextColor(j_2.j0(colorValue) | 255 << 24);
                label1.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 255 << 24);
                label1.setText(TextStyleState.applyColorToSpans(state.getText(), colorValue));
                TextPair segments = TextParser.parseTokens(this.model.scaleValues[this.rowIndex]);
                leftText.setText(segments.first);
                rightText.setText(segments.second);
                // As in type 3, each holder.type stores rowIndex in holder.index.
                switch (holder.type) {
                    case 0:
                    default:
                        holder.index = this.rowIndex;
                        break;
                }

                return row;
            }
            default:
            {
                // Text rows skip MenuItem2 and parse model.texts at rowIndex directly; the parsed
                // ignored flag picks the layout.
                ArrowState parsed = TextParser.parseText(this.model.texts[this.rowIndex]);
                ViewGroup row;
                if (parsed.ignored) {
                    row = (ViewGroup) this.inflater.inflate(R.layout.text_ignore_row, parent, false);
                } else {
                    row = (ViewGroup) this.inflater.inflate(R.layout.text_row, parent, false);
                }
                TextView primary = (TextView) row.findViewById(R.id.text);
                TextView subtitle = (TextView) row.findViewById(R.id.textline);
                StateCallbacks callbacks = (StateCallbacks) this.controller;
                WidthTable holder = new WidthTable(
                        primary,
                        subtitle,
                        row, callbacks, 0);
                row.setTag(holder);
                callbacks.onPaused();

                // Unlike the slider branches, disabling happens after the holder and tag are set,
                // reaching the row through holder.owner.
                if (parsed.ignored) {
                    MenuRowBase.disableView((ViewGroup) holder.owner);
                }
                int textColor = parsed.getColor();
                int usedColor = parsed.hasColor ? textColor : this.model.index;
                int background = usedColor | 255 << 24;
                primary.setBackgroundColor(background);
                if (parsed.flash) {
                    FragmentUtils.startViewAnimation((MenuHost) this.activity, R.anim.flash, primary);
                }
                ((ViewGroup) holder.owner).setBackgroundColor(background);
                subtitle.setBackgroundColor(j_2.j0(usedColor) | 255 << 24);
                primary.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 255 << 24);
                primary.setText(TextStyleState.applyColorToSpans(parsed.getText(), usedColor));
                holder.columnCount = this.rowIndex;

                return row;
            }
        }
    }

    /**
     * Maps each code to a RowType ordinal: 2 and 4 both give SLIDER_TEXT_ROW, 3 alone gives
     * SLIDER_ROW, and codes outside 0 to 4 give TEXT_ROW, matching getView's default branch, which
     * builds a text row.
     */
    @Override
    public final int getViewType() {
        switch (this.type) {
            case 0:
                return RowType.DISABLED_ROW.ordinal();
            case 1:
                return RowType.NUMERIC_ROW.ordinal();
            case 2:
            case 4:
                return RowType.SLIDER_TEXT_ROW.ordinal();
            case 3:
                return RowType.SLIDER_ROW.ordinal();
            default:
                return RowType.TEXT_ROW.ordinal();
        }
    }
}
