/*
 * Builds and caches a navigation grid row with five slots (left, right, up, down and home), each
 * driven by one ControlItem looked up from the model by id. The constructor records the ids, the
 * matching rows and a horizontal inset taken from the screen width. createView inflates the layout
 * once, wires a click listener for each slot, and styles each visible slot from its row's flags
 * and mapped color. It then sizes the home cell against the left cell and caches the result in
 * rowView. bind compares the new model's rows with the stored ones by name and clears rowView when
 * any differ, so the next createView call rebuilds the grid instead of returning the cached view.
 */
package app.menu;

import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ColorUtils;
import androidx.gridlayout.widget.GridLayout;

import app.connection.MenuHost;
import app.connection.PfodAppUtils;
import app.connection2.ColorDefaults;
import app.connection2.MarkupSpanBuilder;
import app.connection2.SpannedText;
import app.connection2.TextFormatter;
import app.fragment.FragmentUtils;
import app.handlers.Inflater;
import app.ui.OutlineShapeDrawable;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

/**
 * Slot order in ids and rows is fixed: index 0 is left, 1 right, 2 up, 3 down and 4 home, and the
 * index constants below name those positions.
 */
public final class NavigationGridAdapter extends MenuRowBase implements RowCallbacks { // always in a Grid

  /**
   * Snapshot of the model's row for each id. bind refreshes it and compares names against it;
   * createView reads its labels from the model directly.
   */
  public final ControlItem[] rows;
  /**
   * Row ids in slot order, copied from rowIdArray. Its first element also becomes the base class's
   * start id, so an empty array fails in the constructor with an index error.
   */
  public final int[] ids;
  public final int indexOne = 1;
  public final int indexTwo = 2;
  public final int indexThree = 3;
  public final int indexFour = 4;

  public int inset = 0; // half the screen width beyond 320 dp

  
  public NavigationGridAdapter(LayoutInflater inflater, Inflater model  , int rowType, V2_NewMenuViewActivity activity, V2_NewMenuViewActivity controller,  Integer[] rowIdArray, DisplayMetrics metrics) {
    super(rowType, rowIdArray[0].intValue(), inflater, model, activity, controller); // use first id as startId
    ids = new int[rowIdArray.length];
    rows = new ControlItem[rowIdArray.length];
    // Copies each id and fetches its row in the same pass, so rows[i] always belongs to ids[i].
    for (int i = 0; i < rowIdArray.length; i++) {
      ids[i] = rowIdArray[i].intValue();
      rows[i] = model.getRow(ids[i]);
    }
    DisplayMetrics appMetrics = PfodAppUtils.displayMetrics;
    // Converts the pixel width to dp by dividing by density and rounding; for example, 1080 px at
    // density 2.625 gives 411 dp.
    int smallWidthDP = Math.round(metrics.widthPixels / metrics.density);
    if (smallWidthDP > 320) {
      // Integer division drops the half: 411 dp gives (411 - 320) / 2 = 45. Widths of 320 dp or
      // less leave inset at 0.
      inset = (smallWidthDP - 320) / 2 ;
    }
  }



