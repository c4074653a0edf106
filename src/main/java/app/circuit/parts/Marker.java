/*
 * Builds the notation text for a marker glyph and emits its state changes through NotationBuilder.
 * The constructor fixes the mode, the symbol and an id base, and sets a starting size and offsets
 * for each mode. render then appends position, shape, text and mark nodes, numbered from idBase
 * upward, into a chain of StringBuilders and closes with appendAxisState and "|z". setActive,
 * resize, setPosition and setOffset only change fields that the next render reads. activate and
 * deactivate emit head or uh nodes for the same ids and the symbol, guarded by the active flag.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.circuit.scene.TypedNode;
import app.fragment.FragmentUtils;

/**
 * The mode picks one of three layouts. Mode 0 draws a frame, text and mark centered on the
 * position. Mode 1 adds a curve and a "?" text and places the frame and text in ExNode entries
 * keyed by the symbol. Any other value uses that keyed layout, with the frame and label at four
 * times the size and a larger curve and mark.
 */
public final class Marker extends GlyphStyle {

   /**
    * The shared NotationBuilder instance, passed to the curve factory and to appendAxisState in
    * render.
    */
   public final NotationBuilder encoder;

   public final int mode;
   /**
    * First id for this marker's nodes. render uses idBase to idBase+4, and activate and deactivate
    * address idBase+1 and idBase+2.
    */
   public final int idBase;

   /**
    * Key for the ExNode entries in render and for the compact node in activate and deactivate.
    */
   public final char symbol;

   /**
    * Size read by render; the constructor, setActive and resize overwrite it.
    */
   public int width;

   public int height;

   /**
    * Extra offset read only by the keyed layouts in render (modes other than 0); setOffset
    * replaces it.
    */
   public int offsetX2;

   public int offsetY2;

   /**
    * Lets activate and deactivate emit only on a change. setActive sets it without emitting
    * anything, so after setActive(true) a later activate emits nothing.
    */
   public boolean active;

   /**
    * Defaults are written before the switch, so every branch starts at 10 by 10 with -3 offsets.
    * Mode 1 keeps these values. Mode 2 enlarges to 40 by 40 with -12 offsets. Any other mode, 0
    * included, ends through setActive(false) at 6 by 3 with text "< >".
    */
   public Marker(char symbol, int mode) {
      this.encoder = NotationBuilder.instance;
      this.width = 10;
      this.height = 10;
      this.offsetX2 = -3;
      this.offsetY2 = -3;
      this.active = false;
      int base;
      switch (mode) {
         case 1:
            this.mode = mode;
            // Modes 1 and 2 take their base from j_2.l1(5) plus 500, and other modes from
            // j_2.l1(3) alone.
            base = j_2.l1(5) + 500;
            break;
         case 2:
            this.mode = mode;
            this.width = 40;
            this.height = 40;
            this.offsetX2 = -12;
            this.offsetY2 = -12;
            base = j_2.l1(5) + 500;
            this.active = false;
            break;
         default:
            this.mode = mode;
            this.width = 10;
            this.height = 10;
            this.offsetX2 = -3;
            this.offsetY2 = -3;
            base = j_2.l1(3);
            this.active = false;
            this.setActive(false);
      }

      this.idBase = base;
      this.symbol = symbol;
   }

