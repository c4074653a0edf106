/*
 * Turns incoming command bytes into markup strings wrapped in a ViewStateAdapter, with the
 * behaviour chosen by the kind given at construction. Kind 1 answers with a fixed sheet of nested
 * formatting rows, and kind 0 answers a '.' command with a two-line blank label. The remaining
 * branch drives a StatusLabel held in state through '.', 'A' and 'z' commands. Each call runs
 * parseCommand on the bytes before building text, and closeBlock, shared by the 'A' and 'z' paths,
 * keeps the label's last emitted position in step.
 */
package app.board;

import app.bluetooth.ViewStateAdapter;

import app.bluetooth.ConstraintUtil;
import app.circuit.parts.StatusLabel;
import app.circuit.scene.NotationBuilder;
import app.screen.ScreenBase;

public final class LabelRenderer extends ScreenBase {

    public final int kind;
    public final Object style;
    public final Object state;
    public String text;

    /**
     * kind decides which style and state objects are built: kind 1 gets plain strings, kind 2 a
     * shared NotationBuilder and a StatusLabel with preset text, and any other kind gets strings
     * plus an empty text.
     */
    public LabelRenderer(int kind) {
        this.kind = kind;
        if (kind == 1) {
            this.style = "Z";
            this.state = "<bg0e0e18>";
        } else if (kind == 2) {
            this.style = NotationBuilder.instance;
            StatusLabel status = new StatusLabel('a');
            status.text = "D15";
            this.state = status;
        } else {
            this.text = "";
            this.style = "<bg bl>";
            this.state = "<bg 000040>";
        }
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] data) {
        // Kind 1 ignores the parsed command, because text is overwritten with the same rows,
        // numbered 17 down to 0 and each prefixed by the style string.
        if (kind == 1) {
            text = "{}";
            parseCommand(data);
            text = "{" + ".|" + ((String) this.style) + "17~<g><-2>Green-2<b><-2><y>B-2yellow<a></-2>zeroAquaC2</b>Green"
                    + "|" + ((String) this.style) + "16~<g><-4>Green-4<i><+4><y>It+4yellow<a><+3>aqua+3</i>Green"
                    + "|" + ((String) this.style) + "15~<g>Green<+4><i><y>+4Ityellow<+4><a>+4aqua</+4></+4>Green"
                    + "|" + ((String) this.style) + "14~White<b><+4><y>Bold+4yellow<a><+3><i>aqua+3Italics</b>White"
                    + "|" + ((String) this.style) + "13~+0<i>italic<b>andBold</b>stillItalic"
                    + "|" + ((String) this.style) + "12~+0<+3>+3<+6>+6more</+6>still+3"
                    + "|" + ((String) this.style) + "11~+0<+3>+3<+3>+3again</+3>still+3"
                    + "|" + ((String) this.style) + "10~Normal<u>Underline<u>Underline</u>StillUnderline"
                    + "|" + ((String) this.style) + "9~Normal<b>Bold<b>Bold</b>StillBold"
                    + "|" + ((String) this.style) + "8~Normal<i>Italic<i>Italic</i>StillItalic"
                    + "|" + ((String) this.style) + "7~Normal<y>Yellow<y>Yellow</y>StillYellow"
                    + "|" + ((String) this.style) + "6~Normal<u>Underline"
                    + "|" + ((String) this.style) + "5~Normal<b>Bold"
                    + "|" + ((String) this.style) + "4~Normal<i>Italics"
                    + "|" + ((String) this.style) + "3~White<y>yellow</y>White"
                    + "|" + ((String) this.style) + "2~White<y>yellow"
                    + "|" + ((String) this.style) + "1~+0<+3>+3</+3>+0"
                    + "|" + ((String) this.style) + "0~+0<+3>+3"
                    + "}";
            return new ViewStateAdapter(text);
        } else if (kind != 0) {
            // Text starts empty, so a command other than '.', 'A' or 'z' returns an empty string.
            text = "";
            parseCommand(data);
            char command = this.command.charAt(0);
            if ('.' == command) {
                // Before drawing, '.' answers with a layout block declaring the A and z entries;
                // once drawn, it answers with a short block listing only A.
                if (!isDrawn()) {
                    text = text + "{,";
                    text = text + "~`0";
                    text = text + "|+A~z";
                    text = text + "}";
                } else {
                    text = text + "{;";
                    text = text + "|A";
                    text = text + "}";
                }
            } else if ('A' == command) {
                char glyph = getKeyChar();
                StatusLabel status = (StatusLabel) this.state;
                // toggles the flag when the glyph matches
                if (status.glyph == glyph) {
                    // flag goes from 0 to 1, and any other value goes to 0.
                    int nextFlag = status.flag == 0 ? 1 : 0;
                    if (nextFlag < 0 || nextFlag > 1) {
                        nextFlag = 0;
                    }
                    status.flag = nextFlag;
                }
                // closeBlock also runs when the glyph did not match, so the caller still gets a
                // closed block.
                closeBlock();
            } else if ('z' == command) {
                if (!isDrawn()) {
                    // On the first 'z', the text holds the header, a formatted number, the label's
                    // offsets, scale and rendering, then axis and state sections, with the last
                    // section closed by '}'.
                    text = NotationBuilder.writeHeaderWith(50, 30, 26, false);
                    StringBuilder builder = new StringBuilder().append(text);
                    text = ConstraintUtil.appendFormattedDouble(25, 15, 3.0, builder);
                    String head = text;
                    StatusLabel status = (StatusLabel) this.state;
                    String values = "" + NotationBuilder.writeTriple(status.offsetX, status.offsetY, status.scale) + status.render();
                    // reset runs only after the triple and render strings are already held in
                    // values.
                    NotationBuilder.reset();
                    text = head + (values + "|z");

                    text = ConstraintUtil.appendAxisState(
                            ((NotationBuilder) this.style),
                            new StringBuilder().append(text),
                            "|z");

                    text = ConstraintUtil.appendStateWith(
                            ((NotationBuilder) this.style),
                            new StringBuilder().append(text),
                            "}");
                } else {
                    closeBlock();
                }
            }
            return new ViewStateAdapter(text);
        } else {
            text = "{}";
            parseCommand(data);
            // The whole command is compared here, so only exactly "." yields the blank label, and
            // anything else keeps "{}".
            if (".".equals(this.command)) {
                text = "{"
                        + ",~Blank Label\ntwo lines high|!A<bg " + "r" + ">~\u0080\n\u0080"
                        + "}";
            }
            return new ViewStateAdapter(text);
        }
    }

    /**
     * A segment is added only if the label changed since the last call, meaning unless xPos is 0
     * and flag equals yPos. Then xPos is cleared and yPos takes flag. For example, with flag 1 and
     * yPos 0, the first call emits a segment and an identical second call emits none.
     */
    public final void closeBlock() {
        text = NotationBuilder.writeOpenBlock(false);
        StatusLabel status = (StatusLabel) this.state;
        String seg = ((status.xPos == 0) && (status.flag == status.yPos)) ? "" : status.buildSegment();
        status.xPos = 0;
        status.yPos = status.flag;
        text = text + seg;
        text = ConstraintUtil.appendStateWith(((NotationBuilder) style), new StringBuilder().append(text), "}");
    }
}
