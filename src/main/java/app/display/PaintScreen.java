/*
 * Answers drawing commands for a paint screen and builds the reply text through node objects from
 * the notation builder. The first character of the command selects the action. A "." sends the
 * menu, "c" sends the canvas header, "w" turns a touch into a stored start point or a line, and
 * "n" flags that the next "c" must send a full reply. lastX, lastY and shapeCount carry stroke
 * state from one touch message to the next.
 */
package app.display;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.scene.ExNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class PaintScreen extends ScreenBase {
  public NotationBuilder canvas;
  public char colour; public int width, size; public boolean shouldReturn;
  /**
   * Start point saved by touch action 1; shapeCount numbers the lines drawn so far.
   */
  public int lastX, lastY, shapeCount;
  @Override public ViewStateAdapter processMessage(byte[] data) {
    // version is cleared before parsing, and "{;|+w~c}" is the reply whenever no branch replaces
    // it, as for "n".
    version = ""; parseCommand(data); char kind = command.charAt(0); String output = "{;|+w~c}";
    if ('.' == kind) {
      if (!isRefresh()) {
        output = FragmentUtils.concatStrings(FragmentUtils.concatStrings(FragmentUtils.concatStrings("{,~<-2>Random Colours\nPress and drag finger or click to draw on image`0~"
            + version, "|+w<bg bl><bk>~c"), "|n<bg bl><w>~Clear Image"), "}");
      }
    } else {
      NotationBuilder canvas = this.canvas;
      int size = this.size;
      int width = this.width;
      char colour = this.colour;
      if ('c' == kind) {
        // A refresh gets the empty "{+}" unless an "n" command has set shouldReturn since the last
        // full reply.
        if (isRefresh() && !shouldReturn) {
          output = "{+}";
        } else {
          StringBuilder builder = ConstraintUtil.newBuilderWith(FragmentUtils.buildPair(FragmentUtils.concatStrings(FragmentUtils.concatInt("{+`", width), "`") + size, "~~").append(version)
              .toString(), canvas);
          MarkNode mark = NotationBuilder.newMarkNode();
          mark.setText(colour);
          mark.rangeStart = width;
          mark.rangeEnd = size;
          mark.suffixCount = 1;
          output = FragmentUtils.concatStrings(FragmentUtils.appendMarkNodeLabel(mark, builder), "}");
          // Cleared only here, so one "n" forces exactly one full "c" reply.
          shouldReturn = false;
        }
      } else {
        String result = "{}";
        if ('w' == kind) {
          ScreenBase touch = this.touchInput;
          // Touches are drawn only when the key character reported by touchInput equals the
          // current colour; otherwise the reply stays "{}".
          if (colour == touch.getKeyChar()) {
            int x = touch.touchX;
            int y = touch.touchY;
            int action = touch.touchAction;
            // action 4 draws a line from the stored start point, action 1 stores the start point
            if (4 == action) {
              int startX = lastX;
              int startY = lastY;
              // The start point is cleared here, so the pair and mark offsets below use 0, and a
              // later action 4 with no new action 1 starts from 0, 0.
              lastX = 0;
              lastY = 0;
              StringBuilder builder = new StringBuilder("{+");
              LineNode line = new LineNode();
              // Each line takes the current count and then raises it, so the first line gets 0 and
              // the next gets 1.
              line.repeat = shapeCount++;
              line.primaryOffset = x;
              line.secondaryOffset = y;
              line.rangeStart = startX;
              line.rangeEnd = startY;
              StringBuilder builder1 = FragmentUtils.startBuilder(FragmentUtils.startBuilder(FragmentUtils.appendLineNodeLabel(line, builder))
                  .append(NotationBuilder.writeIntPair(lastX, lastY)).toString());
              MarkNode mark = NotationBuilder.newMarkNode();
              mark.setText(colour);
              mark.rangeStart = width;
              mark.rangeEnd = size;
              mark.primaryOffset = -lastX;
              mark.secondaryOffset = -lastY;
              mark.suffixCount = 1;
              result = FragmentUtils.concatStrings(FragmentUtils.concatStrings(FragmentUtils.appendMarkNodeLabel(mark, builder1), "|z"), "}");
            } else if (1 == action) {
              lastX = x;
              lastY = y;
              StringBuilder builder = new StringBuilder("{+");
              StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(canvas, lastX, lastY, builder));
              MarkNode mark = NotationBuilder.newMarkNode();
              mark.setText(colour);
              mark.rangeStart = width;
              mark.rangeEnd = size;
              mark.primaryOffset = -lastX;
              mark.secondaryOffset = -lastY;
              mark.suffixCount = 256;
              StringBuilder builder2 = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, builder1));
              ExNode ex = NotationBuilder.newExNode();
              ex.key = colour;
              NotationNode target = new LineNode();
              target.repeat = 1;
              target.primaryOffset = 65534.0;
              target.secondaryOffset = 65532.0;
              ex.child = target;
              result = FragmentUtils.concatStrings(FragmentUtils.concatStrings(FragmentUtils.appendExNodeLabel(ex, builder2), "|z"), "}");
            }
          }
          output = result;
        } else if ('n' == kind) {
          shouldReturn = true;
        } else {
          // Kinds other than ".", "c", "w" and "n" reply "{}".
          output = result;
        }
      }
    } return new ViewStateAdapter(output); }
}
