package app.display;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.scene.DropNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import screen.ScreenBase;

/**
 * Replies are built in the shared NotationBuilder, so each call must start from reset() and end
 * with getOutput(). Mode 0 handles ".", "A", "z" and "a"; every other mode handles ".", "A" and
 * "a".
 */
public final class ShapeTestScreen extends ScreenBase {
  public final int mode, width, height, strokeWidth;
  public final NotationBuilder canvas;
  public final ShapeTestScreen self;
  /**
   * Both branches set the same values, so mode only changes behaviour in respond(): a 20 by 10
   * block and a stroke width of j_2.l1(2).
   */
  public ShapeTestScreen(int mode) {
    final int w = 20, h = 10;
    this.mode = mode;
    if (mode != 1) {
      width = w; height = h; strokeWidth = j_2.l1(2); canvas = NotationBuilder.INSTANCE; self = this;
    } else {
      width = w; height = h; canvas = NotationBuilder.INSTANCE; strokeWidth = j_2.l1(2); self = this;
    }
  }
  @Override public ViewStateAdapter respond(byte[] data) {
    switch (mode) {
      case 0: {
        // The reset must come before reading input and appending, or text from the previous reply
        // would be carried into this one.
        NotationBuilder.reset(); readInput(data);
        boolean isButtonPressed = ".".equals(input);
        if (isButtonPressed) {
          NotationBuilder.appendString("{,"); NotationBuilder.appendString("|+A~z"); NotationBuilder.appendString("}");
        } else if ("A".equals(input)) {
          NotationBuilder.writeOpenBlock(false);
          NotationNode box = ConstraintUtil.newBox(canvas);
          box.weight = strokeWidth; box.style = 1; box.kind = 15; box.scale = 1.0; box.width = 7.0; box.height = 5.0; box.emitBar();
          DropNode drop = NotationBuilder.newDropNode();
          drop.key = 'a'; drop.emitBar();
          NotationBuilder.endBlock();
        } else if ("z".equals(input)) {
          // The value is read only for "z"; any non-zero value gives the plain "{+}" reply and no
          // block.
          if (readValue() == 0L) {
            NotationBuilder.openBlock(width, height, 12, true);
            NotationNode box = ConstraintUtil.newBox(canvas);
            box.weight = strokeWidth; box.style = 1; box.kind = 9; box.scale = 1.0; box.width = 5.0; box.height = 5.0; box.emitBar();
            MarkNode mark = NotationBuilder.newMarkNode();
            mark.setKey('a'); mark.x = width; mark.y = height; mark.emitBar();
            NotationBuilder.endBlock();
          } else {
            NotationBuilder.appendString("{+}");
          }
        } else if ("a".equals(input)) {
          // Only values 0 to 3 draw. Any other value, including negatives, gives the empty "{}"
          // reply. Each label sits 2 units lower than the one before: a0 2.0, a1 4.0, a2 6.0, a3
          // 8.0.
          long value = readValue();
          if (value == 0L) {
            NotationBuilder.openBlock(width, height, 12, true);
            NotationNode box = ConstraintUtil.newBox(canvas);
            box.weight = strokeWidth; box.style = 1; box.kind = 9; box.scale = 1.0; box.width = 5.0; box.height = 5.0; box.emitBar();
            NotationNode text = NotationBuilder.newTextNode();
            text.text = "a0"; text.width = 5.0; text.height = 2.0; text.emitBar();
            NotationBuilder.endBlock();
          } else if (value == 1L) {
            // Value 1 opens its block with false, while values 2 and 3 use true. The shapes inside
            // are the same for all three.
            NotationBuilder.writeOpenBlock(false);
            NotationNode frame = ConstraintUtil.newBox(canvas);
            // The frame gets no weight, unlike the box drawn after it, and its scale of 3.0 sets
            // it apart from the boxes drawn at 1.0.
            frame.style = 1; frame.kind = 15; frame.scale = 3.0; frame.width = 15.0; frame.height = 5.0; frame.emitBar();
            NotationNode box = ConstraintUtil.newBox(canvas);
            box.weight = strokeWidth; box.style = 1; box.kind = 11; box.scale = 1.0; box.width = 5.0; box.height = 5.0; box.emitBar();
            NotationNode text = NotationBuilder.newTextNode();
            text.text = "a1"; text.width = 5.0; text.height = 4.0; text.emitBar();
            NotationBuilder.endBlock();
          } else if (value == 2L) {
            NotationBuilder.writeOpenBlock(true);
            NotationNode frame = ConstraintUtil.newBox(canvas);
            frame.style = 1; frame.kind = 15; frame.scale = 3.0; frame.width = 15.0; frame.height = 5.0; frame.emitBar();
            NotationNode box = ConstraintUtil.newBox(canvas);
            box.weight = strokeWidth; box.style = 1; box.kind = 11; box.scale = 1.0; box.width = 5.0; box.height = 5.0; box.emitBar();
            NotationNode text = NotationBuilder.newTextNode();
            text.text = "a2"; text.width = 5.0; text.height = 6.0; text.emitBar();
            NotationBuilder.endBlock();
          } else if (value == 3L) {
            NotationBuilder.writeOpenBlock(true);
            NotationNode frame = ConstraintUtil.newBox(canvas);
            frame.style = 1; frame.kind = 15; frame.scale = 3.0; frame.width = 15.0; frame.height = 5.0; frame.emitBar();
            NotationNode box = ConstraintUtil.newBox(canvas);
            box.weight = strokeWidth; box.style = 1; box.kind = 11; box.scale = 1.0; box.width = 5.0; box.height = 5.0; box.emitBar();
            NotationNode text = NotationBuilder.newTextNode();
            text.text = "a3"; text.width = 5.0; text.height = 8.0; text.emitBar();
            NotationBuilder.endBlock();
          } else {
            NotationBuilder.appendString("{}");
          }
        }
        // Input that matches no branch still reaches this point and returns whatever the builder
        // holds after reset().
        String s = NotationBuilder.getOutput();
        return new ViewStateAdapter(s);
      }

      // Any mode other than 0 lands here, including the 1 that the constructor tests.
      default: {
        NotationBuilder.reset(); readInput(data);
        boolean isButtonPressed = ".".equals(input);
        if (isButtonPressed) {
          NotationBuilder.appendString("{,"); NotationBuilder.appendString("|+A~a"); NotationBuilder.appendString("}");
        } else if ("A".equals(input)) {
          // nothing is drawn for "A" in this mode
        } else if ("a".equals(input)) {
          // This mode opens its block with false, where mode 0 uses true, and it emits three boxes
          // with no mark or text node.
          NotationBuilder.openBlock(width, height, 12, false);
          NotationNode box = ConstraintUtil.newBox(canvas);
          box.weight = strokeWidth; box.style = 1; box.kind = 8; box.scale = 1.0; box.width = 5.0; box.height = 5.0; box.emitBar();
          NotationNode inner = ConstraintUtil.newBox(canvas);
          inner.style = 1; inner.kind = 15; inner.scale = 3.0; inner.width = 5.0; inner.height = 5.0; inner.emitBar();
          NotationNode outer = ConstraintUtil.newBox(canvas);
          outer.style = 1; outer.kind = 15; outer.scale = 3.0; outer.width = 15.0; outer.height = 5.0; outer.emitBar();
          NotationBuilder.endBlock();
        }
        String s = NotationBuilder.getOutput();
        return new ViewStateAdapter(s);
      }
    }
  }
}