   /**
    * Builds a fresh string from the current fields each time, so changes made by setActive,
    * resize, setOffset or setPosition show up on the next call.
    */
   public final String render() {
      switch (this.mode) {
         case 0: {
            // Starts from the position triple. Each later step passes the previous builder to an
            // append helper and wraps the result in a new builder.
            StringBuilder builder = FragmentUtils.startBuilder("" + NotationBuilder.writeTriple(this.offsetX, this.offsetY, this.scale));
            RectNode frame = NotationBuilder.newRectNode();
            frame.uppercase = 1;
            frame.repeat = this.idBase;
            frame.marked = 1;
            frame.index = 12;
            int frameWidth = this.width;
            int frameHeight = this.height;
            frame.rangeStart = frameWidth;
            frame.rangeEnd = frameHeight;
            // Negated half sizes center the frame on the position. With the starting 6 by 3 this
            // gives -3 and -1, because Java integer division truncates -3/2 toward zero.
            frame.primaryOffset = -frameWidth / 2;
            frame.secondaryOffset = -frameHeight / 2;
            StringBuilder withFrame = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(frame, builder));
            TextNode label = NotationBuilder.newTextNode();
            label.degree = 1;
            label.repeat = this.idBase + 1;
            label.label = this.text;
            label.index = 15;
            StringBuilder withLabel = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, withFrame));
            MarkNode mark = NotationBuilder.newMarkNode();
            mark.setText(this.symbol);
            mark.suffixCount = 16;
            // The mark reuses the frame's size and centering, so both cover the same area.
            int markWidth = this.width;
            int markHeight = this.height;
            mark.rangeStart = markWidth;
            mark.rangeEnd = markHeight;
            mark.primaryOffset = -markWidth / 2;
            mark.secondaryOffset = -markHeight / 2;
            StringBuilder withMark = FragmentUtils.startBuilder(FragmentUtils.concatStrings(FragmentUtils.appendMarkNodeLabel(mark, withLabel), ""));
            return ConstraintUtil.appendAxisState(this.encoder, withMark, "|z");
         }
         case 1: {
            StringBuilder builder = FragmentUtils.startBuilder("" + NotationBuilder.writeTriple(this.offsetX, this.offsetY, this.scale));
            CurveNode curve = ConstraintUtil.newCurveNode(this.encoder);
            // The curve takes idBase+1 and the "?" text takes idBase+2, the two ids that activate
            // and deactivate address later; the mark itself takes idBase.
            curve.repeat = this.idBase + 1;
            curve.uppercase = 1;
            curve.index = 4;
            curve.scale = 1.8;
            StringBuilder withCurve = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, builder));
            TextNode hint = NotationBuilder.newTextNode();
            hint.repeat = this.idBase + 2;
            hint.degree = 1;
            hint.label = "?";
            hint.index = 15;
            StringBuilder withHint = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(hint, withCurve));
            MarkNode mark = NotationBuilder.newMarkNode();
            mark.repeat = this.idBase;
            mark.expanded = true;
            mark.setText(this.symbol);
            mark.suffixCount = 256;
            mark.rangeStart = 3.6;
            mark.rangeEnd = 3.6;
            StringBuilder withMark = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, withHint));
            ExNode frameEntry = NotationBuilder.newExNode();
            frameEntry.key = this.symbol;
            NotationNode frame = NotationBuilder.newRectNode();
            frame.repeat = this.idBase + 3;
            frame.uppercase = 1;
            frame.marked = 1;
            frame.index = 12;
            int frameWidth = this.width;
            int frameHeight = this.height;
            frame.rangeStart = frameWidth;
            frame.rangeEnd = frameHeight;
            // The frame is shifted by its full size plus offsetX2. With the mode 1 defaults that
            // is -3 - 10 = -13 on each axis.
            frame.primaryOffset = this.offsetX2 - frameWidth;
            frame.secondaryOffset = this.offsetY2 - frameHeight;
            frameEntry.child = frame;
            StringBuilder withFrame = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(frameEntry, withMark));
            ExNode labelEntry = NotationBuilder.newExNode();
            labelEntry.key = this.symbol;
            NotationNode label = NotationBuilder.newTextNode();
            label.repeat = this.idBase + 4;
            label.label = this.text;
            label.index = 15;
            // The label is shifted by half the size plus the extra offset. With the mode 1
            // defaults that is -10/2 + -3 = -8.
            label.primaryOffset = -this.width / 2 + this.offsetX2;
            label.secondaryOffset = -this.height / 2 + this.offsetY2;
            labelEntry.child = label;
            StringBuilder withLabel = FragmentUtils.startBuilder(FragmentUtils.concatStrings(FragmentUtils.appendExNodeLabel(labelEntry, withFrame), ""));
            return ConstraintUtil.appendAxisState(this.encoder, withLabel, "|z");
         }
         default: {
            // The position prefix is built as a string, and the same sequence is also written
            // through NotationBuilder's static appends. There the offsets are cast to int, which
            // drops any fraction.
            String position = FragmentUtils.buildPair(ConstraintUtil.concatCharacter("|z~" + this.offsetX, '~'), "").append(this.offsetY).toString() + "~0.75";
            NotationBuilder.appendString("|z~");
            NotationBuilder.appendInt((int) this.offsetX);
            NotationBuilder.appendChar('~');
            NotationBuilder.appendInt((int) this.offsetY);
            NotationBuilder.appendString("~0.75");
            StringBuilder builder = new StringBuilder().append(position);
            CurveNode curve = ConstraintUtil.newCurveNode(this.encoder);
            curve.repeat = this.idBase + 1;
            curve.uppercase = 1;
            curve.index = 4;
            curve.scale = 7.0;
            StringBuilder withCurve = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, builder));
            TextNode hint = NotationBuilder.newTextNode();
            hint.repeat = this.idBase + 2;
            hint.degree = 1;
            hint.exponent = 12;
            hint.label = "?";
            hint.index = 15;
            StringBuilder withHint = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(hint, withCurve));
            MarkNode mark = NotationBuilder.newMarkNode();
            mark.repeat = this.idBase;
            mark.expanded = true;
            mark.setText(this.symbol);
            mark.suffixCount = 256;
            mark.rangeStart = 14.0;
            mark.rangeEnd = 14.0;
            StringBuilder withMark = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, withHint));
            ExNode frameEntry = NotationBuilder.newExNode();
            frameEntry.key = this.symbol;
            NotationNode frame = NotationBuilder.newRectNode();
            frame.repeat = this.idBase + 3;
            frame.uppercase = 1;
            frame.marked = 1;
            frame.index = 12;
            // the large variant draws everything four times as big
            int frameWidth = this.width * 4;
            int frameHeight = this.height * 4;
            frame.rangeStart = frameWidth;
            frame.rangeEnd = frameHeight;
            frame.primaryOffset = this.offsetX2 - frameWidth;
            frame.secondaryOffset = this.offsetY2 - frameHeight;
            frameEntry.child = frame;
            StringBuilder withFrame = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(frameEntry, withMark));
            ExNode labelEntry = NotationBuilder.newExNode();
            labelEntry.key = this.symbol;
            NotationNode label = NotationBuilder.newTextNode();
            label.repeat = this.idBase + 4;
            label.label = this.text;
            label.exponent = 12;
            label.index = 15;
            // With the mode 2 size of 40, the frame offset is -12 - 160 = -172 and the label
            // offset is 40 * -4 / 2 - 12 = -92.
            label.primaryOffset = this.width * -4 / 2 + this.offsetX2;
            label.secondaryOffset = this.height * -4 / 2 + this.offsetY2;
            labelEntry.child = label;
            StringBuilder withLabel = FragmentUtils.startBuilder(FragmentUtils.concatStrings(FragmentUtils.appendExNodeLabel(labelEntry, withFrame), ""));
            return ConstraintUtil.appendAxisState(this.encoder, withLabel, "|z");
         }
      }
   }

   public final char getSymbol() {
      switch (this.mode) {
         case 0:
         case 1:
         default:
            return this.symbol;
      }
   }

   /**
    * Runs in every mode, because case 1 falls into default. Emits head nodes for idBase+1 and
    * idBase+2 and a compact node keyed by the symbol, then emits nothing more until deactivate
    * clears the flag.
    */
   public final void activate() {
      switch (this.mode) {
         case 1:
         default:
            if (!this.active) {
               this.active = true;
               TypedNode first = NotationBuilder.newHeadNode();
               first.repeat = this.idBase + 1;
               first.compact = false;
               first.emitBar();
               TypedNode second = NotationBuilder.newHeadNode();
               second.repeat = this.idBase + 2;
               second.compact = false;
               second.emitBar();
               TypedNode keyed = NotationBuilder.newHeadNode();
               keyed.symbol = this.symbol;
               keyed.compact = true;
               keyed.emitBar();
            }
      }
   }

   /**
    * Both branches store the same values; the new position reaches the output only through the
    * next render.
    */
   public final void setPosition(double x, double y) {
      switch (this.mode) {
         case 0:
            this.offsetX = x;
            this.offsetY = y;
            break;
         default:
            this.offsetX = x;
            this.offsetY = y;
      }

   }

   /**
    * Only the keyed layouts in render (modes other than 0) read these offsets.
    */
   public final void setOffset(int x, int y) {
      switch (this.mode) {
         case 1:
         default:
            this.offsetX2 = x;
            this.offsetY2 = y;
      }

   }

   /**
    * Only updates fields and emits no nodes, unlike activate. true gives a 4 by 4 size with text
    * "X"; false gives 6 by 3 with "< >".
    */
   public final void setActive(boolean active) {
      int newHeight;
      int newWidth;
      this.active = active;
      if (active) {
         newWidth = 4;
         newHeight = 4;
         this.text = "X";
      } else {
         newWidth = 6;
         newHeight = 3;
         this.text = "< >";
      }

      this.width = newWidth;
      this.height = newHeight;
   }

   /**
    * Sets 30 by 8 in every mode; the large layout in render multiplies this to a 120 by 32 frame.
    */
   public final void resize() {
      switch (this.mode) {
         case 1:
         default:
            this.width = 30;
            this.height = 8;
      }
   }

   /**
    * The mirror of activate: only when active, it clears the flag and emits uh nodes for the same
    * two ids and the symbol-keyed node.
    */
   public final void deactivate() {
      switch (this.mode) {
         case 1:
         default:
            if (this.active) {
               this.active = false;
               TypedNode first = NotationBuilder.newUhNode();
               first.repeat = this.idBase + 1;
               first.compact = false;
               first.emitBar();
               TypedNode second = NotationBuilder.newUhNode();
               second.repeat = this.idBase + 2;
               second.compact = false;
               second.emitBar();
               TypedNode keyed = NotationBuilder.newUhNode();
               keyed.symbol = this.symbol;
               keyed.compact = true;
               keyed.emitBar();
            }
      }
   }
}
