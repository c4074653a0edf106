/*
 * Replies to parsed messages for a screen with one toggle display and a gain knob. processMessage
 * branches on the first command char: '.' sends the menu or the status block, 'S' answers a knob
 * touch with the status block, 'z' draws the display in full or only its changes, and 's' draws
 * the knob. 'A' reads the key char and leaves the reply empty.
 */
package app.board;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.GainSymbol;
import app.circuit.parts.ToggleDisplay;
import app.circuit.scene.NotationBuilder;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class SimpleLedScreen extends ScreenBase {
    /**
     * Reply under construction; reset to "" at the start of every processMessage call.
     */
    public String output;
    public final NotationBuilder commandFactory = NotationBuilder.instance;
    public final GainSymbol knob = new GainSymbol();
    public final ToggleDisplay led = new ToggleDisplay('a');
    /**
     * Final and true, so both the menu and the status block write S without the '-' suffix.
     */
    public final boolean ledOn = true;

    public SimpleLedScreen() {
        this.knob.offsetX = 30.0d;
        this.knob.offsetY = 2.0d;
        this.led.text = "Led";
        this.led.offsetX = 25.0d;
        this.led.offsetY = 10.0d;
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] bytes) {
        this.output = "";
        parseCommand(bytes);
        char charAt = this.command.charAt(0);
        if ('.' != charAt) {
            if ('S' == charAt) {
                char readKey = getKeyChar();
                // Knob touch: status block only; any other key gets an empty block.
                if (this.knob.symbol == readKey) {
                    GainSymbol.gainFor(this.touchX);
                    appendStatus();
                } else {
                    String result = NotationBuilder.writeOpenBlock(false);
                    this.output = result;
                    this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), result, "");
                    this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
                }
            } else if ('A' == charAt) {
                // Only consumes the key char; output stays "", so the adapter receives an empty
                // string.
                getKeyChar();
            } else if ('z' == charAt) {
                // First 'z' request: a 50 by 35 header with the display's render and detail
                // strings. A refresh sends only renderIfChanged inside an open block.
                if (!isRefresh()) {
                    this.output = NotationBuilder.writeHeaderWith(50, 35, 15, false);
                    this.output += this.led.render();
                    this.output += this.led.renderDetail();
                    this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
                } else {
                    this.output = NotationBuilder.writeOpenBlock(false);
                    this.output += this.led.renderIfChanged();
                    this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
                }
            } else if ('s' == charAt) {
                this.output = NotationBuilder.writeHeaderWith(50, 5, 15, false);
                this.output += this.knob.render();
                this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
            }
        } else if (!isRefresh()) {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
            // This menu lists S before A, the reverse of the order in LedControlScreen.
            if (this.ledOn) {
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+S~s");
            } else {
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+S-~s");
            }
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+A~z");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
        } else {
            appendStatus();
        }
        return new ViewStateAdapter(this.output);
    }

    /**
     * Appends rather than replaces, so it relies on output being "" as set at the start of
     * processMessage.
     */
    public final void appendStatus() {
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{;");
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|A");
        if (this.ledOn) {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|S");
        } else {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|S-");
        }
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
    }
}
