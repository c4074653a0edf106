/*
 * Builds a status label's notation string. render emits an optional caption from the inherited
 * text, then a closed rect, a mark node for glyph, and an ExNode keyed by glyph that wraps a
 * second rect tied to slot, followed by the H/L text from buildSegment. The constructor sets scale
 * to 0.3 and flag to 1, so the level text reads "H" until flag is changed.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;

public final class StatusLabel extends GlyphStyle {

   public final char glyph;
   public final int slot = j_2.l1(1);
   public final NotationBuilder style = NotationBuilder.instance;
   public int xPos;
   public int yPos;

   public StatusLabel(char glyph) {
      this.glyph = glyph;
      scale = 0.3f;
      flag = 1;
      xPos = 0;
      yPos = 1;
   }

   public String render() {
      String prefix = "";
      // With null text no caption is built and the prefix stays empty, so the output begins
      // directly with the builder state from newBuilderWith.
      if (text != null) {
         var builder = new StringBuilder();
         TextNode caption = style.newTextNode();
         caption.degree = 1;
         caption.exponent = 0;
         caption.label = text;
         caption.index = 15;
         caption.primaryOffset = -4.5d;
         caption.secondaryOffset = 0.0d;
         prefix = ConstraintUtil.appendTextNode(caption, builder);
      }
      StringBuilder builder = ConstraintUtil.newBuilderWith(prefix, style);
      RectNode rect = style.newRectNode();
      rect.index = 15;
      rect.closed = true;
      rect.marked = 1;
      rect.uppercase = 1;
      // The outer rect, the mark and the child rect share the 2.0 by 2.2 range, so they cover the
      // same area; only the child is tied to slot.
      rect.rangeStart = 2.0d;
      rect.rangeEnd = 2.2d;
      StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
      MarkNode mark = style.newMarkNode();
      mark.setText(glyph);
      mark.rangeStart = 2.0d;
      mark.rangeEnd = 2.2d;
      mark.expanded = true;
      mark.suffixCount = 0;
      StringBuilder builder2 = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, builder1));
      ExNode expr = style.newExNode();
      expr.key = glyph;
      RectNode child = style.newRectNode();
      child.uppercase = 1;
      child.repeat = slot;
      child.marked = 1;
      child.closed = true;
      child.rangeStart = 2.0d;
      child.rangeEnd = 2.2d;
      child.index = 15;
      expr.child = child;
      return FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(expr, builder2)).append(buildSegment()).toString();
   }

   /**
    * The text node uses the same slot as the child box in render.
    */
   public String buildSegment() {
      var builder = new StringBuilder();
      TextNode node = style.newTextNode();
      node.exponent = -1;
      node.degree = 1;
      // Any non-zero flag gives "H"; only zero gives "L".
      node.label = flag != 0 ? "H" : "L";
      node.repeat = slot;
      node.index = 0;
      return ConstraintUtil.appendTextNode(node, builder);
   }
}