  @Override
  public View createView(ViewGroup parent) {

    // Returning the cached view keeps a second call from inflating again. bind sets rowView to
    // null when the rows change, which makes this method rebuild the grid.
    if (rowView != null) { // already created
      return rowView;
    }
    
    ViewGroup row = (ViewGroup) inflater.inflate(R.layout.v2_new_navigation_row, parent, false);
    GridLayout grid = (GridLayout) row.findViewById(R.id.grid_layout);

    // center grid
    int centeringInset = Math.max(10, inset); // min inset of 10
    // The margin is applied only when the layout params support margins. On narrow screens, where
    // inset is 0, the floor of 10 still applies on both sides.
    ViewGroup.LayoutParams params = grid.getLayoutParams();
    if (params instanceof ViewGroup.MarginLayoutParams) {
      ((ViewGroup.MarginLayoutParams) params).leftMargin = centeringInset;
      ((ViewGroup.MarginLayoutParams) params).rightMargin = centeringInset;
    }

    // The holder gathers the slot views from the inflated row and is stored as the row's tag once
    // the row is built.
    CompatNavButtonHolder holder = new CompatNavButtonHolder(row);
    // Click targets are ids[0] plus the slot's index (left +0, right +1, up +2, down +3, home +4).
    // These match the ids[n] used for the labels below when the ids run consecutively.
    ItemClickListener upListener = new ItemClickListener(this, controller, ids[0]+indexTwo, 2);
    holder.upButton.setOnClickListener(upListener);
    ItemClickListener leftListener = new ItemClickListener(this, controller, ids[0], 2);
    holder.leftButton.setOnClickListener(leftListener);
    ItemClickListener homeListener = new ItemClickListener(this, controller, ids[0]+indexFour, 2);
    holder.homeText.setOnClickListener(homeListener);
    ItemClickListener rightListener = new ItemClickListener(this, controller, ids[0]+indexOne, 2);
    holder.rightButton.setOnClickListener(rightListener);
    ItemClickListener downListener = new ItemClickListener(this, controller, ids[0]+indexThree, 2);
    holder.downButton.setOnClickListener(downListener);

    // The theme background color is the base for every slot: it is blended into each slot's fill,
    // sets the arrow slots' text color and tints their label spans.
    int color = model.background; // using theme color here
    ColorDefaults.primaryColor.rgb.intValue();
    int textColor;
    int arrowColor;
    String labelLeft = "";
    boolean hideLeft = true;
    ControlItem row0 = null;
    // Each slot starts hidden with an empty label and is shown only when a row exists for its
    // index and that row's minusFlag is false; with three ids, for example, down and home stay
    // hidden.
    if (ids.length > 0) {
      row0 = model.getRow(ids[0]);
      labelLeft = row0.getFormattedValue();
      hideLeft = row0.minusFlag;
    }
    TextView leftText = holder.leftText;
    View leftLayout = holder.leftLayout;
    MenuHost baseActivity = dataSource;
    // Left and right hide with INVISIBLE, which keeps their space in the grid, while up and down
    // below use GONE and give theirs up.
    if (hideLeft) {
      leftText.setVisibility(View.INVISIBLE);
      leftLayout.setVisibility(View.INVISIBLE);
      holder.leftButton.setVisibility(View.INVISIBLE);
    } else {
      SpannedText sl = TextFormatter.parseText(labelLeft);
      leftLayout.setVisibility(View.VISIBLE);
      holder.leftButton.setVisibility(View.VISIBLE);

      // bangFlag leaves the arrow visible but not clickable, and the same flag is passed on to the
      // outline drawable and to the overlay color.
      if (row0.bangFlag) {
        holder.leftButton.setClickable(false);
      }

      // The row maps the theme color to its own outline color. A light result gets the black arrow
      // image and a dark one the white, so the arrow contrasts with its fill.
      arrowColor = row0.mapValue(color); // arrowColor is the outline colour
      if (ColorUtils.isLightColor(arrowColor)) {
        holder.leftButton.setImageResource(R.drawable.black_left_arrow);
      } else {
        holder.leftButton.setImageResource(R.drawable.white_left_arrow);
      }

      // background rect
      int bgColor = ColorUtils.blendColors(arrowColor, color) | 0xFF000000; // background color is blend w theme color
      // ORing with 0xFF000000 forces the alpha byte to full on both the fill and the outline, so a
      // mapped color with zero alpha still draws opaque.
      int outColor =  arrowColor  | 0xFF000000;
      float radius = 25;
      OutlineShapeDrawable mDrawable;
      // RoundRectShape takes eight radii, an x and y pair for each of the four corners, so every
      // corner rounds by 25 px; the null inset arguments leave the shape solid.
      float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };

      mDrawable = new OutlineShapeDrawable(new RoundRectShape(outerR, null, null), outColor,  bgColor, row0.bangFlag, true, color);
      leftLayout.setBackgroundDrawable( mDrawable );

      int buttonColor = ColorUtils.getOverlayColor(arrowColor, row0.bangFlag);
      holder.leftButton.setBackgroundColor(buttonColor);

      textColor = ColorUtils.getContrastColor(color); // use theme color to work out the text color
      leftText.setTextColor(textColor | 0xFF000000);

      // plusFlag flashes only the label, not the arrow button.
      if (row0.plusFlag) {
        FragmentUtils.startViewAnimation(baseActivity, R.anim.flash, leftText);
      }
      CharSequence cs = MarkupSpanBuilder.tintSpans(sl.getText(), color); // parse with theme color
      leftText.setText(cs);
    }

