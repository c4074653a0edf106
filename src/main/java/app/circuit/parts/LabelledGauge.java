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

public final class LabelledGauge extends GlyphStyle {
   /**
    * 0 selects the first branch of render and renderFooter; any other value selects the default
    * branch, which draws the scale line and the level bar slightly thicker and spells out its
    * position header.
    */
   public final int variant;
   /**
    * Shared NotationBuilder.instance from which every node in both render methods is created.
    */
   public final NotationBuilder factory;
   /**
    * Base value for the uppercase field of the footer and value-text nodes: the curve gets
    * spacing, the bar spacing + 1 and the texts spacing + 2.
    */
   public final int spacing;
   /**
    * Last level seen by renderIfChanged. It starts at 0, so a first poll at level 0 reports no change.
    */
   public int previousState;
   /**
    * Used as the text of the repeated line and as the key of both ExNode entries, so the line and
    * the entries share one symbol.
    */
   public final char symbol;

   /**
    * The variant is fixed here; offsets, level and text keep the values GlyphStyle gives them
    * until setBounds and setLevel are called.
    */
   public LabelledGauge(char symbol, int variant) {
      this.variant = variant;
      this.factory = NotationBuilder.instance;
      this.spacing = j_2.l1(3);
      this.previousState = 0;
      this.symbol = symbol;
   }

