/*
 * Handles commands for a drawing with one toggle indicator and two state displays that are kept at
 * one shared on/off value. processMessage resets response, parses the bytes and dispatches on the
 * first character of command. '.' builds an init or short reply, and 'A' flips toggleState and
 * pushes it into all three parts. 'z' draws the full layout or, on a refresh, sends only the
 * changed state through buildStatus. Every reply is built up in the shared response field and
 * returned wrapped in a ViewStateAdapter.
 */
package app.board;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.CharGlyph;
import app.circuit.parts.ToggleDisplay;
import app.circuit.scene.NotationBuilder;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

/**
 * Presenter for the Led mode drawing.<br>
 * <i>Includes:</i><br>
 * Led toggle indicator and two Led state displays.    <pre>
 * <b>Currently supported events:</b>
 *
 *   (.)INIT
 *   (A)LED TOGGLE
 *   (z)DRAW EVENT
 * </pre>
 */
public final class LedModeHandler extends ScreenBase {
    public NotationBuilder formatter;
    public CharGlyph pwmOutput, ledOutput; // Led state displays toggled together with the indicator
    public ToggleDisplay indicator; // part that indicates the Led state
    /**
     * After an 'A' command this is only ever 0 or 1, because the flip maps 0 to 1 and any other
     * value to 0.
     */
    public int toggleState; // when a toggle changes value this gets adjusted
    public String response; // data to send to the client

    @Override
    public final ViewStateAdapter processMessage(byte[] commandBytes) {
        char targetSymbol;

        // Cleared first because appendInitMessage and appendShortMessage append to response rather
        // than replace it. Codes other than '.', 'A' and 'z' return it just as reset here.
        response = "";
        parseCommand(commandBytes);
        // command must be non-empty after parseCommand, since charAt(0) is read without a check.
        char commandCode = command.charAt(0);

        if ('.' == commandCode) { //  INIT EVENT:
            if (!isRefresh()) appendInitMessage();
            else appendShortMessage();

        } else if ('A' == commandCode) { // Led toggle command
            targetSymbol = getKeyChar();
            // A key matching any of the three parts flips the shared state, for example from 0 to
            // 1. A key matching none leaves the state as it was, but the parts are still re-set
            // below and a status reply is still built.
            if (pwmOutput.getSymbol() == targetSymbol) {
                toggleState = (toggleState == 0) ? 1 : 0;
            } else if (indicator.symbol == targetSymbol) {
                toggleState = (toggleState == 0) ? 1 : 0;
            } else if (ledOutput.getSymbol() == targetSymbol) {
                toggleState = (toggleState == 0) ? 1 : 0;
            }

            // The assignment inside the call sets pwmOutput.flag and passes the same value to the
            // indicator, so all three parts end up holding toggleState.
            indicator.setValue(pwmOutput.flag = toggleState);
            ledOutput.flag = toggleState;

            buildStatus();

        } else if ('z' == commandCode) {   //  DRAW EVENT:
            if (!isRefresh()) {
                // The header call replaces response outright. Each following ConstraintUtil call
                // returns a new String built in a fresh StringBuilder, so its result must be
                // assigned back or that step is lost.
                response = formatter.writeHeaderWith(50, 30, 15, false);

                // draw label
                response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 25, 3);
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
                // draw indicator
                response = ConstraintUtil.appendStringAndValue(new StringBuilder(), response, 10, 15);
                // Part renderings are appended directly, between the positioning call and the "|z"
                // piece that follows every part.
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

                // The closing "}" goes last, after all three parts.
                response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");
            } else {
                // A refreshed draw sends only the state through buildStatus instead of redrawing
                // the layout.
                buildStatus();
            }

        }

        return new ViewStateAdapter(response);
    }

    public final void buildStatus() {
        // Starts a fresh reply from writeOpenBlock, discarding anything already in response. It
        // then appends the indicator's changed rendering and both displays' suffixes. Used after a
        // toggle and for a refreshed draw.
        response = formatter.writeOpenBlock(false);
        response += indicator.renderIfChanged();
        response += pwmOutput.renderSuffix();
        response += ledOutput.renderSuffix();
        response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");

    }

    /**
     * Builds the first-time init reply; the 'A' and 'z' in "|+A~z" are the command codes
     * processMessage handles.
     */
    private void appendInitMessage() {
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{,");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "~`0");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|+A~z");

        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
    }

    /**
     * Shorter reply used when the init event is a refresh; it names only the 'A' code.
     */
    private void appendShortMessage() {
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{;");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|A");
        response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
    }
}
