/*
 * Produces the notation text for a gauge in one of three layouts. Modes 0 and 1 draw arc dials
 * labelled 0%, 50% and 100%. Any other mode draws a thermometer with a bulb, a tube 240 long and
 * labels at -10℃ and 50℃. render appends the static parts node by node through a chain of
 * StringBuilders, then appends the result of buildTicks, which draws the part that depends on
 * level. setLevel only stores the level, so a caller sees the change after the next render or
 * buildTicks call.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.ArcNode;
import app.circuit.scene.CurveNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;

public final class Scale extends GlyphStyle {

   public final NotationBuilder encoder;

   public final int mode;

   /**
    * First node id. The dial layouts use rowBase to rowBase+2; the thermometer uses rowBase+1 and
    * rowBase+3.
    */
   public final int rowBase;

   /**
    * Mode 2 takes its base from j_2.l1(4) and every other mode from j_2.l1(3). The mode is stored
    * unchanged, so a value other than 0, 1 or 2 still renders the thermometer.
    */
   public Scale(int mode) {
      this.encoder = NotationBuilder.instance;
      int base;
      switch (mode) {
         case 0:
            this.mode = mode;
            base = j_2.l1(3);
            break;
         case 1:
            this.mode = mode;
            base = j_2.l1(3);
            break;
         case 2:
            this.mode = mode;
            base = j_2.l1(4);
            break;
         default:
            this.mode = mode;
            base = j_2.l1(3);
      }

      this.rowBase = base;
   }

   public final String render() {
      switch (this.mode) {
         case 0: {
            StringBuilder builder = new StringBuilder("");
            ArcNode background = new ArcNode();
            background.uppercase = 1;
            background.index = 8;
            background.scale = 5.0;
            background.startValue = 217.5;
            // The chained assignment stores -255 in the background and keeps it as sweep for the
            // track. 217.5 + -255 = -37.5 is the high tick's start, and the middle tick sits at
            // the midpoint (217.5 + -37.5) / 2 = 90.
            double sweep = background.endValue = -255.0F;
            StringBuilder withBackground = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(background, builder));
            ArcNode track = new ArcNode();
            track.uppercase = 1;
            track.index = 15;
            track.scale = 4.0;
            // Only the track gets an id here (rowBase+1); the background and the ticks are
            // unnumbered.
            track.repeat = this.rowBase + 1;
            track.startValue = 217.5;
            track.endValue = sweep;
            StringBuilder withTrack = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(track, withBackground));
            // Ticks are arcs with an end value of 0 at scale 5.5, slightly larger than the dial,
            // placed at the start, middle and end angles.
            double tickLength = 0.0F;
            ArcNode lowTick = new ArcNode();
            lowTick.uppercase = 1;
            lowTick.index = 0;
            lowTick.scale = 5.5;
            lowTick.startValue = 217.5;
            lowTick.endValue = tickLength;
            StringBuilder withLowTick = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(lowTick, withTrack));
            ArcNode middleTick = new ArcNode();
            middleTick.uppercase = 1;
            middleTick.index = 0;
            middleTick.scale = 5.5;
            middleTick.startValue = 90.0;
            middleTick.endValue = tickLength;
            StringBuilder withMiddleTick = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(middleTick, withLowTick));
            ArcNode highTick = new ArcNode();
            highTick.uppercase = 1;
            highTick.index = 0;
            highTick.scale = 5.5;
            highTick.startValue = -37.5;
            highTick.endValue = tickLength;
            StringBuilder withHighTick = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(highTick, withMiddleTick));
            TextNode lowLabel = NotationBuilder.newTextNode();
            // Labels are added in the same low, middle, high order as the ticks, offset left,
            // above and right.
            lowLabel.primaryOffset = -5.5;
            lowLabel.secondaryOffset = 3.0;
            lowLabel.exponent = -6;
            lowLabel.label = "0%";
            StringBuilder withLowLabel = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(lowLabel, withHighTick));
            TextNode middleLabel = NotationBuilder.newTextNode();
            middleLabel.primaryOffset = 0.0;
            middleLabel.secondaryOffset = -6.5;
            middleLabel.exponent = -6;
            middleLabel.label = "50%";
            StringBuilder withMiddleLabel = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(middleLabel, withLowLabel));
            TextNode highLabel = NotationBuilder.newTextNode();
            highLabel.primaryOffset = 6.5;
            highLabel.secondaryOffset = 3.0;
            highLabel.exponent = -6;
            highLabel.label = "100%";
            return FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(highLabel, withMiddleLabel)).append(this.buildTicks()).toString();
         }
         case 1: {
            StringBuilder builder = new StringBuilder("");
            ArcNode background = new ArcNode();
            background.uppercase = 1;
            background.index = 7;
            background.scale = 5.0;
            background.startValue = 190.0;
            // Same layout as mode 0 over a narrower range: 190 + -200 = -10 gives the high tick,
            // and (190 + -10) / 2 = 90 gives the middle one.
            double sweep = background.endValue = -200.0F;
            StringBuilder withBackground = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(background, builder));
            ArcNode track = new ArcNode();
            track.uppercase = 1;
            track.index = 15;
            track.scale = 4.0;
            track.repeat = this.rowBase + 1;
            track.startValue = 190.0;
            track.endValue = sweep;
            StringBuilder withTrack = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(track, withBackground));
            double tickLength = 0.0F;
            ArcNode lowTick = new ArcNode();
            lowTick.uppercase = 1;
            lowTick.index = 0;
            lowTick.scale = 5.5;
            lowTick.startValue = 190.0;
            lowTick.endValue = tickLength;
            StringBuilder withLowTick = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(lowTick, withTrack));
            ArcNode middleTick = new ArcNode();
            middleTick.uppercase = 1;
            middleTick.index = 0;
            middleTick.scale = 5.5;
            middleTick.startValue = 90.0;
            middleTick.endValue = tickLength;
            StringBuilder withMiddleTick = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(middleTick, withLowTick));
            ArcNode highTick = new ArcNode();
            highTick.uppercase = 1;
            highTick.index = 0;
            highTick.scale = 5.5;
            highTick.startValue = -10.0;
            highTick.endValue = tickLength;
            StringBuilder withHighTick = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(highTick, withMiddleTick));
            TextNode lowLabel = NotationBuilder.newTextNode();
            lowLabel.primaryOffset = -5.5;
            lowLabel.secondaryOffset = 2.0;
            lowLabel.exponent = -6;
            lowLabel.label = "0%";
            StringBuilder withLowLabel = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(lowLabel, withHighTick));
            TextNode middleLabel = NotationBuilder.newTextNode();
            middleLabel.primaryOffset = 0.0;
            middleLabel.secondaryOffset = -6.5;
            middleLabel.exponent = -6;
            middleLabel.label = "50%";
            StringBuilder withMiddleLabel = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(middleLabel, withLowLabel));
            TextNode highLabel = NotationBuilder.newTextNode();
            highLabel.primaryOffset = 6.5;
            highLabel.secondaryOffset = 2.0;
            highLabel.exponent = -6;
            highLabel.label = "100%";
            return FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(highLabel, withMiddleLabel)).append(this.buildTicks()).toString();
         }
         default: {
            StringBuilder builder = new StringBuilder("");
            // Only this layout starts with appendFormattedDouble(0, 0, 0.125) and ends with
            // appendAxisState.
            StringBuilder withHeader = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(0, 0, 0.125, builder));
            CurveNode bulb = ConstraintUtil.newCurveNode(this.encoder);
            bulb.uppercase = 1;
            bulb.scale = 10.0;
            bulb.index = 9;
            bulb.primaryOffset = 0.0;
            bulb.secondaryOffset = 0.0;
            StringBuilder withBulb = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(bulb, withHeader));
            // The tube is 1 wide, centered by the -0.5 offset, and runs from 0 to -240. That is
            // why the 50℃ label and its tick sit at -240.
            RectNode tube = NotationBuilder.newRectNode();
            tube.uppercase = 1;
            tube.index = 8;
            tube.rangeStart = 1.0;
            tube.rangeEnd = -240.0;
            tube.primaryOffset = -0.5;
            tube.secondaryOffset = 0.0;
            StringBuilder withTube = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(tube, withBulb));
            TextNode lowLabel = NotationBuilder.newTextNode();
            lowLabel.exponent = 18;
            lowLabel.label = "-10℃";
            lowLabel.index = 9;
            lowLabel.primaryOffset = 40.0;
            lowLabel.secondaryOffset = 0.0;
            StringBuilder withLowLabel = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(lowLabel, withTube));
            // Tick lines are 15 long and start at -7.5, so they straddle the tube evenly.
            LineNode lowTick = ConstraintUtil.newLineNodeFrom(this.encoder);
            lowTick.index = 9;
            lowTick.primaryOffset = -7.5;
            lowTick.secondaryOffset = 0.0;
            lowTick.rangeStart = 15.0;
            lowTick.rangeEnd = 0.0;
            StringBuilder withLowTick = FragmentUtils.startBuilder(FragmentUtils.appendLineNodeLabel(lowTick, withLowLabel));
            NotationNode highLabel = NotationBuilder.newTextNode();
            highLabel.exponent = 18;
            highLabel.label = "50℃";
            highLabel.index = 9;
            highLabel.primaryOffset = 30.0;
            highLabel.secondaryOffset = -240.0;
            // The high label is appended from its own emitBar output, not through appendTextNode
            // as the low label is.
            String labelled = withLowTick.append(highLabel.emitBar()).toString();
            StringBuilder withHighLabel = new StringBuilder().append(labelled);
            LineNode highTick = ConstraintUtil.newLineNodeFrom(this.encoder);
            highTick.index = 9;
            highTick.primaryOffset = -7.5;
            highTick.secondaryOffset = -240.0;
            highTick.rangeStart = 15.0;
            highTick.rangeEnd = 0.0;
            // The level bar and value text from buildTicks go in before appendAxisState closes the
            // string.
            StringBuilder withTicks = FragmentUtils.startBuilder(FragmentUtils.startBuilder(FragmentUtils.appendLineNodeLabel(highTick, withHighLabel)).append(this.buildTicks()).toString());
            return ConstraintUtil.appendAxisState(this.encoder, withTicks, "|z");
         }
      }
   }

   /**
    * Every branch stores the value unchanged. There is no limit or redraw here; only the
    * thermometer branch of buildTicks limits the range.
    */
   public final void setLevel(int level) {
      switch (this.mode) {
         case 0:
            this.level = level;
            break;
         case 1:
            this.level = level;
            break;
         default:
            this.level = level;
      }

   }

   /**
    * Returns only the parts that move with level, starting from a new empty builder in each mode,
    * so it can also be called on its own.
    */
   public final String buildTicks() {
      switch (this.mode) {
         case 0: {
            StringBuilder builder = new StringBuilder("");
            ArcNode arc = new ArcNode();
            arc.uppercase = 1;
            arc.index = 9;
            arc.scale = 5.0;
            arc.repeat = this.rowBase;
            arc.startValue = 217.5;
            // The level arc starts at the track's start and sweeps by -level. Level 255 reaches
            // -255, the full track; nothing here limits the level, so 300 gives -300.
            arc.endValue = (float) -this.level;
            StringBuilder withArc = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(arc, builder));
            TextNode value = NotationBuilder.newTextNode();
            value.index = 9;
            value.repeat = this.rowBase + 2;
            value.exponent = -3;
            value.degree = 1;
            value.label = this.text;
            // resetToShape gets the raw level. The extra value 255 has the same magnitude as this
            // mode's -255 sweep.
            value.resetToShape(this.level);
            value.extra = 255;
            value.stretch = 100.0;
            value.precision = 1;
            value.comment = "%";
            return ConstraintUtil.appendTextNode(value, withArc);
         }
         case 1: {
            StringBuilder builder = new StringBuilder("");
            ArcNode arc = new ArcNode();
            arc.uppercase = 1;
            arc.index = 12;
            arc.scale = 5.0;
            arc.repeat = this.rowBase;
            arc.startValue = 190.0;
            // Mode 1 mirrors mode 0, with start 190 and extra 200, the magnitude of its -200
            // sweep, and sets the value text at secondary offset 2.0.
            arc.endValue = (float) -this.level;
            StringBuilder withArc = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(arc, builder));
            TextNode value = NotationBuilder.newTextNode();
            value.index = 12;
            value.repeat = this.rowBase + 2;
            value.exponent = 0;
            value.primaryOffset = 0.0;
            value.secondaryOffset = 2.0;
            value.degree = 1;
            value.label = this.text;
            value.resetToShape(this.level);
            value.extra = 200;
            value.stretch = 100.0;
            value.precision = 1;
            value.comment = "%";
            return ConstraintUtil.appendTextNode(value, withArc);
         }
         default: {
            // bar height is the level limited to 0..240
            int barHeight = 0;
            int level = this.level;
            // Worked values: a level of -5 gives 0, 100 gives 100, and 300 is cut to 240.
            if (level >= 0) {
               barHeight = level;
            }

            if (barHeight > 240) {
               barHeight = 240;
            }

            StringBuilder builder = new StringBuilder("");
            RectNode bar = NotationBuilder.newRectNode();
            bar.uppercase = 1;
            bar.repeat = this.rowBase + 1;
            bar.index = 9;
            // The bar runs from 0 to -barHeight, the same direction as the tube, so after the
            // limit it never passes the tube's end at -240. It is 5 wide and centered by -2.5.
            double barTop = -barHeight;
            bar.rangeStart = 5.0;
            bar.rangeEnd = barTop;
            bar.primaryOffset = -2.5;
            bar.secondaryOffset = 0.0;
            StringBuilder withBar = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(bar, builder));
            TextNode value = NotationBuilder.newTextNode();
            value.repeat = this.rowBase + 3;
            value.precision = 1;
            // The value text gets the unlimited level, negated, while its position follows the
            // limited bar top. The values -240, 50.0 and -10.0 match the tube length and the 50℃
            // and -10℃ end labels.
            value.resetToShape(-this.level);
            value.comment = "℃";
            value.extra = -240;
            value.stretch = 50.0;
            value.ratio = -10.0;
            value.exponent = 28;
            value.degree = 1;
            value.index = 9;
            value.primaryOffset = -75.0;
            value.secondaryOffset = barTop;
            return ConstraintUtil.appendTextNode(value, withBar);
         }
      }
   }
}