   // Builds the scale with its 0% and 100% marks, the symbol line and the value readout, followed by the footer.
   public final String render() {
      switch (this.variant) {
         case 0: {
            // Variant 0 opens with the position and scale written by writeTriple, then a second
            // header at the origin with 0.125.
            StringBuilder builder = FragmentUtils.startBuilder("" + this.factory.writeTriple(this.offsetX, this.offsetY, this.scale));
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(0, 0, 0.125, builder));
            // Scale line, 255 long and 1 thick; the secondary offset of -0.5 is half the
            // thickness, so the line is centred on the axis.
            RectNode rect = this.factory.newRectNode();
            rect.index = 1;
            rect.index = 8;
            rect.startValue = 255.0;
            rect.endValue = 1.0;
            rect.primaryOffset = 0.0;
            rect.secondaryOffset = -0.5;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
            TextNode startLabel = this.factory.newTextNode();
            startLabel.scale = 18;
            startLabel.label = "0%";
            startLabel.index = 9;
            startLabel.primaryOffset = 0.0;
            startLabel.secondaryOffset = 18.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(startLabel, builder));
            // End ticks start 7.5 below the axis and run 15, so they straddle it equally; the
            // second tick sits at 255, under the "100%" label.
            MarkNode startMark = ConstraintUtil.newMarkNode(this.factory);
            startMark.index = 9;
            startMark.primaryOffset = 0.0;
            startMark.secondaryOffset = -7.5;
            startMark.startValue = 0.0;
            startMark.endValue = 15.0;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(startMark, builder));
            TextNode endLabel = this.factory.newTextNode();
            endLabel.scale = 18;
            endLabel.label = "100%";
            endLabel.index = 9;
            endLabel.primaryOffset = 255.0;
            endLabel.secondaryOffset = 18.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(endLabel, builder));
            MarkNode endMark = ConstraintUtil.newMarkNode(this.factory);
            endMark.index = 9;
            endMark.primaryOffset = 255.0;
            endMark.secondaryOffset = -7.5;
            endMark.startValue = 0.0;
            endMark.endValue = 15.0;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(endMark, builder));
            // Symbol line over the same 255 by 1 box and offset as the rect, so the two coincide.
            MarkNode line = new MarkNode();
            line.setText(this.symbol);
            line.startValue = 255.0;
            line.endValue = 1.0;
            line.primaryOffset = 0.0;
            line.secondaryOffset = -0.5;
            line.repeat = 256;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(line, builder));
            // Value entry keyed by the symbol; its text gets a '%' suffix, and extra 255 and
            // rangeStart 100 equal the scale length and the value of the end label.
            ExNode valueEntry = this.factory.newExNode();
            valueEntry.key = this.symbol;
            TextNode valueText = this.factory.newTextNode();
            valueText.uppercase = this.spacing + 2;
            valueText.count = 1;
            valueText.resetToShape(65534);
            valueText.comment = "%";
            valueText.extra = 255;
            valueText.rangeStart = 100.0;
            valueText.scale = 18;
            valueText.index = 0;
            valueText.primaryOffset = 65534.0;
            valueText.secondaryOffset = -50.0;
            valueEntry.child = valueText;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(valueEntry, builder));
            // Second entry with the same key holds a mark from -40 to the axis (start -40, length
            // 40).
            ExNode markEntry = this.factory.newExNode();
            markEntry.key = this.symbol;
            NotationNode entryMark = ConstraintUtil.newMarkNode(this.factory);
            entryMark.index = 0;
            entryMark.primaryOffset = 65534.0;
            entryMark.secondaryOffset = -40.0;
            entryMark.startValue = 0.0;
            entryMark.endValue = 40.0;
            markEntry.child = entryMark;
            // The footer is appended after the entries, and renderFooter reads level at this
            // moment, so the curve, bar and label drawn here reflect the level at render time.
            builder = FragmentUtils.startBuilder(FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(markEntry, builder)).append(this.renderFooter()).toString());
            // appendAxisState with "|z" runs twice: once into the builder and once more on that
            // result, which is what render returns.
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(this.factory, builder, "|z"));
            return ConstraintUtil.appendAxisState(this.factory, builder, "|z");
         }
         default: {
            // The default variant spells the header out: position begins with "|z~" plus offsetX
            // by plain string concatenation, so offsetX 12.0 gives "|z~12.0", and it ends with
            // "~1", a fixed 1 in the place where variant 0 passes scale.
            String position = FragmentUtils.buildPair(ConstraintUtil.concatCharacter("|z~" + this.offsetX, '~'), "").append(this.offsetY).toString() + "~1";
            // The static NotationBuilder calls receive the same pieces, but with the offsets cast
            // to int, so offsetX 12.7 is passed as 12.
            NotationBuilder.appendString("|z~");
            NotationBuilder.appendInt((int) this.offsetX);
            NotationBuilder.appendChar('~');
            NotationBuilder.appendInt((int) this.offsetY);
            NotationBuilder.appendString("~1");
            // The header continues from position with a second "|z~" at 0, 0 and "~0.125", the
            // same values variant 0 passes to appendFormattedDouble and the static calls below
            // repeat.
            String header = FragmentUtils.concatStrings(ConstraintUtil.concatCharacter(FragmentUtils.concatStrings(position + "|z~", "0"), '~'), "0") + "~0.125";
            NotationBuilder.appendString("|z~");
            NotationBuilder.appendInt(0);
            NotationBuilder.appendChar('~');
            NotationBuilder.appendInt(0);
            NotationBuilder.appendString("~0.125");
            StringBuilder builder = new StringBuilder().append(header);
            // Same scale as variant 0 but 2 thick, with offset -1.0 to keep it centred; the ticks
            // below start at -7.0 instead of -7.5.
            RectNode rect = this.factory.newRectNode();
            rect.index = 1;
            rect.index = 8;
            rect.startValue = 255.0;
            rect.endValue = 2.0;
            rect.primaryOffset = 0.0;
            rect.secondaryOffset = -1.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
            TextNode startLabel = this.factory.newTextNode();
            startLabel.scale = 18;
            startLabel.label = "0%";
            startLabel.index = 9;
            startLabel.primaryOffset = 0.0;
            startLabel.secondaryOffset = 18.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(startLabel, builder));
            MarkNode startMark = new MarkNode();
            startMark.index = 9;
            startMark.primaryOffset = 0.0;
            startMark.secondaryOffset = -7.0;
            startMark.startValue = 0.0;
            startMark.endValue = 15.0;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(startMark, builder));
            TextNode endLabel = this.factory.newTextNode();
            endLabel.scale = 18;
            endLabel.label = "100%";
            endLabel.index = 9;
            endLabel.primaryOffset = 255.0;
            endLabel.secondaryOffset = 18.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(endLabel, builder));
            MarkNode endMark = ConstraintUtil.newMarkNode(this.factory);
            endMark.index = 9;
            endMark.primaryOffset = 255.0;
            endMark.secondaryOffset = -7.0;
            endMark.startValue = 0.0;
            endMark.endValue = 15.0;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(endMark, builder));
            // Symbol line matches the thicker 255 by 2 rect and its offset.
            MarkNode line = new MarkNode();
            line.setText(this.symbol);
            line.startValue = 255.0;
            line.endValue = 2.0;
            line.primaryOffset = 0.0;
            line.secondaryOffset = -1.0;
            line.repeat = 256;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(line, builder));
            ExNode valueEntry = this.factory.newExNode();
            valueEntry.key = this.symbol;
            TextNode valueText = this.factory.newTextNode();
            valueText.uppercase = this.spacing + 2;
            valueText.count = 1;
            valueText.resetToShape(65534);
            valueText.comment = "%";
            valueText.extra = 255;
            valueText.rangeStart = 100.0;
            valueText.scale = 18;
            valueText.index = 0;
            valueText.primaryOffset = 65534.0;
            valueText.secondaryOffset = -50.0;
            valueEntry.child = valueText;
            builder = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(valueEntry, builder));
            ExNode markEntry = this.factory.newExNode();
            markEntry.key = this.symbol;
            NotationNode entryMark = ConstraintUtil.newMarkNode(this.factory);
            entryMark.index = 0;
            entryMark.primaryOffset = 65534.0;
            entryMark.secondaryOffset = -40.0;
            entryMark.startValue = 0.0;
            entryMark.endValue = 40.0;
            markEntry.child = entryMark;
            // As in variant 0, the footer follows the entries and the axis state is appended
            // twice.
            builder = FragmentUtils.startBuilder(FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(markEntry, builder)).append(this.renderFooter()).toString());
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(this.factory, builder, "|z"));
            return ConstraintUtil.appendAxisState(this.factory, builder, "|z");
         }
      }
   }

   // Builds the level indicator: a curve, a bar and the level as a percentage label.
   public final String renderFooter() {
      switch (this.variant) {
         case 0: {
            StringBuilder builder = new StringBuilder("");
            // The curve is placed at x = level on the axis, so level 128 puts it near the middle
            // (127.5) of the 0 to 255 scale drawn by render.
            CurveNode curve = ConstraintUtil.newCurveNode(this.factory);
            curve.index = 1;
            curve.scale = 8.0;
            curve.uppercase = this.spacing;
            curve.index = 0;
            curve.primaryOffset = this.level;
            curve.secondaryOffset = 0.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, builder));
            // The bar runs from x 0 to x level, 5 thick and centred by the -2.5 offset; at level 0
            // it has no length.
            RectNode rect = this.factory.newRectNode();
            rect.index = 1;
            rect.uppercase = this.spacing + 1;
            rect.index = 0;
            rect.startValue = this.level;
            rect.endValue = 5.0;
            rect.primaryOffset = 0.0;
            rect.secondaryOffset = -2.5;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
            // Percentage label at x 128, y -30, over the middle of the scale; resetToShape takes
            // the level, and extra 255 and rangeStart 100 are the same as in render's value entry.
            TextNode valueText = this.factory.newTextNode();
            valueText.label = this.text;
            valueText.count = 1;
            valueText.uppercase = this.spacing + 2;
            valueText.resetToShape(this.level);
            valueText.comment = "%";
            valueText.extra = 255;
            valueText.rangeStart = 100.0;
            valueText.scale = 24;
            valueText.index = 9;
            valueText.primaryOffset = 128.0;
            valueText.secondaryOffset = -30.0;
            return ConstraintUtil.appendTextNode(valueText, builder);
         }
         // Same footer with a 6-thick bar centred by -3, matching the thicker default scale.
         default: {
            StringBuilder builder = new StringBuilder("");
            CurveNode curve = ConstraintUtil.newCurveNode(this.factory);
            curve.index = 1;
            curve.scale = 8.0;
            curve.uppercase = this.spacing;
            curve.index = 0;
            curve.primaryOffset = this.level;
            curve.secondaryOffset = 0.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, builder));
            RectNode rect = this.factory.newRectNode();
            rect.index = 1;
            rect.uppercase = this.spacing + 1;
            rect.index = 0;
            rect.startValue = this.level;
            rect.endValue = 6.0;
            rect.primaryOffset = 0.0;
            rect.secondaryOffset = -3.0;
            builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
            TextNode valueText = this.factory.newTextNode();
            valueText.label = this.text;
            valueText.count = 1;
            valueText.uppercase = this.spacing + 2;
            valueText.resetToShape(this.level);
            valueText.comment = "%";
            valueText.extra = 255;
            valueText.rangeStart = 100.0;
            valueText.scale = 24;
            valueText.index = 9;
            valueText.primaryOffset = 128.0;
            valueText.secondaryOffset = -30.0;
            return ConstraintUtil.appendTextNode(valueText, builder);
         }
      }
   }

   public final char getSymbol() {
      return this.variant != 0 ? this.symbol : this.symbol;
   }

   public final int getLevel() {
      return this.variant != 0 ? this.level : this.level;
   }

   /**
    * Only stores the position; it reaches the output at the next render(), because renderIfChanged
    * emits just the footer, which reads no offset.
    */
   public final void setBounds(double x, double y) {
      this.offsetX = x;
      this.offsetY = y;
   }

   /**
    * Stores the level without rendering and without touching previousState, so the next
    * renderIfChanged compares this value with the level from its previous call.
    */
   public final void setLevel(int level) {
      this.level = level;
   }

   // Returns the re-rendered footer when the level changed since the last call, otherwise an empty string.
   public final String renderIfChanged() {
      String result = "";
      // Example: after a call that saw level 0, setLevel(40) makes the next call return the footer
      // and set previousState to 40, and a further call with no setLevel returns "". render() does
      // not update previousState.
      if (this.level != this.previousState) {
         result = this.renderFooter();
      }

      // Updated on both paths, so each change is reported by one call only.
      this.previousState = this.level;
      return result;
   }
}