    String labelRight = "";
    boolean hideRight = true;
    ControlItem row1 = null;
    // Same steps as the left slot, reading the row at index 1 and using the right-arrow images.
    if (ids.length > indexOne) {
      row1 = model.getRow(ids[indexOne]);
      labelRight = row1.getFormattedValue();
      hideRight = row1.minusFlag;
    }

    View rightLayout = holder.rightLayout;
    TextView rightText = holder.rightText;
    if (hideRight) {
      rightText.setVisibility(View.INVISIBLE);
      rightLayout.setVisibility(View.INVISIBLE);
      holder.rightButton.setVisibility(View.INVISIBLE);
    } else {
      SpannedText rl = TextFormatter.parseText(labelRight);
      rightLayout.setVisibility(View.VISIBLE);
      holder.rightButton.setVisibility(View.VISIBLE);

      if (row1.bangFlag) {
        holder.rightButton.setClickable(false);
      }

      arrowColor = row1.mapValue(color); // arrowColor is the outline colour
      if (ColorUtils.isLightColor(arrowColor)) {
        holder.rightButton.setImageResource(R.drawable.black_right_arrow);
      } else {
        holder.rightButton.setImageResource(R.drawable.white_right_arrow);
      }

      // background rect
      int bgColor = ColorUtils.blendColors(arrowColor, color) | 0xFF000000; // background color is blend w theme color
      int outColor = arrowColor | 0xFF000000;
      float radius = 25;
      OutlineShapeDrawable mDrawable;
      float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

      mDrawable = new OutlineShapeDrawable(new RoundRectShape(outerR, null, null), outColor, bgColor, row1.bangFlag, true, color);
      rightLayout.setBackgroundDrawable(mDrawable);

      int buttonColor = ColorUtils.getOverlayColor(arrowColor, row1.bangFlag);
      holder.rightButton.setBackgroundColor(buttonColor);

      textColor = ColorUtils.getContrastColor(color); // use theme color to work out the text color
      rightText.setTextColor(textColor | 0xFF000000);

      if (row1.plusFlag) {
        FragmentUtils.startViewAnimation(baseActivity, R.anim.flash, rightText);
      }
      //tint spans with current theme color and parse markups
      CharSequence cs = MarkupSpanBuilder.tintSpans(rl.getText(), color);
      rightText.setText(cs);
    }

    String labelUp = "";
    boolean hideUp = true;
    ControlItem row2 = null;
    if (ids.length > indexTwo) {
      row2 = model.getRow(ids[indexTwo]);
      labelUp = row2.getFormattedValue();
      hideUp = row2.minusFlag;
    }

    View upLayout = holder.upLayout;
    TextView upText = holder.upText;
    // Up, and down below, hide with GONE, so a missing item frees its space instead of leaving a
    // blank cell.
    if (hideUp) {
      upText.setVisibility(View.GONE);
      upLayout.setVisibility(View.GONE);
    } else {
      upText.setVisibility(View.VISIBLE);
      upLayout.setVisibility(View.VISIBLE);
      SpannedText ul = TextFormatter.parseText(labelUp);
      upLayout.setVisibility(View.VISIBLE);
      holder.upButton.setVisibility(View.VISIBLE);

      if (row2.bangFlag) {
        holder.upButton.setClickable(false);
      }

      arrowColor = row2.mapValue(color); // arrowColor is the outline colour
      if (ColorUtils.isLightColor(arrowColor)) {
        holder.upButton.setImageResource(R.drawable.black_up_arrow);
      } else {
        holder.upButton.setImageResource(R.drawable.white_up_arrow);
      }

      // background rect
      int bgColor = ColorUtils.blendColors(arrowColor, color) | 0xFF000000; // background color is blend w theme color
      int outColor = arrowColor | 0xFF000000;
      float radius = 25;
      OutlineShapeDrawable mDrawable;
      float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

      mDrawable = new OutlineShapeDrawable(new RoundRectShape(outerR, null, null), outColor, bgColor, row2.bangFlag, true, color);
      upLayout.setBackgroundDrawable(mDrawable);

      int buttonColor = ColorUtils.getOverlayColor(arrowColor, row2.bangFlag);
      holder.upButton.setBackgroundColor(buttonColor);

      textColor = ColorUtils.getContrastColor(color); // use theme color to work out the text color
      upText.setTextColor(textColor | 0xFF000000);

      if (row2.plusFlag) {
        FragmentUtils.startViewAnimation(baseActivity, R.anim.flash, upText);
      }
      //tint spans with current theme color and parse markups
      CharSequence cs = MarkupSpanBuilder.tintSpans(ul.getText(), color);
      upText.setText(cs);
    }


