package app.board;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.CharGlyph;
import app.circuit.parts.LabelledGauge;
import app.circuit.parts.Scale;
import app.circuit.parts.ToggleDisplay;
import app.circuit.scene.NotationBuilder;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

/**
 * Presenter for the "Led Status" drawing.<br>
 * <br>
 * Includes: Led toggle indicator, two Led state displays, a scale and a gauge that follows it.
 * <pre>
 * <b>Event handling</b>
 *
 * 1. (.)INIT - client initialization event, or opening a new Popup
 * 2. (A)LED TOGGLE - one of the Led parts is pressed (toggles all three)
 * 3. (B)SCALE - the scale is changed (the gauge follows it)
 * 4. (z)DRAW EVENT - draws the Led parts
 * 5. (y)DRAW EVENT - draws the scale and the gauge
 * </pre>
 */
public final class LedStatusHandler extends ScreenBase {

    public final NotationBuilder formatter;
    public final CharGlyph pwmOutput, ledOutput; // Led state displays toggled together with the indicator
    public final ToggleDisplay indicator; // part that indicates the Led state
    public final Scale pwmState; // gauge that follows the scale
    /**
     * Uses symbol 'a' like the indicator. The two are told apart only by command code, 'B' for
     * this scale and 'A' for the Led parts.
     */
    public final LabelledGauge ledText;
    /**
     * Only ever 0 or 1 as set in this class, and the indicator and both displays copy it after
     * each 'A' command.
     */
    public int toggleState = 0; // ... when a toggle changes value this gets adjusted

    public String response; // data to send to the client

    public LedStatusHandler() {
        formatter = NotationBuilder.instance;
        indicator = new ToggleDisplay('a');
        pwmOutput = new CharGlyph('b', 3);
        ledOutput = new CharGlyph('c', 2);

        indicator.text = "Led";
        pwmOutput.text = "Led";
        ledOutput.text = "Led";

        ledText = new LabelledGauge('a', 0);
        pwmState = new Scale(0);

        indicator.setValue(0); // Led is off initially
        // toggleState is already 0 here, since field initializers run before the constructor body.
        pwmOutput.flag = toggleState;
        ledOutput.flag = toggleState;
        ledText.text = "PWM ";
        pwmState.text = "Led\n";
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] commandBytes) {
        char targetSymbol;
        response = "";
        parseCommand(commandBytes);
        char commandCode = command.charAt(0);

        if ('.' == commandCode) { //  INIT EVENT:
            if (!isRefresh()) appendInitMessage();
            else appendShortMessage();

        } else if ('A' == commandCode) { // LED STATUS COMMAND
            // Any of the three Led parts flips the state once. An unmatched symbol leaves the
            // state alone but still resends the report.
            targetSymbol = getKeyChar();
            if (pwmOutput.getSymbol() == targetSymbol) {
                toggleState = (toggleState == 0) ? 1 : 0;
            } else if (indicator.symbol == targetSymbol) {
                toggleState = (toggleState == 0) ? 1 : 0;
            } else if (ledOutput.getSymbol() == targetSymbol) {
                toggleState = (toggleState == 0) ? 1 : 0;
            }

            // The assignment's value, toggleState, goes to both the display and the indicator.
            indicator.setValue(pwmOutput.flag = toggleState);
            ledOutput.flag = toggleState;
            buildReport();
        } else if ('B' == commandCode) { // LED SCALE COMMAND
            targetSymbol = getKeyChar();
            if (ledText.getSymbol() == targetSymbol) {
                ledText.setLevel(touchX);
                // the gauge follows the scale
                pwmState.setLevel(
                        ledText.getLevel());
            }
            buildStatus();

        } else if ('y' == commandCode) { // DRAW SCALE AND GAUGE
            // Same layout numbers as the Led+PWM drawing in LedPwmHandler: header 50, 35, 15,
            // label at 25, 3, gauge at 25, 12 with scale 1.0, and scale at 9, 25.
            if (!isRefresh()) {

                response = formatter.writeHeaderWith(50, 35, 15, false);
                // draw label
                response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 25, 3);
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
                // draw gauge
                response = ConstraintUtil.appendFormattedDouble(25, 12, 1.0, new StringBuilder().append(response));
                response += pwmState.render();
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
                // draw scale
                response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 9, 25);
                response += ledText.render();
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
                response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");
            } else {
                buildStatus();
            }
        } else if ('z' == commandCode) {   //  DRAW EVENT:
            if (!isRefresh()) {
                response = formatter.writeHeaderWith(50, 20, 15, false);
                response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 0, -5);
                response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 25, 3);
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
                // draw indicator
                response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 10, 15);
                response += indicator.render();
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
                // draw PWM state display
                response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 25, 15);
                response += pwmOutput.render();
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
                // draw Led state display
                response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 40, 15);
                response += ledOutput.render();
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");

                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
                response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");
            } else {
                buildReport();
            }
        }

        return new ViewStateAdapter(response);
    }

    /**
     * Changing state of the scale and gauge, sent for 'B' and for a refreshed 'y'.
     */
    public final void buildStatus() {
        response = formatter.writeOpenBlock(false);
        response += pwmState.buildTicks(); // updated gauge
        response += ledText.renderIfChanged(); // updated LabelledGauge

        response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");

    }

    /**
     * Changing state of the three Led parts, sent for 'A' and for a refreshed 'z'.
     */
    public final void buildReport() {
        response = formatter.writeOpenBlock(false);
        response += indicator.renderIfChanged();
        response += pwmOutput.renderSuffix();
        response += ledOutput.renderSuffix();

        response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");

    }

    private void appendInitMessage() {
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{,");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "~`0");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|+A~z");
        // Each entry pairs a command with its draw event: 'A' with 'z' and 'B' with 'y'.
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|+B~y");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
    }

    private void appendShortMessage() {
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{;");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|A");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|B");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
    }
}
