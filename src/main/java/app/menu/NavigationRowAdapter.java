/*
 * Builds a navigation row view with four arrow buttons around a central home label, styled from
 * the strings in menuState.texts. Each string is parsed into an ArrowState that decides whether
 * its slot shows, whether it is clickable, whether it flashes and which color it uses. When the
 * string carries no color, the slot falls back to menuState.index. Horizontal margins come from
 * centerOffset, which works from the screen width and the button width, and the row height grows
 * to fit the home label. getView inflates a fresh row on every call.
 */
package app.menu;

import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ColorUtils;

import app.adapter.BaseRowAdapter;
import app.connection.MenuHost;
import app.connection.PfodAppUtils;
import app.connection.StateCallbacks;
import app.connection2.ArrowState;
import app.connection2.ColorDefaults;
import app.connection2.TextStyleState;
import app.connection2.TextParser;
import app.fragment.FragmentUtils;

import au.com.ralmefen.pfodAppDemo.R;

public final class NavigationRowAdapter extends BaseRowAdapter implements RowSource {

    /**
     * Source of the slot texts and of the fallback color used when a text carries no color of its
     * own.
     */
    public final MenuState menuState;
    public final LayoutInflater inflater;

    /**
     * Screen metrics passed to the constructor; centerOffset reads only widthPixels from them.
     */
    public final DisplayMetrics metrics;

    public NavigationRowAdapter(LayoutInflater inflater, MenuState menuState, int rowType, StateCallbacks controller, DisplayMetrics dm, MenuHost act) {
        super(controller, act);
        this.menuState = menuState;
        this.inflater = inflater;
        this.metrics = dm;
    }

    @Override
    public int getViewType() {
        return RowType.NAVIAGATION_ROW.ordinal();
    }

    // horizontal offset used to center text beside a button of the given width
    public int centerOffset(int buttonWidth) {
        DisplayMetrics appMetrics = PfodAppUtils.displayMetrics;
        // Subtracts two button widths and a fixed 418 from the screen width and halves the rest,
        // all in pixels; 1080 px wide with 96 px buttons gives (1080 - 192 - 418) / 2 = 235.
        // Narrow screens can give a negative value, which each caller raises to at least 10.
        return (metrics.widthPixels - (buttonWidth*2) - 418) / 2 ;
    }

