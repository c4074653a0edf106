/*
 * Serves one of three widget screens chosen by the constructor's mode. Mode 1 drives a
 * ToggleDisplay, mode 2 drives a ModeDiagram built around a StatusLabel, and mode 0 or any other
 * value builds a CharGlyph. processMessage parses the command and dispatches on mode and on the
 * command's first character to one of four actions: writeSetup, writeResume, a key-driven state
 * change followed by refresh, or drawFull. Each action writes the shared text field, which
 * processMessage clears first and finally wraps in a ViewStateAdapter. The widgets keep their
 * flags between messages, so in mode 2 refresh reports only changes since the previous refresh.
 */
package app.board;

import app.fragment.FragmentUtils;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.CharGlyph;
import app.circuit.parts.GlyphStyle;
import app.circuit.parts.ModeDiagram;
import app.circuit.parts.StatusLabel;
import app.circuit.parts.ToggleDisplay;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.RectNode;
import app.screen.ScreenBase;

public final class ModeFaceRenderer extends ScreenBase {

    public final NotationBuilder palette;

    /**
     * Fixed at construction; every method switches on it, and the widget casts in each branch rely
     * on the constructor having built the matching widget type.
     */
    public final int mode;

    public String text;

    /**
     * Either the string "w" or, in mode 2, the StatusLabel passed to the ModeDiagram constructor.
     */
    public final Object source;
    /**
     * The widget that key presses change and that refresh and drawFull render; its concrete type
     * depends on mode.
     */
    public final GlyphStyle counter;

    /**
     * Assigns source and counter once per mode. Mode 2 sets the status label's text to "D15" and
     * marks the diagram inverted, which later raises its mode limit to 3.
     */
    public ModeFaceRenderer(final int initialMode) {
        palette = NotationBuilder.instance;

        mode = initialMode;

        switch (mode) {
            case 1:
                source = "w";
                counter = new ToggleDisplay('a');

                counter.text = "Label";
                break;
            case 2:
                source = new StatusLabel('z');
                counter = new ModeDiagram('a', (StatusLabel) source);

                ((StatusLabel) source).text = "D15";
                ((ModeDiagram) counter).inverted = true;
                break;
            case 0:
            default:
                source = "w";
                counter = new CharGlyph('a', 3);

                counter.text = "Led";
        }
    }


