/*
 * Draws fixed test shapes through the shared NotationBuilder. Each call resets its buffer first
 * and reads it back last with getOutput, so every branch only appends between those two calls. The
 * constructor sets a 20 by 10 size and a stroke width from j_2.l1(2) for every mode. In mode 0,
 * "." sends a menu string, "A" draws a rectangle and a drop, and "z" and "a" read a number that
 * picks among fixed pictures. Any other mode lists only "a", which draws three rectangles, and
 * does nothing for "A".
 */
package app.display;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.scene.DropNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.screen.ScreenBase;

public final class ShapeTestScreen extends ScreenBase {
  public final int mode, width, height, strokeWidth;
  public final NotationBuilder canvas;
  public final ShapeTestScreen self;
  public ShapeTestScreen(int mode) {
    final int w = 20, h = 10;
    this.mode = mode;
    if (mode != 1) {
      // Both branches assign the same values, so mode only matters in processMessage.
      width = w; height = h; strokeWidth = j_2.l1(2); canvas = NotationBuilder.instance; self = this;
    } else {
      width = w; height = h; canvas = NotationBuilder.instance; strokeWidth = j_2.l1(2); self = this;
    }
  }
  @Override public ViewStateAdapter processMessage(byte[] data) {
    switch (mode) {
      case 0: {
        NotationBuilder.reset(); parseCommand(data);
        boolean isButtonPressed = ".".equals(command);
        if (isButtonPressed) {
          // The menu string names "A" and "z"; "a" is handled below though it is not listed here.
          NotationBuilder.appendString("{,"); NotationBuilder.appendString("|+A~z"); NotationBuilder.appendString("}");
        } else if ("A".equals(command)) {
          NotationBuilder.writeOpenBlock(false);
          NotationNode box = ConstraintUtil.newRectNode(canvas);
          // Node fields are set before emitBar, which is called once per node in drawing order.
          box.repeat = strokeWidth; box.uppercase = 1; box.index = 15; box.scale = 1.0; box.rangeStart = 7.0; box.rangeEnd = 5.0; box.emitBar();
          DropNode drop = NotationBuilder.newDropNode();
          drop.symbol = 'a'; drop.emitBar();
          NotationBuilder.endBlock();
        } else if ("z".equals(command)) {
          // Value 0 draws a header, a rectangle and a mark placed at width, height (20, 10); any
          // other value replies "{+}".
          if (readInt() == 0L) {
            NotationBuilder.writeHeaderWith(width, height, 12, true);
            NotationNode box = ConstraintUtil.newRectNode(canvas);
            box.repeat = strokeWidth; box.uppercase = 1; box.index = 9; box.scale = 1.0; box.rangeStart = 5.0; box.rangeEnd = 5.0; box.emitBar();
            MarkNode mark = NotationBuilder.newMarkNode();
            mark.setText('a'); mark.primaryOffset = width; mark.secondaryOffset = height; mark.emitBar();
            NotationBuilder.endBlock();
          } else {
            NotationBuilder.appendString("{+}");
          }
        } else if ("a".equals(command)) {
          // Read once so every comparison below tests the same number.
          long value = readInt();
          if (value == 0L) {
            // Only value 0 opens with writeHeaderWith; values 1 to 3 use writeOpenBlock, with
            // false for 1 and true for 2 and 3.
            NotationBuilder.writeHeaderWith(width, height, 12, true);
            NotationNode box = ConstraintUtil.newRectNode(canvas);
            box.repeat = strokeWidth; box.uppercase = 1; box.index = 9; box.scale = 1.0; box.rangeStart = 5.0; box.rangeEnd = 5.0; box.emitBar();
            NotationNode text = NotationBuilder.newTextNode();
            // The text rows step by 2 in rangeEnd: a0 at 2.0, a1 at 4.0, a2 at 6.0 and a3 at 8.0,
            // with rangeStart 5.0 for all of them.
            text.label = "a0"; text.rangeStart = 5.0; text.rangeEnd = 2.0; text.emitBar();
            NotationBuilder.endBlock();
          } else if (value == 1L) {
            NotationBuilder.writeOpenBlock(false);
            NotationNode frame = ConstraintUtil.newRectNode(canvas);
            // Values 1 to 3 add a frame with scale 3.0 at 15.0, 5.0 before the inner box with
            // index 11.
            frame.uppercase = 1; frame.index = 15; frame.scale = 3.0; frame.rangeStart = 15.0; frame.rangeEnd = 5.0; frame.emitBar();
            NotationNode box = ConstraintUtil.newRectNode(canvas);
            box.repeat = strokeWidth; box.uppercase = 1; box.index = 11; box.scale = 1.0; box.rangeStart = 5.0; box.rangeEnd = 5.0; box.emitBar();
            NotationNode text = NotationBuilder.newTextNode();
            text.label = "a1"; text.rangeStart = 5.0; text.rangeEnd = 4.0; text.emitBar();
            NotationBuilder.endBlock();
          } else if (value == 2L) {
            NotationBuilder.writeOpenBlock(true);
            NotationNode frame = ConstraintUtil.newRectNode(canvas);
            frame.uppercase = 1; frame.index = 15; frame.scale = 3.0; frame.rangeStart = 15.0; frame.rangeEnd = 5.0; frame.emitBar();
            NotationNode box = ConstraintUtil.newRectNode(canvas);
            box.repeat = strokeWidth; box.uppercase = 1; box.index = 11; box.scale = 1.0; box.rangeStart = 5.0; box.rangeEnd = 5.0; box.emitBar();
            NotationNode text = NotationBuilder.newTextNode();
            text.label = "a2"; text.rangeStart = 5.0; text.rangeEnd = 6.0; text.emitBar();
            NotationBuilder.endBlock();
          } else if (value == 3L) {
            NotationBuilder.writeOpenBlock(true);
            NotationNode frame = ConstraintUtil.newRectNode(canvas);
            frame.uppercase = 1; frame.index = 15; frame.scale = 3.0; frame.rangeStart = 15.0; frame.rangeEnd = 5.0; frame.emitBar();
            NotationNode box = ConstraintUtil.newRectNode(canvas);
            box.repeat = strokeWidth; box.uppercase = 1; box.index = 11; box.scale = 1.0; box.rangeStart = 5.0; box.rangeEnd = 5.0; box.emitBar();
            NotationNode text = NotationBuilder.newTextNode();
            text.label = "a3"; text.rangeStart = 5.0; text.rangeEnd = 8.0; text.emitBar();
            NotationBuilder.endBlock();
          } else {
            // Values other than 0 to 3 reply "{}".
            NotationBuilder.appendString("{}");
          }
        }
        String s = NotationBuilder.getOutput();
        return new ViewStateAdapter(s);
      }

      default: {
        NotationBuilder.reset(); parseCommand(data);
        boolean isButtonPressed = ".".equals(command);
        if (isButtonPressed) {
          NotationBuilder.appendString("{,"); NotationBuilder.appendString("|+A~a"); NotationBuilder.appendString("}");
        } else if ("A".equals(command)) {
          // nothing is drawn for "A" in this mode
        } else if ("a".equals(command)) {
          // The header here passes false where mode 0 passes true; two of the three rectangles
          // that follow share the position 5.0, 5.0.
          NotationBuilder.writeHeaderWith(width, height, 12, false);
          NotationNode box = ConstraintUtil.newRectNode(canvas);
          box.repeat = strokeWidth; box.uppercase = 1; box.index = 8; box.scale = 1.0; box.rangeStart = 5.0; box.rangeEnd = 5.0; box.emitBar();
          NotationNode inner = ConstraintUtil.newRectNode(canvas);
          inner.uppercase = 1; inner.index = 15; inner.scale = 3.0; inner.rangeStart = 5.0; inner.rangeEnd = 5.0; inner.emitBar();
          NotationNode outer = ConstraintUtil.newRectNode(canvas);
          outer.uppercase = 1; outer.index = 15; outer.scale = 3.0; outer.rangeStart = 15.0; outer.rangeEnd = 5.0; outer.emitBar();
          NotationBuilder.endBlock();
        }
        String s = NotationBuilder.getOutput();
        return new ViewStateAdapter(s);
      }
    }
  }
}