    String labelDown = "";
    boolean hideDown = true;
    ControlItem row3 = null;
    if (ids.length > indexThree) {
      row3 = model.getRow(ids[indexThree]);
      labelDown = row3.getFormattedValue();
      hideDown = row3.minusFlag;
    }

    View downLayout = holder.downLayout;
    TextView downText = holder.downText;
    if (hideDown) {
      downText.setVisibility(View.GONE);
      downLayout.setVisibility(View.GONE);
    } else {
      downLayout.setVisibility(View.VISIBLE);
      downText.setVisibility(View.VISIBLE);
      SpannedText dl = TextFormatter.parseText(labelDown);
      downLayout.setVisibility(View.VISIBLE);
      holder.downButton.setVisibility(View.VISIBLE);

      if (row3.bangFlag) {
        holder.downButton.setClickable(false);
      }

      arrowColor = row3.mapValue(color); // arrowColor is the outline colour
      if (ColorUtils.isLightColor(arrowColor)) {
        holder.downButton.setImageResource(R.drawable.black_down_arrow);
      } else {
        holder.downButton.setImageResource(R.drawable.white_down_arrow);
      }

      // background rect
      int bgColor = ColorUtils.blendColors(arrowColor, color) | 0xFF000000; // background color is blend w theme color
      int outColor = arrowColor | 0xFF000000;
      float radius = 25;
      OutlineShapeDrawable mDrawable;
      float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

      mDrawable = new OutlineShapeDrawable(new RoundRectShape(outerR, null, null), outColor, bgColor, row3.bangFlag, true, color);
      downLayout.setBackgroundDrawable(mDrawable);

      int buttonColor = ColorUtils.getOverlayColor(arrowColor, row3.bangFlag);
      holder.downButton.setBackgroundColor(buttonColor);

      textColor = ColorUtils.getContrastColor(color); // use theme color to work out the text color
      downText.setTextColor(textColor | 0xFF000000);

      if (row3.plusFlag) {
        FragmentUtils.startViewAnimation(baseActivity, R.anim.flash, downText);
      }
      //tint spans with current theme color and parse markups
      CharSequence cs = MarkupSpanBuilder.tintSpans(dl.getText(), color);
      downText.setText(cs);
    }

