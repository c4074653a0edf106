/*
 * Draws a two-state trend indicator in a compact or a large layout. render emits a size header, a
 * closed frame, "High" and "Low" labels and the level segment. renderIfChanged emits only the
 * segment, and only after the level has changed or dirty was set. setLevel clamps the inherited
 * flag to 0 or 1, and buildSegment uses that flag to swap the sides on which the marker rect and
 * the keyed child rect sit. The large layout doubles the ranges and offsets of the compact one.
 * lastValue and dirty are the state shared between callers and renderIfChanged, which updates both
 * on every call.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;

public final class TrendLabel extends GlyphStyle {

   public int width;
   public int height;
   /**
    * Only the compact layout uses sizeScale; the large layout writes a fixed 0.75 instead.
    */
   public float sizeScale;
   /**
    * Forces the next renderIfChanged to emit the segment even when the level is unchanged; that
    * call then clears it.
    */
   public boolean dirty;
   public char symbol;
   public int lastValue;
   /**
    * The segment rects use slot, while the "High" and "Low" texts use slot + 1 and slot + 2.
    */
   public final int slot = j_2.l1(3);
   public final NotationBuilder style = NotationBuilder.instance;
   // 0 selects the compact layout, any other value the large one
   public final int mode;

   /**
    * Starts with flag 0, lastValue 0 and dirty false, so renderIfChanged returns an empty string until
    * the level changes or dirty is set.
    */
   public TrendLabel(int mode) {
      this.mode = mode;
      sizeScale = 1f;
      symbol = 'D';
      flag = 0;
      lastValue = 0;
      dirty = false;
   }

   public String render() {
      switch (mode) {
         case 0: {
            var builder = new StringBuilder();
            StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(width, height, sizeScale, builder));
            RectNode rect = style.newRectNode();
            rect.closed = true;
            rect.index = 8;
            rect.marked = 1;
            rect.uppercase = 1;
            rect.rangeStart = 12.0d;
            rect.rangeEnd = 3.0d;
            StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder1));
            TextNode text = style.newTextNode();
            text.exponent = -2;
            text.degree = 1;
            text.label = "High";
            text.repeat = slot + 1;
            text.index = 15;
            // Placing "High" at -3 and "Low" at +3 on the primary axis puts the two labels on
            // opposite sides of the same point; the segment is appended after them.
            text.primaryOffset = -3.0d;
            text.secondaryOffset = 0.0d;
            StringBuilder builder3 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder2));
            TextNode low = style.newTextNode();
            low.exponent = -2;
            low.degree = 1;
            low.label = "Low";
            low.repeat = slot + 2;
            low.index = 15;
            low.primaryOffset = 3.0d;
            low.secondaryOffset = 0.0d;
            StringBuilder builder4 = FragmentUtils.startBuilder(
                  FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(low, builder3)).append(buildSegment()).toString());
            return ConstraintUtil.appendAxisState(style, builder4, "|z");
         }
         case 1:
         default: {
            // The header begins with "|z~" and the width, followed by the height and the constant
            // "~0.75", so sizeScale plays no part here.
            String command = ConstraintUtil.concatCharacter("|z~" + width, '~');
            String command2 = FragmentUtils.buildPair(command, "").append(height).toString();
            String cmd = command2 + "~0.75";
            NotationBuilder.appendString("|z~");
            NotationBuilder.appendInt(width);
            NotationBuilder.appendChar('~');
            NotationBuilder.appendInt(height);
            NotationBuilder.appendString("~0.75");
            var builder = new StringBuilder();
            builder.append(cmd);
            RectNode rect = style.newRectNode();
            rect.closed = true;
            rect.index = 8;
            rect.marked = 1;
            rect.uppercase = 1;
            rect.rangeStart = 24.0d;
            rect.rangeEnd = 6.0d;
            StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
            TextNode text = style.newTextNode();
            text.exponent = 4;
            text.degree = 1;
            text.label = "High";
            text.repeat = slot + 1;
            text.index = 15;
            text.primaryOffset = -6.0d;
            text.secondaryOffset = 0.0d;
            StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder1));
            TextNode low = style.newTextNode();
            low.exponent = 4;
            low.degree = 1;
            low.label = "Low";
            low.repeat = slot + 2;
            low.index = 15;
            low.primaryOffset = 6.0d;
            low.secondaryOffset = 0.0d;
            StringBuilder builder3 = FragmentUtils.startBuilder(
                  FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(low, builder2)).append(buildSegment()).toString());
            return ConstraintUtil.appendAxisState(style, builder3, "|z");
         }
      }
   }

   public String buildSegment() {
      switch (mode) {
         case 0: {
            var builder = new StringBuilder();
            RectNode marker = style.newRectNode();
            marker.uppercase = 1;
            marker.marked = 1;
            marker.repeat = slot;
            marker.rangeStart = 6.0d;
            marker.rangeEnd = 4.0d;
            // The marker and the keyed child take opposite sides. With flag 1 the marker sits at
            // -6 with index 9 and the child at 0 with index 0; with flag 0 the two swap. The
            // element with index 9 is therefore always the one at -6.
            int level = flag;
            marker.primaryOffset = level != 0 ? -6 : 0;
            marker.secondaryOffset = -2.0d;
            marker.index = level != 0 ? 9 : 0;
            StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(marker, builder));
            MarkNode label = style.newMarkNode();
            label.setText(symbol);
            label.rangeStart = 6.0d;
            label.rangeEnd = 4.0d;
            // The mark label always shares the child's primary offset: 0 with flag 1 and -6 with
            // flag 0.
            label.primaryOffset = flag != 0 ? 0 : -6;
            label.secondaryOffset = -2.0d;
            label.suffixCount = 0;
            StringBuilder builder2 = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(label, builder1));
            ExNode expr = style.newExNode();
            expr.key = symbol;
            NotationNode child = style.newRectNode();
            child.uppercase = 1;
            child.marked = 1;
            child.repeat = slot;
            child.rangeStart = 6.0d;
            // The child is shorter than the marker (3 against 4) and is raised by -1.5 instead of
            // -2.
            child.rangeEnd = 3.0d;
            int childLevel = flag;
            child.primaryOffset = childLevel != 0 ? 0 : -6;
            child.secondaryOffset = -1.5d;
            child.index = childLevel != 0 ? 0 : 9;
            expr.child = child;
            return FragmentUtils.appendExNodeLabel(expr, builder2);
         }
         case 1:
         default: {
            var builder = new StringBuilder();
            RectNode marker = style.newRectNode();
            marker.uppercase = 1;
            marker.marked = 1;
            marker.repeat = slot;
            marker.rangeStart = 12.0d;
            marker.rangeEnd = 8.0d;
            int level = flag;
            // This is the same swap as the compact case at double scale: flag 1 puts the marker at
            // -12 with index 9, flag 0 puts it at 0 with index 0, and the child takes the other
            // side.
            marker.primaryOffset = level != 0 ? -12 : 0;
            marker.secondaryOffset = -4.0d;
            marker.index = level != 0 ? 9 : 0;
            StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(marker, builder));
            MarkNode label = style.newMarkNode();
            label.setText(symbol);
            label.rangeStart = 12.0d;
            label.rangeEnd = 8.0d;
            label.primaryOffset = flag != 0 ? 0 : -12;
            label.secondaryOffset = -4.0d;
            label.suffixCount = 0;
            StringBuilder builder2 = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(label, builder1));
            ExNode expr = style.newExNode();
            expr.key = symbol;
            NotationNode child = style.newRectNode();
            child.uppercase = 1;
            child.marked = 1;
            child.repeat = slot;
            child.rangeStart = 12.0d;
            child.rangeEnd = 6.0d;
            int childLevel = flag;
            child.primaryOffset = childLevel != 0 ? 0 : -12;
            child.secondaryOffset = -3.0d;
            child.index = childLevel != 0 ? 0 : 9;
            expr.child = child;
            return FragmentUtils.appendExNodeLabel(expr, builder2);
         }
      }
   }

   public void setSize(int w, int h) { width = w; height = h; }

   /**
    * Clamps any input to 0 or 1: -5 becomes 0 and 7 becomes 1, so setLevel(7) and setLevel(1)
    * render alike.
    */
   public void setLevel(int level) { flag = (level < 0) ? 0 : (level > 1) ? 1 : level; }

   /**
    * Both branches run the same steps; mode only matters inside buildSegment. lastValue and dirty
    * are updated even when nothing is emitted. After setLevel(1), the first call returns the
    * segment and a second call with no changes returns an empty string.
    */
   public String renderIfChanged() {
      switch (mode) {
         case 0: {
            boolean changed = (flag != lastValue) || dirty;
            String out = changed ? buildSegment() : "";
            lastValue = flag;
            dirty = false;
            return out;
         }
         case 1:
         default: {
            boolean changed = (flag != lastValue) || dirty;
            String out = changed ? buildSegment() : "";
            lastValue = flag;
            dirty = false;
            return out;
         }
      }
   }
}