    @Override
    public View getView( View convertView, ViewGroup parent ) {
        // A new row is inflated on every call, so no state carries over from an earlier view.
        ViewGroup v = (ViewGroup) inflater.inflate( R.layout.navigation_row, parent, false );
        TextView mainLine = (TextView) v.findViewById( R.id.textline );
        StateCallbacks controller = (StateCallbacks) this.controller;
        NavButtonHolder holder = new NavButtonHolder(mainLine, v);

        // Slots are taken by position: 0 is left, 1 right, 2 up, 3 down and 4 home. Any slot
        // beyond the array's length gets an empty string and is hidden.
        String[] splitText = menuState.texts;
        // Each listener gets the slot index itself as its id and 0 as its last argument.
        holder.upButton.setOnClickListener(new ItemClickListener(this, controller, 2, 0));
        holder.leftButton.setOnClickListener(new ItemClickListener(this, controller, 0, 0));
        holder.homeText.setOnClickListener(new ItemClickListener(this, controller, 4, 0));
        holder.rightButton.setOnClickListener(new ItemClickListener(this, controller, 1, 0));
        holder.downButton.setOnClickListener(new ItemClickListener(this, controller, 3, 0));

        String leftStr = "";
        if (splitText.length > 0) {
            leftStr = splitText[0];
        }
        // An empty parse hides the slot. The same ps variable is reused for every slot below, so
        // each branch reads only the result parsed just before it.
        ArrowState ps = TextParser.parseText(leftStr);
        if (ps.empty) {
            holder.leftLayout.setVisibility(View.INVISIBLE);
            holder.leftButton.setVisibility(View.INVISIBLE);
            // The hidden left text is still cleared and measured, so its margin is set the same
            // way as for a shown label.
            holder.leftText.setText(new SpannableStringBuilder()); // no text
            // center text horizontally relative to centerOffset
            holder.leftText.measure(0, 0);  //measure must be called
            int txtWidth=holder.leftText.getMeasuredWidth();
            txtWidth = Math.max(0, txtWidth - holder.leftButtonWidth); // subtract button width
            // A 300 px label beside a 96 px button counts as 204, giving 235 - 102 = 133. An empty
            // label counts as 0 and gets the full centerOffset, and any result below 10 becomes
            // 10.
            int hMargVal = Math.max(10, centerOffset(holder.leftButtonWidth) - (txtWidth/2));
            ViewGroup.LayoutParams params = holder.leftTextLayout.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
                p.leftMargin = hMargVal;
            }
        } else {
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.leftButton.setVisibility(View.VISIBLE);
            // ignored keeps the arrow shown but makes it unclickable.
            if (ps.ignored) {
                holder.leftButton.setClickable(false);
            }
            int leftColor = ps.getColor();
            // The fallback color then also picks the arrow image and tints the spans, just as an
            // explicit color would.
            if (!ps.hasColor) {
                leftColor = menuState.index; // use the navigation row color
            }
            if (ColorUtils.isLightColor(leftColor)) {
                holder.leftButton.setImageResource(R.drawable.black_left_arrow);
            } else {
                holder.leftButton.setImageResource(R.drawable.white_left_arrow);
            }

            // ORing with 0xFF000000 forces full alpha on the button fill. The label text always
            // uses the primary default color, whatever the slot color.
            holder.leftButton.setBackgroundColor(leftColor | 0xFF000000);
            holder.leftText.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 0xFF000000);
            if (ps.flash) {
                FragmentUtils.startViewAnimation( (MenuHost) activity, R.anim.flash, holder.leftText);
            }
            // Spans in the parsed text are recolored with the slot color before display.
            holder.leftText.setText(TextStyleState.applyColorToSpans(ps.getText(), leftColor));
            // center text horizontally relative to centerOffset
            holder.leftText.measure(0, 0);  //measure must be called
            int txtWidth=holder.leftText.getMeasuredWidth();
            txtWidth = Math.max(0, txtWidth - holder.leftButtonWidth); // subtract button width
            int hMargVal = Math.max(10, centerOffset(holder.leftButtonWidth) - (txtWidth/2));
            ViewGroup.LayoutParams params = holder.leftTextLayout.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
                p.leftMargin = hMargVal;
            }
        }
        String rightStr = "";
        if (splitText.length > 1) {
            rightStr = splitText[1];
        }
        ps = TextParser.parseText(rightStr);
        if (ps.empty) {
            holder.rightLayout.setVisibility(View.INVISIBLE);
            holder.rightButton.setVisibility(View.INVISIBLE);
            holder.rightText.setText(new SpannableStringBuilder()); // no text
            // center text horizontally relative to centerOffset
            holder.rightText.measure(0, 0);  //measure must be called
            int txtWidth=holder.rightText.getMeasuredWidth();
            txtWidth = Math.max(0, txtWidth - holder.leftButtonWidth); // subtract button width
            int hMargVal = Math.max(10, centerOffset(holder.leftButtonWidth) - (txtWidth/2));
            ViewGroup.LayoutParams rparams = holder.rightTextLayout.getLayoutParams();
            // On the right the same value goes to rightMargin, mirroring the left side.
            if (rparams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) rparams).rightMargin = hMargVal;
            }
        } else {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightButton.setVisibility(View.VISIBLE);
            if (ps.ignored) {
                holder.rightButton.setClickable(false);
            }
            int rightColor = ps.getColor();
            if (!ps.hasColor) {
                rightColor = menuState.index; // use the navigation row color
            }
            if (ColorUtils.isLightColor(rightColor)) {
                holder.rightButton.setImageResource(R.drawable.black_right_arrow);
            } else {
                holder.rightButton.setImageResource(R.drawable.white_right_arrow);
            }
            holder.rightButton.setBackgroundColor(rightColor | 0xFF000000);
            holder.rightText.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 0xFF000000);

            if (ps.flash) {
                FragmentUtils.startViewAnimation( (MenuHost) activity, R.anim.flash, holder.rightText);
            }
            holder.rightText.setText(TextStyleState.applyColorToSpans(ps.getText(), rightColor));
            // center text horizontally relative to centerOffset
            holder.rightText.measure(0, 0);  //measure must be called
            int txtWidth=holder.rightText.getMeasuredWidth();
            txtWidth = Math.max(0, txtWidth - holder.leftButtonWidth); // subtract button width (assume left button same width) 
            int hMargVal = Math.max(10, centerOffset(holder.leftButtonWidth) - (txtWidth/2));
            ViewGroup.LayoutParams rparams = holder.rightTextLayout.getLayoutParams();
            if (rparams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) rparams).rightMargin = hMargVal;
            }
        }
        String upStr = "";
        if (splitText.length > 2) {
            upStr = splitText[2];
        }
        ps = TextParser.parseText(upStr);
        if (ps.empty) {
            holder.upLayout.setVisibility(View.INVISIBLE);
            holder.upButton.setVisibility(View.INVISIBLE);
            // Up and down hide with INVISIBLE and a single-space label, and unlike left and right
            // they set no text margin.
            holder.upText.setText(" ");
        } else {
            holder.upLayout.setVisibility(View.VISIBLE);
            holder.upButton.setVisibility(View.VISIBLE);
            if (ps.ignored) {
                holder.upButton.setClickable(false);
            }
            int upColor = ps.getColor();
            if (!ps.hasColor) {
                upColor = menuState.index; // use the navigation row color
            }
            if (ColorUtils.isLightColor(upColor)) {
                holder.upButton.setImageResource(R.drawable.black_up_arrow);
            } else {
                holder.upButton.setImageResource(R.drawable.white_up_arrow);
            }
            holder.upButton.setBackgroundColor(upColor | 0xFF000000);
            holder.upText.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 0xFF000000);

            if (ps.flash) {
                FragmentUtils.startViewAnimation( (MenuHost) activity, R.anim.flash, holder.upText);
            }
            holder.upText.setText(TextStyleState.applyColorToSpans(ps.getText(), upColor));
        }
        String downStr = "";
        if (splitText.length > 3) {
            downStr = splitText[3];
        }
        ps = TextParser.parseText(downStr);
        if (ps.empty) {
            holder.downLayout.setVisibility(View.INVISIBLE);
            holder.downButton.setVisibility(View.INVISIBLE);
            holder.downText.setText(" ");
        } else {
            holder.downLayout.setVisibility(View.VISIBLE);
            holder.downButton.setVisibility(View.VISIBLE);
            if (ps.ignored) {
                holder.downButton.setClickable(false);
            }
            int downColor = ps.getColor();
            if (!ps.hasColor) {
                downColor = menuState.index; // use the navigation row color
            }
            if (ColorUtils.isLightColor(downColor)) {
                holder.downButton.setImageResource(R.drawable.black_down_arrow);
            } else {
                holder.downButton.setImageResource(R.drawable.white_down_arrow);
            }
            holder.downButton.setBackgroundColor(downColor | 0xFF000000);
            holder.downText.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 0xFF000000);

            if (ps.flash) {
                FragmentUtils.startViewAnimation( (MenuHost) activity, R.anim.flash, holder.downText);
            }
            holder.downText.setText(TextStyleState.applyColorToSpans(ps.getText(), downColor));
        }
        String homeStr = "";
        if (splitText.length > 4) {
            homeStr = splitText[4];
        }
        ps = TextParser.parseText(homeStr);
        if (ps.empty) {
            holder.homeText.setVisibility(View.INVISIBLE);
            holder.homeLayout.setVisibility(View.INVISIBLE);
            holder.homeText.setText(" ");
        } else {
            holder.homeLayout.setVisibility(View.VISIBLE);
            holder.homeText.setVisibility(View.VISIBLE);
            if (ps.ignored) {
                holder.homeText.setClickable(false);
            }
            int homeColor = ps.getColor();
            if (!ps.hasColor) {
                homeColor = menuState.index; // use the navigation row color
            }
            // Home has no arrow image, so its color fills the label's own background instead.
            holder.homeText.setBackgroundColor(homeColor | 0xFF000000);
            holder.homeText.setTextColor(ColorDefaults.primaryColor.rgb.intValue() | 0xFF000000);
            if (ps.flash) {
                FragmentUtils.startViewAnimation( (MenuHost) activity, R.anim.flash, holder.homeText);
            }
            holder.homeText.setText(TextStyleState.applyColorToSpans(ps.getText(), homeColor));
        }
        // These width bounds, in pixels, are set after the text and apply whether home is shown or
        // hidden.
        holder.homeText.setMaxWidth(298);
        holder.homeText.setMinWidth(198);

        // dynamically change margins of left and right layouts
        int hMargVal = Math.max(10, centerOffset(holder.leftButtonWidth) - 10);
        // Both side layouts get centerOffset less 10, with a floor of 10; with centerOffset 235
        // that is 225 px on each side.
        ViewGroup.LayoutParams params = holder.leftLayout.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = hMargVal;
        }
        hMargVal = Math.max(10, centerOffset(holder.leftButtonWidth) - 10);
        params = holder.rightLayout.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).rightMargin = hMargVal;
        }
        // set height depending on homeText height
        // measure home text row height
        holder.homeText.measure(0, 0);  //measure must be called
        // The home label's natural height plus 8 replaces the row height only when it exceeds the
        // left button's height; a 120 px label gives 128, which beats a 96 px button.
        int tmpRowHeight=(holder.homeText.getMeasuredHeight()+8);
        if (tmpRowHeight > holder.leftButtonHeight) {
            ViewGroup.LayoutParams rparams = holder.rowLayout.getLayoutParams();
            if (rparams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) rparams).height = tmpRowHeight;
            }
        }

        // The main line's background is the opaque contrast color of the fallback color.
        mainLine.setBackgroundColor(ColorUtils.getContrastColor(menuState.index) | 0xFF000000);
        
        v.setTag(holder);

        controller.onPaused();
        // measure the row now it is built
        v.measure(0, 0);
        v.getMeasuredWidth();
        v.getMeasuredHeight();
        return v;
    }
}