    // set home text line
    String labelHome = "";
    boolean hideHome = true;
    ControlItem row4 = null;
    if (ids.length > indexFour) {
      row4 = model.getRow(ids[indexFour]);
      labelHome = row4.getFormattedValue();
      hideHome = row4.minusFlag;
    }
    View homeLayout = holder.homeLayout;
    TextView homeText = holder.homeText;
    // A hidden home cell keeps its space with a single-space label. When left and right are hidden
    // too, home, left and right all become GONE, so the middle line collapses and only up and down
    // remain.
    if (hideHome) {
      homeText.setVisibility(View.INVISIBLE);
      homeLayout.setVisibility(View.INVISIBLE);
      homeText.setText(" ");
      if (hideLeft && hideRight) {
        homeLayout.setVisibility(View.GONE);
        leftLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
      }
    } else {
      SpannedText hl = TextFormatter.parseText(labelHome);
      homeLayout.setVisibility(View.VISIBLE);
      homeText.setVisibility(View.VISIBLE);

      if (row4.bangFlag) {
        homeText.setClickable(false);
      }

      // Home has no arrow image. Its mapped color draws the outline, and it also picks the text
      // color below instead of the theme color.
      arrowColor = row4.mapValue(color);

      // background rect
      int bgColor = ColorUtils.blendColors(arrowColor, color) | 0xFF000000; // background color is blend w theme color
      int outColor = arrowColor | 0xFF000000;
      float radius = 25;
      OutlineShapeDrawable mDrawable;
      float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

      mDrawable = new OutlineShapeDrawable(new RoundRectShape(outerR, null, null), outColor, bgColor, row4.bangFlag, true, color);
      homeLayout.setBackgroundDrawable(mDrawable);


      //text
      textColor = ColorUtils.getContrastColor(arrowColor); // use the home item color to work out the text color
      homeText.setTextColor(textColor | 0xFF000000);

      if (row4.plusFlag) {
        FragmentUtils.startViewAnimation(baseActivity, R.anim.flash, homeText);
      }
      // Spans are tinted with the home item's own color, not the theme color used by the four
      // arrow slots.
      CharSequence cs = MarkupSpanBuilder.tintSpans(hl.getText(), arrowColor);
      homeText.setText(cs);
    }

    // save current label
    CharSequence csTmp = homeText.getText();
    // measure with two lines of text
    String tmpTxt = "A" + "\n" + "A";
    // The real label is held in csTmp while a fixed two-line text is measured, so the home cell's
    // height does not depend on how many lines the current label has. The label is put back
    // afterwards.
    homeText.setText(tmpTxt);
    // height home text line
    homeText.measure(0, 0);  //measure must be called

    // get LeftItem height
    leftLayout.measure(0, 0);  //measure must be called
    // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural size. The left cell
    // is measured even when hidden, since a direct measure call ignores visibility.
    int leftItemHeight = leftLayout.getMeasuredHeight();
    // now get homeText height
    int testSize = homeText.getMeasuredHeight() + 2 * 15; // two lines of text plus padding of 30
    
    // grow the home layout to the left item height if that is larger
    int homeHeight = Math.max(testSize, leftItemHeight);
    ViewGroup.LayoutParams homeparams = homeLayout.getLayoutParams();
    // The height is set only when the left cell is taller. A two-line height of 80 gives testSize
    // 110, so a 140 px left cell makes home 140, while a 100 px one leaves the layout's height
    // alone.
    if (homeparams instanceof ViewGroup.MarginLayoutParams && testSize < homeHeight) {
      ((ViewGroup.MarginLayoutParams) homeparams).height = homeHeight;
    }

    // restore label
    homeText.setText(csTmp);
    color = model.background;

    row.setTag(holder);
    controller.onPaused();
    // measure the row now it is built
    row.measure(0, 0);
    row.getMeasuredWidth();
    row.getMeasuredHeight();

    rowView = row;
    return row;
  }

  @Override
  public void bind(Inflater model) {
    // check for changed rows
    boolean changedIds = false;
    // With no current model, every row counts as changed and the comparison loop is skipped.
    if (this.model != null) {
      // Rows are matched by slot index and compared by name only, so a row that changes its other
      // fields but keeps its name leaves the cached view in place.
      for (int i = 0; i < ids.length; i++) {
        ControlItem model1Row = model.getRow(ids[i]);
        ControlItem thisModelRow = rows[i];
        // A missing earlier row counts as a change. model.getRow must return a row for every id,
        // since getName is called on it without a null check.
        if (thisModelRow == null) {
          changedIds = true;
        } else {
          // check if ids updated
          if (!model1Row.getName().equals(thisModelRow.getName())) {
            changedIds = true;
          } // else changedIds still false
        }
        // Each slot takes the new row whether or not it changed, so the next bind compares against
        // this model.
        rows[i] = model1Row;
      }
    } else {
      changedIds = true;
    }
    // The base class is bound first. Clearing rowView afterwards makes the next createView inflate
    // and style a fresh grid.
    super.bind(model);
    if (changedIds) {
      rowView = null;   // if row ids changed then flag for redraw
    }
  }
  
}