    @Override
    public final ViewStateAdapter processMessage(final byte[] input) {
        text = "";

        parseCommand(input);

        // command is read after parseCommand fills it, and only its first character is used, so
        // any command starting with 'A' takes the key branch.
        final char commands = command.charAt(0);

        switch (mode) {
            case 1:
                if ('.' == commands) {
                    if (!isRefresh()) {
                        writeSetup();
                    } else {
                        writeResume();
                    }
                } else if ('A' == commands) {
                    // The pressed key toggles the display only when it equals the display's
                    // symbol; any other key just re-renders.
                    final char ch = getKeyChar();

                    final char expected = ((ToggleDisplay) counter).symbol;

                    if (expected == ch) {
                        final ToggleDisplay counter = (ToggleDisplay) this.counter;
                        // setValue gets 1 when flag is 0 and 0 otherwise, so the display flips
                        // between two states.
                        counter.setValue(counter.flag != 0 ? 0 : 1);
                    }

                    refresh();
                } else if ('z' == commands) {
                    if (!isRefresh()) {
                        drawFull();
                    } else {
                        refresh();
                    }
                }
                break;
            // The default label sits before case 0, so mode 2 and any value other than 0 or 1 come
            // here; the casts below expect the ModeDiagram built for mode 2.
            default:
                if ('.' == commands) {
                    if (!isRefresh()) {
                        writeSetup();
                    } else {
                        writeResume();
                    }
                } else if ('A' == commands) {
                    final char ch = getKeyChar();

                    // A key matching the diagram's channel advances its mode; any other key is
                    // then compared with the inner label's glyph.
                    final char expected = ((ModeDiagram) counter).channel;

                    if (expected == ch) {
                        final ModeDiagram counter = (ModeDiagram) this.counter;

                        int idx = counter.flag + 1;

                        // inverted allows modes 0 to 3, otherwise 0 to 2. In mode 2 inverted is
                        // set, so flag 1 becomes 2, while flag 3 gives idx 4, which exceeds 3 and
                        // wraps to 0.
                        final int max = counter.inverted ? 3 : 2;

                        // past the last mode wraps back to 0
                        counter.flag = idx >= -1 ? (idx <= max ? idx : 0) : -1;
                    } else {
                        // The inner label is reached through the diagram's inner field, not
                        // through source.
                        final StatusLabel counter = ((ModeDiagram) this.counter).inner;

                        final char expected2 = counter.glyph;

                        if (expected2 == ch) {
                            int idx = counter.flag;

                            int nxt = (idx == 0 ? 1 : 0);

                            // The inner flag alternates: 0 becomes 1, any other value becomes 0,
                            // and the range check keeps the result within 0 to 1.
                            nxt = nxt >= 0 ? (nxt <= 1 ? nxt : 0) : 0;

                            counter.flag = nxt;
                        }
                    }

                    refresh();
                } else if ('z' == commands) {
                    if (!isRefresh()) {
                        drawFull();
                    } else {
                        refresh();
                    }
                }
                break;
            case 0:
                if ('.' == commands) {
                    if (!isRefresh()) {
                        writeSetup();
                    } else {
                        writeResume();
                    }
                } else if ('A' == commands) {
                    final char ch = getKeyChar();

                    final char expected = ((CharGlyph) counter).getSymbol();

                    if (expected == ch) {
                        final CharGlyph counter = (CharGlyph) this.counter;
                        // Toggles the glyph's flag: 0 becomes 1, and any nonzero value becomes 0.
                        counter.flag = counter.flag != 0 ? 0 : 1;
                    }

                    refresh();
                } else if ('z' == commands) {
                    if (!isRefresh()) {
                        drawFull();
                    } else {
                        refresh();
                    }
                }
                break;
        }

        // Commands other than '.', 'A' and 'z' leave text empty, so the adapter receives an empty
        // string.
        return new ViewStateAdapter(text);
    }


    /**
     * Writes an incremental update between an open block and a closing brace, using a widget
     * render that depends on mode.
     */
    public final void refresh() {
        switch (mode) {
            case 1:
                palette.getClass();

                text = NotationBuilder.writeOpenBlock(false);

                // Mode 1 sends only the display's body render, while drawFull sends its full
                // render.
                text = text + ((ToggleDisplay) counter).renderBody();

                text = ConstraintUtil.appendStateWith(palette, new StringBuilder().append(text), "}");
                break;
            default:
                palette.getClass();

                text = NotationBuilder.writeOpenBlock(false);

                String modeStr = "";

                final ModeDiagram counter2 = (ModeDiagram) this.counter;

                // only emit the mode label when it changed since the last refresh
                if (counter2.flag != counter2.mode) {
                    modeStr = counter2.modeLabel();
                }

                // Recording the emitted mode makes later refreshes skip the label until a key
                // press changes flag again.
                counter2.mode = counter2.flag;

                StringBuilder sb2 = new StringBuilder().append(text);

                sb2.append(modeStr);

                text = sb2.toString();

                sb2 = new StringBuilder().append(text);

                String gStr;

                final StatusLabel inner = ((ModeDiagram) counter).inner;

                // The inner label's segment is emitted when xPos is nonzero or its flag differs
                // from the recorded yPos. Resetting xPos to 0 and yPos to flag afterwards means an
                // unchanged label adds nothing on the next refresh.
                if (inner.xPos != 0 || inner.flag != inner.yPos) {
                    gStr = inner.buildSegment();
                } else {
                    gStr = "";
                }

                inner.xPos = 0;
                inner.yPos = inner.flag;

                sb2.append(gStr);

                text = sb2.toString();

                text = ConstraintUtil.appendStateWith(palette, new StringBuilder().append(text), "}");
                break;
            case 0:
                palette.getClass();
                text = NotationBuilder.writeOpenBlock(false);
                // Mode 0 sends the glyph's suffix render rather than its full render.
                text = text + ((CharGlyph) counter).renderSuffix();
                text = ConstraintUtil.appendStateWith(palette, new StringBuilder().append(text), "}");
                break;
        }
    }


