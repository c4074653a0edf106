/*
 * Renders a vertical indicator as a notation string: a scale 255 long drawn from y 0 to y -255,
 * with labels and ticks at both ends, followed by a footer that moves with the inherited level.
 * The no-argument constructor gives variant 0. It is labelled "Closed" at y 0 and "Open" at y
 * -255, and its footer is an outline at the level with a fill reaching the top. The int
 * constructor gives variant 1. It is labelled "0%" and "100%", adds a repeated symbol line and
 * entries keyed by the symbol, and its footer is a curve, a bar rising from the origin and a
 * percentage label. Unlike LabelledGauge, it writes no position header and appends the axis state
 * once.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;

public final class ToggleIndicator extends GlyphStyle {
   /**
    * Set by the constructors to 0 or 1; render and renderFooter treat any non-zero value as the
    * percentage layout.
    */
   public final int variant;
   public final NotationBuilder factory;
   /**
    * Base value for the uppercase field of the footer nodes: spacing, spacing + 1 and spacing + 2.
    */
   public final int spacing;
   /**
    * ' ' for variant 0, whose branches never read it; 'a' for variant 1, where it is the symbol
    * line text and the entry key.
    */
   public final char symbol;

   public ToggleIndicator() {
      this.variant = 0;
      this.factory = NotationBuilder.instance;
      this.spacing = j_2.l1(3);
      this.symbol = ' ';
   }

   /**
    * The argument is ignored; calling this constructor is what selects variant 1.
    */
   public ToggleIndicator(int unused) {
      this.variant = 1;
      this.factory = NotationBuilder.instance;
      this.spacing = j_2.l1(3);
      this.symbol = 'a';
   }

   // Builds the vertical scale with its end labels (and, for the percentage variant, the symbol line and value readout), followed by the footer.
   public final String render() {
      switch (this.variant) {
         case 0: {
            StringBuilder builder = new StringBuilder("");
            // Starts with the header at the origin only; no offsetX or offsetY is read anywhere in
            // this class.
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(0, 0, 0.125, builder));
            // Vertical scale: 1 wide with height -255, so it runs from y 0 up to y -255, and
            // primary offset -0.5 centres it on x = 0.
            RectNode rect = this.factory.newRectNode();
            rect.index = 1;
            rect.index = 8;
            rect.startValue = 1.0;
            rect.endValue = -255.0;
            rect.primaryOffset = -0.5;
            rect.secondaryOffset = 0.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
            // "Closed" sits at the bottom end (y 0) and "Open" at the top end (y -255), both 40 to
            // the left of the scale.
            TextNode closedLabel = this.factory.newTextNode();
            closedLabel.scale = 18;
            closedLabel.label = "Closed";
            closedLabel.index = 0;
            closedLabel.primaryOffset = -40.0;
            closedLabel.secondaryOffset = 0.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(closedLabel, builder));
            // End ticks start 7.5 left of the scale and run 15 across it.
            MarkNode closedMark = ConstraintUtil.newMarkNode(this.factory);
            closedMark.index = 0;
            closedMark.primaryOffset = -7.5;
            closedMark.secondaryOffset = 0.0;
            closedMark.startValue = 15.0;
            closedMark.endValue = 0.0;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(closedMark, builder));
            TextNode openLabel = this.factory.newTextNode();
            openLabel.scale = 18;
            openLabel.label = "Open";
            openLabel.index = 0;
            openLabel.primaryOffset = -40.0;
            openLabel.secondaryOffset = -255.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(openLabel, builder));
            MarkNode openMark = ConstraintUtil.newMarkNode(this.factory);
            openMark.index = 0;
            openMark.primaryOffset = -7.5;
            openMark.secondaryOffset = -255.0;
            openMark.startValue = 15.0;
            openMark.endValue = 0.0;
            // The footer follows the ticks, and a single axis state is appended to give the
            // returned string.
            builder = FragmentUtils.startBuilder(FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(openMark, builder)).append(this.renderFooter()).toString());
            return ConstraintUtil.appendAxisState(this.factory, builder, "|z");
         }
         default: {
            StringBuilder builder = new StringBuilder("");
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(0, 0, 0.125, builder));
            RectNode rect = this.factory.newRectNode();
            rect.index = 1;
            rect.index = 8;
            rect.startValue = 1.0;
            rect.endValue = -255.0;
            rect.primaryOffset = -0.5;
            rect.secondaryOffset = 0.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
            TextNode startLabel = this.factory.newTextNode();
            startLabel.scale = 18;
            startLabel.label = "0%";
            // The percentage labels go 30 to the right of the scale, where variant 0 puts its
            // labels 40 to the left.
            startLabel.index = 9;
            startLabel.primaryOffset = 30.0;
            startLabel.secondaryOffset = 0.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(startLabel, builder));
            MarkNode startMark = ConstraintUtil.newMarkNode(this.factory);
            startMark.index = 9;
            startMark.primaryOffset = -7.5;
            startMark.secondaryOffset = 0.0;
            startMark.startValue = 15.0;
            startMark.endValue = 0.0;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(startMark, builder));
            TextNode endLabel = this.factory.newTextNode();
            endLabel.scale = 18;
            endLabel.label = "100%";
            endLabel.index = 9;
            endLabel.primaryOffset = 30.0;
            endLabel.secondaryOffset = -255.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(endLabel, builder));
            MarkNode endMark = ConstraintUtil.newMarkNode(this.factory);
            endMark.index = 9;
            endMark.primaryOffset = -7.5;
            endMark.secondaryOffset = -255.0;
            endMark.startValue = 15.0;
            endMark.endValue = 0.0;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(endMark, builder));
            // Symbol line over exactly the same 1 by -255 box as the rect.
            MarkNode line = new MarkNode();
            line.setText(this.symbol);
            line.startValue = 1.0;
            line.endValue = -255.0;
            line.primaryOffset = -0.5;
            line.secondaryOffset = 0.0;
            line.repeat = 256;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(line, builder));
            // Value entry keyed by the symbol; extra is -255, the signed length of the upward
            // scale, and rangeStart 100 is the value of the top label. Unlike LabelledGauge, no
            // uppercase value is set on this text.
            ExNode valueEntry = this.factory.newExNode();
            valueEntry.key = this.symbol;
            TextNode valueText = this.factory.newTextNode();
            valueText.count = 1;
            valueText.resetToShape(65532);
            valueText.comment = "%";
            valueText.extra = -255;
            valueText.rangeStart = 100.0;
            valueText.scale = 18;
            valueText.index = 0;
            valueText.primaryOffset = -65.0;
            valueText.secondaryOffset = 65532.0;
            valueEntry.child = valueText;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(valueEntry, builder));
            ExNode markEntry = this.factory.newExNode();
            markEntry.key = this.symbol;
            // Mark starting 40 left of the scale with length 35, so it ends 5 short of the scale
            // line.
            NotationNode entryMark = ConstraintUtil.newMarkNode(this.factory);
            entryMark.index = 0;
            entryMark.primaryOffset = -40.0;
            entryMark.secondaryOffset = 65532.0;
            entryMark.startValue = 35.0;
            entryMark.endValue = 0.0;
            markEntry.child = entryMark;
            builder = FragmentUtils.startBuilder(FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(markEntry, builder)).append(this.renderFooter()).toString());
            return ConstraintUtil.appendAxisState(this.factory, builder, "|z");
         }
      }
   }

   // Builds the level indicator bars and the label placed according to the current level.
   public final String renderFooter() {
      switch (this.variant) {
         case 0: {
            StringBuilder builder = new StringBuilder("");
            RectNode outline = this.factory.newRectNode();
            outline.index = 1;
            outline.closed = true;
            outline.startValue = 24.0;
            outline.endValue = 3.0;
            outline.uppercase = this.spacing;
            outline.index = 0;
            // Variant 0: a closed 24 by 3 outline at x 0, y = -level, so it climbs the scale as
            // the level rises and reaches the "Open" end at level 255.
            double offset = -this.level;
            outline.primaryOffset = 0.0;
            outline.secondaryOffset = offset;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(outline, builder));
            RectNode fill = this.factory.newRectNode();
            fill.index = 1;
            fill.uppercase = this.spacing + 1;
            fill.index = 0;
            int level = this.level;
            // The fill is 12 wide and centred by -6; it starts at y = -level with height level -
            // 255, so it always ends at y -255. Example: level 100 starts at -100, has height -155
            // and ends at -255.
            fill.startValue = 12.0;
            fill.endValue = level - 255;
            fill.primaryOffset = -6.0;
            fill.secondaryOffset = -level;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(fill, builder));
            // The label is fixed at x -10, y 35, below the bottom of the scale, and shows the
            // inherited text with no percentage formatting.
            TextNode label = this.factory.newTextNode();
            label.label = this.text;
            label.uppercase = this.spacing + 2;
            label.uppercase = 1;
            label.scale = 28;
            label.index = 0;
            label.primaryOffset = -10.0;
            label.secondaryOffset = 35.0;
            return ConstraintUtil.appendTextNode(label, builder);
         }
         default: {
            StringBuilder builder = new StringBuilder("");
            CurveNode curve = ConstraintUtil.newCurveNode(this.factory);
            curve.index = 1;
            curve.scale = 8.0;
            curve.uppercase = this.spacing;
            curve.index = 0;
            // Variant 1: the curve sits at y = -level on the scale line.
            double offset = -this.level;
            curve.primaryOffset = 0.0;
            curve.secondaryOffset = offset;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, builder));
            RectNode rect = this.factory.newRectNode();
            rect.index = 1;
            rect.uppercase = this.spacing + 1;
            rect.index = 0;
            // The bar is 5 wide, centred by -2.5, and rises from y 0 to y -level; level 200 gives
            // a bar from 0 to -200, and level 0 gives none.
            double height = -this.level;
            rect.startValue = 5.0;
            rect.endValue = height;
            rect.primaryOffset = -2.5;
            rect.secondaryOffset = 0.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
            // Percentage label under the scale at x 0, y 45, formatted with a '%' suffix from the
            // level, with extra 255 and rangeStart 100.
            TextNode valueText = this.factory.newTextNode();
            valueText.label = this.text;
            valueText.count = 1;
            valueText.uppercase = this.spacing + 2;
            valueText.resetToShape(this.level);
            valueText.comment = "%";
            valueText.extra = 255;
            valueText.rangeStart = 100.0;
            valueText.scale = 28;
            valueText.index = 9;
            valueText.primaryOffset = 0.0;
            valueText.secondaryOffset = 45.0;
            return ConstraintUtil.appendTextNode(valueText, builder);
         }
      }
   }
}
