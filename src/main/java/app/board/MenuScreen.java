/*
 * Builds menu and drawing replies for three modes (0, 1 and any other value) by writing into the
 * shared NotationBuilder instance and wrapping its output in a ViewStateAdapter. processMessage
 * resets the builder, parses the incoming bytes and dispatches on the first character of command.
 * touchInput records whether something has been drawn: drawMenu, drawLayout and drawSmallLayout
 * each call markDrawn on it. Once touchInput reports drawn, a "." gets the short reply from
 * drawEmptyMenu and "a" or "b" gets toggleView instead of a new layout. Mode 1 lists and handles
 * only the "a" layout.
 */
package app.board;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.screen.ScreenBase;

public final class MenuScreen extends ScreenBase {
    /**
     * Fixed at construction; each method has a case for 0, a case for 1, and a default branch that
     * handles every other value.
     */
    public final int mode;

    /**
     * Read from the static NotationBuilder.instance, so all MenuScreen objects write into the same
     * builder; processMessage resets it before writing and reads it at the end.
     */
    public final NotationBuilder drawer = NotationBuilder.instance;

    public MenuScreen(int mode) {
        this.mode = mode;
        // All three cases run the same two steps, so the mode makes no difference here and version
        // ends up empty for every mode.
        switch (mode) {
            case 0: {
                j_2.l1(4);
                version = "";
                break;
            }
            case 1: {
                j_2.l1(4);
                version = "";
                break;
            }
            default: {
                j_2.l1(4);
                version = "";
                break;
            }
        }
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] buf) {
        // touchInput holds the drawn flag that isDrawn reads and the draw methods set, so the flag
        // carries over from one message to the next.
        ScreenBase screen = this.touchInput;
        int m = mode;
        switch (m) {
            case 0: {
                // The builder is shared, so it is reset at the start of every message before
                // anything is appended.
                drawer.reset();

                // command must be non-empty after parsing, because charAt(0) on an empty string
                // throws StringIndexOutOfBoundsException; only the first character is compared, so
                // "a1" is treated as 'a'.
                parseCommand(buf);

                // The first character of the command selects the action
                char action = command.charAt(0);

                // The first "." draws the full menu, which marks touchInput as drawn; every later
                // "." gets the short reply from drawEmptyMenu.
                if ('.' == action) {
                    if (!screen.isDrawn()) {
                        drawMenu();
                    } else {
                        drawEmptyMenu();
                    }

                } else if ('A' == action) {
                    // 'A' and 'B' write only an empty "{}" block.
                    drawer.appendString("{}");

                } else if ('a' == action) {
                    // Before anything is drawn, 'a' reads a number and draws the layout only for
                    // 0, writing "{}" otherwise; once something is drawn it calls toggleView and
                    // does not read the number.
                    if (!screen.isDrawn()) {
                        long v = readInt();
                        if (v == 0L) {
                            drawLayout();
                        } else{
                            drawer.appendString("{}");
                        }
                    } else {
                        toggleView();
                    }

                } else if ('B' == action) {
                    drawer.appendString("{}");

                } else if ('b' == action) {
                    // 'b' follows the same rules as 'a' but uses drawSmallLayout.
                    if (!screen.isDrawn()) {
                        long v = readInt();
                        if (v == 0L) {
                            drawSmallLayout();
                        }else{
                            drawer.appendString("{}");
                        }
                    } else {
                        toggleView();
                    }

                } else {
                    drawer.appendString("{}");
                }

                return new ViewStateAdapter(drawer.getOutput());
            }
            // Mode 1 matches mode 0 except that 'B' and 'b' are not handled and fall through to
            // "{}", which fits its menu listing only item A.
            case 1: {
                drawer.reset();

                parseCommand(buf);

                // The first character of the command selects the action
                char action = command.charAt(0);

                if ('.' == action) {
                    if (!screen.isDrawn()) {
                        drawMenu();
                    } else {
                        drawEmptyMenu();
                    }

                } else if ('A' == action) {
                    drawer.appendString("{}");

                } else if ('a' == action) {
                    if (!screen.isDrawn()) {
                        long v = readInt();
                        if (v == 0L) {
                            drawLayout();
                        } else{
                            drawer.appendString("{}");
                        }
                    } else {
                        toggleView();
                    }

                } else {
                    drawer.appendString("{}");
                }

                return new ViewStateAdapter(drawer.getOutput());
            }
            default: {
                drawer.reset();

                parseCommand(buf);

                // The first character of the command selects the action
                char action = command.charAt(0);

                if ('.' == action) {
                    if (!screen.isDrawn()) {
                        drawMenu();
                    } else {
                        drawEmptyMenu();
                    }

                } else if ('A' == action) {
                    drawer.appendString("{}");

                } else if ('a' == action) {
                    if (!screen.isDrawn()) {
                        long v = readInt();
                        if (v == 0L) {
                            drawLayout();
                        } else{
                            drawer.appendString("{}");
                        }
                    } else {
                        toggleView();
                    }

                } else if ('B' == action) {
                    drawer.appendString("{}");

                } else if ('b' == action) {
                    if (!screen.isDrawn()) {
                        long v = readInt();
                        if (v == 0L) {
                            drawSmallLayout();
                        }else{
                            drawer.appendString("{}");
                        }
                    } else {
                        toggleView();
                    }

                } else {
                    drawer.appendString("{}");
                }

                return new ViewStateAdapter(drawer.getOutput());
            }
        }
    }

    /**
     * Writes an open block with false followed by endBlock, the same in every mode; processMessage
     * calls it when touchInput already reports drawn.
     */
    public final void toggleView() {
        int m = mode;
        switch (m) {
            case 0: {
                drawer.writeOpenBlock(false);

                drawer.endBlock();
                break;
            }
            case 1: {
                drawer.writeOpenBlock(false);

                drawer.endBlock();
                break;
            }
            default: {
                drawer.writeOpenBlock(false);

                drawer.endBlock();
                break;
            }
        }
    }

    /**
     * Writes a header, calls markDrawn on touchInput, adds the nodes and closes with endBlock.
     * Each node is created from the builder, given its fields, and then passed to emitBar.
     */
    public final void drawLayout() {
        ScreenBase screen = this.touchInput;
        int m = mode;
        switch (m) {
            case 0: {
                // Mode 0 values follow the header's first two arguments, 50 and 25: the far corner
                // node sits at offsets 49 and 24, one less than each, and is labelled "(49,24)",
                // opposite the "(0,0)" label.
                drawer.writeHeaderWith(50, 25, 15, false);


                screen.markDrawn();

                // The 50-character digit string sits at offset 25, half of the first header
                // argument.
                NotationNode node0 = drawer.newTextNode();
                node0.label = "12345678901234567890123456789012345678901234567890";
                node0.index = 9;
                node0.primaryOffset = 25.0;
                node0.secondaryOffset = 10.0;
                node0.emitBar();

                NotationNode node1 = drawer.newRectNode();
                node1.marked = 1;
                node1.index = 0;
                node1.rangeStart = 1.0;
                node1.rangeEnd = 1.0;
                node1.emitBar();

                NotationNode node3 = drawer.newTextNode();
                node3.label = "(0,0)";
                node3.exponent = 1;
                node3.degree = 1;
                node3.index = 0;
                node3.primaryOffset = 4.0;
                node3.secondaryOffset = 1.5;
                node3.exponent = -2;
                node3.emitBar();

                NotationNode node4 = drawer.newTextNode();
                node4.label = "50";
                node4.index = 9;
                node4.primaryOffset = 25.0;
                node4.secondaryOffset = 3.0;
                node4.emitBar();

                // Two line nodes sit at primary offsets 3 and 28, on either side of the "50" label
                // at 25.
                NotationNode node5 = ConstraintUtil.newLineNodeFrom(drawer);
                node5.index = 9;
                node5.primaryOffset = 3.0;
                node5.secondaryOffset = 3.0;
                node5.rangeStart = 19.0;
                node5.rangeEnd = 0.0;
                node5.emitBar();

                NotationNode node6 = ConstraintUtil.newLineNodeFrom(drawer);
                node6.index = 9;
                node6.primaryOffset = 28.0;
                node6.secondaryOffset = 3.0;
                node6.rangeStart = 18.0;
                node6.rangeEnd = 0.0;
                node6.emitBar();

                NotationNode node7 = drawer.newRectNode();
                node7.marked = 1;
                node7.index = 0;
                node7.rangeStart = 1.0;
                node7.rangeEnd = 1.0;
                node7.primaryOffset = 49.0;
                node7.secondaryOffset = 24.0;
                node7.emitBar();

                NotationNode node8 = drawer.newTextNode();
                node8.label = "(49,24)";
                node8.exponent = 1;
                node8.degree = 1;
                node8.index = 0;
                node8.primaryOffset = 44.5;
                node8.secondaryOffset = 23.0;
                node8.exponent = -2;
                node8.emitBar();

                NotationNode node9 = drawer.newTextNode();
                node9.label = "25";
                node9.index = 9;
                node9.primaryOffset = 48.0;
                node9.secondaryOffset = 13.0;
                node9.emitBar();

                // Two line nodes at primary offset 48 sit at secondary offsets 3 and 16, on either
                // side of the "25" label at 13.
                NotationNode node10 = ConstraintUtil.newLineNodeFrom(drawer);
                node10.index = 9;
                node10.primaryOffset = 48.0;
                node10.secondaryOffset = 3.0;
                node10.rangeStart = 0.0;
                node10.rangeEnd = 8.0;
                node10.emitBar();

                NotationNode node11 = ConstraintUtil.newLineNodeFrom(drawer);
                node11.index = 9;
                node11.primaryOffset = 48.0;
                node11.secondaryOffset = 16.0;
                node11.rangeStart = 0.0;
                node11.rangeEnd = 6.0;
                node11.emitBar();

                drawer.endBlock();
                break;
            }
            case 1: {
                // Mode 1 passes 100 and true to the header. The two rectangle nodes use 49/99 and
                // 48/98, which are one and two less than 50 and 100, at offsets 0.5 and 1.0.
                drawer.writeHeaderWith(50, 100, 15, true);


                screen.markDrawn();

                drawer.writeIntPair(0, 0);

                NotationNode node0 = drawer.newRectNode();
                node0.index = 12;
                node0.rangeStart = 49.0;
                node0.rangeEnd = 99.0;
                node0.primaryOffset = 0.5;
                node0.secondaryOffset = 0.5;
                node0.emitBar();

                NotationNode node1 = drawer.newRectNode();
                node1.index = 12;
                node1.rangeStart = 48.0;
                node1.rangeEnd = 98.0;
                node1.primaryOffset = 1.0;
                node1.secondaryOffset = 1.0;
                node1.emitBar();

                drawer.beginSeparator();

                drawer.endBlock();
                break;
            }
            // The header here is 50 by 50, so the same minus-one and minus-two rule gives 49/49
            // and 48/48.
            default: {
                drawer.writeHeaderWith(50, 50, 15, false);


                screen.markDrawn();

                drawer.writeIntPair(0, 0);

                NotationNode node0 = drawer.newRectNode();
                node0.index = 12;
                node0.rangeStart = 49.0;
                node0.rangeEnd = 49.0;
                node0.primaryOffset = 0.5;
                node0.secondaryOffset = 0.5;
                node0.emitBar();

                NotationNode node1 = drawer.newRectNode();
                node1.index = 12;
                node1.rangeStart = 48.0;
                node1.rangeEnd = 48.0;
                node1.primaryOffset = 1.0;
                node1.secondaryOffset = 1.0;
                node1.emitBar();

                drawer.beginSeparator();

                drawer.endBlock();
                break;
            }
        }
    }

    public final void drawSmallLayout() {
        ScreenBase screen = this.touchInput;
        int m = mode;
        switch (m) {
            case 0: {
                // Mode 0 repeats drawLayout's mode 0 but passes 75 instead of 25 to the header:
                // the corner becomes (49,74), the "75" label moves to offset 39, and the line
                // values 8, 16 and 6 become 33, 41 and 31.
                drawer.writeHeaderWith(50, 75, 15, false);


                screen.markDrawn();

                NotationNode node0 = drawer.newTextNode();
                node0.label = "12345678901234567890123456789012345678901234567890";
                node0.index = 9;
                node0.primaryOffset = 25.0;
                node0.secondaryOffset = 10.0;
                node0.emitBar();

                NotationNode node1 = drawer.newRectNode();
                node1.marked = 1;
                node1.index = 0;
                node1.rangeStart = 1.0;
                node1.rangeEnd = 1.0;
                node1.emitBar();

                NotationNode node3 = drawer.newTextNode();
                node3.label = "(0,0)";
                node3.exponent = 1;
                node3.degree = 1;
                node3.index = 0;
                node3.primaryOffset = 4.0;
                node3.secondaryOffset = 1.5;
                node3.exponent = -2;
                node3.emitBar();

                NotationNode node4 = drawer.newTextNode();
                node4.label = "50";
                node4.index = 9;
                node4.primaryOffset = 25.0;
                node4.secondaryOffset = 3.0;
                node4.emitBar();

                NotationNode node5 = ConstraintUtil.newLineNodeFrom(drawer);
                node5.index = 9;
                node5.primaryOffset = 3.0;
                node5.secondaryOffset = 3.0;
                node5.rangeStart = 19.0;
                node5.rangeEnd = 0.0;
                node5.emitBar();

                NotationNode node6 = ConstraintUtil.newLineNodeFrom(drawer);
                node6.index = 9;
                node6.primaryOffset = 28.0;
                node6.secondaryOffset = 3.0;
                node6.rangeStart = 18.0;
                node6.rangeEnd = 0.0;
                node6.emitBar();

                NotationNode node7 = drawer.newRectNode();
                node7.marked = 1;
                node7.index = 0;
                node7.rangeStart = 1.0;
                node7.rangeEnd = 1.0;
                node7.primaryOffset = 49.0;
                node7.secondaryOffset = 74.0;
                node7.emitBar();

                NotationNode node8 = drawer.newTextNode();
                node8.label = "(49,74)";
                node8.exponent = 1;
                node8.degree = 1;
                node8.index = 0;
                node8.primaryOffset = 44.5;
                node8.secondaryOffset = 73.0;
                node8.exponent = -2;
                node8.emitBar();

                NotationNode node9 = drawer.newTextNode();
                node9.label = "75";
                node9.index = 9;
                node9.primaryOffset = 48.0;
                node9.secondaryOffset = 39.0;
                node9.emitBar();

                NotationNode node10 = ConstraintUtil.newLineNodeFrom(drawer);
                node10.index = 9;
                node10.primaryOffset = 48.0;
                node10.secondaryOffset = 3.0;
                node10.rangeStart = 0.0;
                node10.rangeEnd = 33.0;
                node10.emitBar();

                NotationNode node11 = ConstraintUtil.newLineNodeFrom(drawer);
                node11.index = 9;
                node11.primaryOffset = 48.0;
                node11.secondaryOffset = 41.0;
                node11.rangeStart = 0.0;
                node11.rangeEnd = 31.0;
                node11.emitBar();

                drawer.endBlock();
                break;
            }
            // Modes other than 0 write only the header, the int pair and a separator, with no
            // nodes.
            case 1: {
                drawer.writeHeaderWith(50, 50, 15, false);


                screen.markDrawn();

                drawer.writeIntPair(0, 0);

                drawer.beginSeparator();

                drawer.endBlock();
                break;
            }
            default: {
                drawer.writeHeaderWith(50, 50, 15, false);


                screen.markDrawn();

                drawer.writeIntPair(0, 0);

                drawer.beginSeparator();

                drawer.endBlock();
                break;
            }
        }
    }

    /**
     * Appends the menu as fixed strings; markDrawn is called partway through, but it changes only
     * touchInput and not the text written.
     */
    public final void drawMenu() {
        ScreenBase screen = this.touchInput;
        int m = mode;
        switch (m) {
            case 0: {
                // Mode 0 adds a styled title and two items, one containing A and a and the other B
                // and b, matching the command letters that processMessage handles.
                drawer.appendString("{,<bg bl>~<+2><b>Drawing\nMenu Items");

                drawer.appendString("~`0");

                screen.markDrawn();

                drawer.appendString("|+A<bg s>~a");

                drawer.appendString("|+B<bg s>~b");

                drawer.appendString("}");
                break;
            }
            case 1: {
                drawer.appendString("{,");

                drawer.appendString("~`0");

                screen.markDrawn();

                // Mode 1 lists only item A, in line with processMessage in mode 1 having no 'b'
                // branch.
                drawer.appendString("|+A~a");

                drawer.appendString("}");
                break;
            }
            default: {
                drawer.appendString("{,");

                drawer.appendString("~`0");

                screen.markDrawn();

                drawer.appendString("|+A~a");

                drawer.appendString("|+B~b");

                drawer.appendString("}");
                break;
            }
        }
    }

    /**
     * Short reply sent for "." once touchInput reports drawn; every mode writes the same three
     * fragments and leaves touchInput unchanged.
     */
    public final void drawEmptyMenu() {
        int m = mode;
        switch (m) {
            case 0: {
                drawer.appendString("{;");

                drawer.appendString("|A");

                drawer.appendString("}");
                break;
            }
            case 1: {
                drawer.appendString("{;");

                drawer.appendString("|A");

                drawer.appendString("}");
                break;
            }
            default: {
                drawer.appendString("{;");

                drawer.appendString("|A");

                drawer.appendString("}");
                break;
            }
        }
    }
}
