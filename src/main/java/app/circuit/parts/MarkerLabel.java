/*
 * Builds a marker's notation string. render writes the inherited offsetX, offsetY and scale, then
 * appends a curve node, a "?" text node, a mark node for glyph, and two ExNode entries keyed by
 * glyph that wrap a box and a caption. Each stage's string is wrapped by startBuilder for the next
 * append, so the output follows code order and ends with "|z". The box and caption positions come
 * from the public markerWidth, markerHeight, offsetX3 and offsetY3, which are read at render time.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;

public final class MarkerLabel extends GlyphStyle {

   public final NotationBuilder style = NotationBuilder.instance;
   /**
    * render hands out five consecutive ids, baseId through baseId + 4, one to each node that sets
    * repeat.
    */
   public final int baseId = j_2.l1(5) + 500;
   public final char glyph;
   public int markerWidth;
   public int markerHeight;
   public int offsetX3;
   public int offsetY3;

   public MarkerLabel(char glyph) {
      markerWidth = 10;
      markerHeight = 10;
      offsetX3 = -3;
      offsetY3 = -3;
      this.glyph = glyph;
   }

   public String render() {
      StringBuilder builder = FragmentUtils.startBuilder("" + style.writeTriple(offsetX, offsetY, scale));
      CurveNode curve = new CurveNode();
      curve.repeat = baseId + 1;
      curve.uppercase = 1;
      curve.index = 4;
      curve.scale = 1.8d;
      StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, builder));
      TextNode title = style.newTextNode();
      title.repeat = baseId + 2;
      title.degree = 1;
      title.label = "?";
      title.index = 15;
      StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(title, builder1));
      MarkNode mark = style.newMarkNode();
      mark.repeat = baseId;
      mark.expanded = true;
      mark.setText(glyph);
      mark.suffixCount = 256;
      mark.rangeStart = 3.6d;
      mark.rangeEnd = 3.6d;
      StringBuilder builder3 = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, builder2));
      ExNode expr = style.newExNode();
      expr.key = glyph;
      NotationNode box = style.newRectNode();
      box.repeat = baseId + 3;
      box.uppercase = 1;
      box.marked = 1;
      box.index = 12;
      box.rangeStart = markerWidth;
      box.rangeEnd = markerHeight;
      // The box sits up and to the left of the offset point by its own size; with the defaults, -3
      // - 10 gives -13 on both axes.
      box.primaryOffset = offsetX3 - markerWidth;
      box.secondaryOffset = offsetY3 - markerHeight;
      expr.child = box;
      StringBuilder builder4 = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(expr, builder3));
      expr = style.newExNode();
      expr.key = glyph;
      NotationNode caption = style.newTextNode();
      caption.repeat = baseId + 4;
      caption.label = text;
      caption.index = 15;
      // The integer division happens before the cast, so an odd width truncates: width 11 gives -5
      // + -3 = -8, the same result as width 10.
      caption.primaryOffset = (double)(-markerWidth/2) + offsetX3;
      caption.secondaryOffset = (double)(-markerHeight/2) + offsetY3;
      expr.child = caption;
      return FragmentUtils.concatStrings(FragmentUtils.concatStrings(FragmentUtils.appendExNodeLabel(expr, builder4), ""), "|z");
   }
}