    /**
     * Builds the full drawing into text: a header, a positioning step, the widget's full render,
     * then the '|z' tail and a closing brace.
     */
    public final void drawFull() {
        switch(mode) {
            case 1:
                palette.getClass();

                text = NotationBuilder.writeHeaderWith(50, 30, 15, false);

                palette.getClass();

                text = ConstraintUtil.appendFormattedDouble(25, 12, 1.5, new StringBuilder().append(text));

                text = text + ((ToggleDisplay) counter).render();

                text = ConstraintUtil.appendAxisState(palette, new StringBuilder().append(text), "|" + 'z');

                text = ConstraintUtil.appendStateWith(palette, new StringBuilder().append(text), "}");
                break;
            default:
                palette.getClass();

                // This branch uses the two-argument header and adds a frame rectangle spanning
                // -10.0 to 10.0 before the diagram render.
                text = NotationBuilder.writeHeader(29, 30);

                palette.getClass();

                text = ConstraintUtil.appendFormattedDouble(9, 15, 3.0, new StringBuilder().append(text));

                palette.getClass();

                RectNode rect = NotationBuilder.newRectNode();

                rect.rangeStart = -10.0;
                rect.rangeEnd = 10.0;
                rect.uppercase = 1;
                rect.primaryOffset = 1.0;
                rect.secondaryOffset = -5.0;
                rect.index = 26;

                text = ConstraintUtil.appendRectNode(rect, new StringBuilder().append(text));

                text = text + ((ModeDiagram) counter).render();

                text = ConstraintUtil.appendAxisState(palette, new StringBuilder().append(text), "|" + 'z');

                text = ConstraintUtil.appendStateWith(palette, new StringBuilder().append(text), "}");
                break;
            case 0:
                palette.getClass();

                text = NotationBuilder.writeHeaderWith(50, 30, 15, false);

                text = ConstraintUtil.appendAxisValue(palette, 25, 15, new StringBuilder().append(text));

                text = text + ((CharGlyph) counter).render();

                text = ConstraintUtil.appendAxisState(palette, new StringBuilder().append(text), "|" + 'z');

                text = ConstraintUtil.appendStateWith(palette, new StringBuilder().append(text), "}");
                break;
        }
    }

    /**
     * Appends the setup reply to text; every mode produces the same four pieces, so after
     * processMessage clears text the reply is '{,~`0|+A~z}'.
     */
    public final void writeSetup() {
        switch (mode) {
            case 1:
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "{,");
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "~`0");
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "|" + '+' + 'A' + '~' + 'z');
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "}");
                break;
            default:
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "{,");
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "~`0");
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "|" + '+' + 'A' + '~' + 'z');
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "}");
                break;
            case 0:
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "{,");
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "~`0");
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "|" + '+' + 'A' + '~' + 'z');
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "}");
                break;
        }
    }


    /**
     * Appends '{;', '|A' and '}' to text, giving '{;|A}' for every mode once processMessage has
     * cleared it.
     */
    public final void writeResume() {
        switch (mode) {
            case 1:
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "{;");
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "|" + 'A');
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "}");
                break;
            default:
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "{;");
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "|" + 'A');
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "}");
                break;
            case 0:
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "{;");
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "|" + 'A');
                text = FragmentUtils.appendTwoStrings(new StringBuilder(), text, "}");
                break;
        }
    }
}
