/*
 * Serves one of three drawings chosen by the variant passed to the constructor: a PWM gauge
 * driving a Led scale, a toggle driving a Led scale, or a PWM label with a help marker. The
 * constructor picks concrete part types for pwmChannel and ledChannel, and every later method
 * switches on variant and casts those fields back to the types built for that case. processMessage
 * parses the command, dispatches on its first character and calls buildLevels, buildStatus,
 * appendInitMessage or appendShortMessage, which all write the shared response field. Any variant
 * value other than 0, 1 or 2 behaves as LED_PWM throughout.
 */
package app.board;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.GlyphStyle;
import app.circuit.parts.LabelledGauge;
import app.circuit.parts.MarkerLabel;
import app.circuit.parts.PwmLabel;
import app.circuit.parts.Scale;
import app.circuit.parts.ToggleIndicator;
import app.circuit.scene.NotationBuilder;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

/**
 * Presenter for three variants of the Led drawing: Led+PWM, Led, and PWM.
 */
public final class LedPwmHandler extends ScreenBase {
    public final NotationBuilder formatter;

    // the part that follows the controlled one, and the controlled part
    public final GlyphStyle ledChannel, pwmChannel;
    /**
     * appendInitMessage and appendShortMessage append to this field, while the other builders
     * replace it.
     */
    public String response;

    static final int LED_PWM = 0; // Led - PWM
    static final int LED_ONLY = 1; // Led only
    static final int PWM_ONLY = 2; // PWM only
    /**
     * Final, so the part types chosen in the constructor stay valid for the casts in every later
     * switch.
     */
    public final int variant;

    public LedPwmHandler(int variant) {
        this.variant = variant;
        // Taken from the static NotationBuilder.instance field, so every handler reading it uses
        // whatever object that field holds.
        formatter = NotationBuilder.instance;

        // Both channels are final, so every branch, including default, must assign each of them
        // exactly once. The concrete types chosen here are the ones the later casts expect.
        // Changing one means changing the matching casts in processMessage, buildStatus and
        // buildLevels, or they throw ClassCastException.
        switch (variant) {
            case LED_PWM:
                pwmChannel = new LabelledGauge('a', 0);
                ledChannel = new Scale(0);
                ((LabelledGauge) pwmChannel).text = "PWM ";
                ledChannel.text = "Led\n";
                break;
            case LED_ONLY:
                // In this variant pwmChannel is a toggle rather than a gauge, and its flag later
                // drives the scale.
                pwmChannel = new ToggleIndicator(0);
                ledChannel = new Scale(0);
                ((ToggleIndicator) pwmChannel).text = "Led\n";
                ledChannel.text = "PWM\n";
                break;
            case PWM_ONLY:
                // The PwmLabel is built before its kind is read below, so kind is whatever the
                // PwmLabel constructor leaves it.
                pwmChannel = new PwmLabel(0);
                ledChannel = new MarkerLabel('h');
                PwmLabel pwmLabel = (PwmLabel) pwmChannel;
                // The starting level of 128 goes to value for kind 1 and to level
                // otherwise. The 'A' command splits the same way, so keep the two switches in
                // step.
                switch (pwmLabel.kind) {
                    case 1:
                        pwmLabel.value = 128;
                        break;
                    default:
                        pwmLabel.level = 128;
                        break;
                }
                ((MarkerLabel) ledChannel).text = "Popup help\nshown here";
                ((MarkerLabel) ledChannel).markerWidth = 20;
                ((MarkerLabel) ledChannel).markerHeight = 6;
                break;
            // Duplicates LED_PWM so the final fields are set for an unexpected variant, matching
            // the default grouping in the other switches.
            default: // any other value builds the Led+PWM parts
                pwmChannel = new LabelledGauge('a', 0);
                ledChannel = new Scale(0);
                ((LabelledGauge) pwmChannel).text = "PWM ";
                ledChannel.text = "Led\n";
                break;

        }

    }

    @Override
    public final ViewStateAdapter processMessage(byte[] commandBytes) {
        // Cleared first because appendInitMessage and appendShortMessage append to response rather
        // than replace it.
        response = "";
        parseCommand(commandBytes);
        // command must be non-empty after parseCommand, since charAt(0) is read without a check.
        char commandCode = command.charAt(0);

        switch (variant) {
            case LED_PWM:
            default: // the constructor builds the Led+PWM parts for any other value
                if ('.' == commandCode) { //  INIT EVENT:
                    if (!isRefresh()) appendInitMessage();
                    else appendShortMessage();

                } else if ('A' == commandCode) { // CHANNEL CONTROL
                    char targetSymbol = getKeyChar();
                    // Only the gauge's own symbol changes anything. setLevel gets touchX, then the
                    // scale is set from getLevel() rather than touchX, so it copies whatever level
                    // the gauge stored. A key that doesn't match still sends a status reply.
                    if (((LabelledGauge) pwmChannel).getSymbol() == targetSymbol) {
                        ((LabelledGauge) pwmChannel).setLevel(touchX);

                        // the Led gauge follows the PWM scale
                        ((Scale) ledChannel).setLevel(((LabelledGauge) pwmChannel).getLevel());
                    }

                    buildStatus();

                } else if ('z' == commandCode) {   //  DRAW EVENT:
                    // A first draw builds the full layout; a refresh sends only the state through
                    // buildStatus.
                    if (!isRefresh()) buildLevels();
                    else buildStatus();
                }

                break;

            case LED_ONLY:
                if ('.' == commandCode) { //  INIT EVENT:
                    if (!isRefresh()) appendInitMessage();
                    else appendShortMessage();

                } else if ('A' == commandCode) { // CHANNEL CONTROL
                    char targetSymbol = getKeyChar();
                    // The flag is the negated touchY and the scale level copies it. For example,
                    // touchY 1 gives flag -1 and scale level -1, and touchY 0 gives 0 for both.
                    if (((ToggleIndicator) pwmChannel).symbol == targetSymbol) {
                        ((ToggleIndicator) pwmChannel).flag = -touchY;


                        // the Led gauge follows the toggle state
                        ((Scale) ledChannel).setLevel(
                                ((ToggleIndicator) pwmChannel).flag);
                    }

                    buildStatus();

                } else if ('z' == commandCode) {   //  DRAW EVENT:
                    if (!isRefresh()) buildLevels();
                    else buildStatus();
                }


                break;

            case PWM_ONLY:
                if ('.' == commandCode) { //  INIT EVENT:
                    if (!isRefresh()) appendInitMessage();
                    else appendShortMessage();

                } else if ('A' == commandCode) { // CHANNEL CONTROL
                    char targetSymbol = getKeyChar();
                    // The cast holds because the constructor built a PwmLabel for this variant.
                    PwmLabel pwmLabel = (PwmLabel) pwmChannel;
                    if (pwmLabel.symbol == targetSymbol) {
                        // Same kind split as in the constructor: kind 1 keeps its level in
                        // value.
                        switch (pwmLabel.kind) {
                            // Example: with kind 1 and touchX 200, value becomes 200 and level is
                            // left untouched.
                            case 1:
                                pwmLabel.value = touchX;
                                break;
                            default:
                                pwmLabel.level = touchX;
                                break;
                        }
                    }

                    // For this variant buildStatus sends only an open block and "}", so the new
                    // level is not rendered in this reply.
                    buildStatus();

                } else if ('z' == commandCode) {   //  DRAW EVENT:
                    if (!isRefresh()) buildLevels();
                    else buildStatus();
                } else if ('!' == commandCode) {   // special case, no return data needed
                } else { // unknown command
                    // Only this variant answers unknown codes with "{}". In LED_PWM and LED_ONLY
                    // an unrecognised code returns response as reset, and the '!' branch above
                    // does the same.
                    response = "{}";
                }
                break;

        }
        // Whatever response holds after the branch is wrapped and returned, one adapter per
        // message.
        return new ViewStateAdapter(response);
    }

    /**
     * Opens a new block, discarding earlier response text, and appends the changed state of the
     * variant's parts before closing with "}". Called after control commands and for refreshed
     * draws.
     */
    public final void buildStatus() {
        switch (variant) {
            case LED_PWM:
            default: // the constructor builds the Led+PWM parts for any other value
                response = formatter.writeOpenBlock(false);
                response += ((Scale) ledChannel).buildTicks(); // updated Led gauge
                response += ((LabelledGauge) pwmChannel).renderIfChanged(); // updated PWM scale
                // Here the closing piece goes through appendStateWith with the formatter, unlike
                // the plain append used for the init replies.
                response = ConstraintUtil.appendStateWith(formatter, new StringBuilder().append(response), "}");
                break;

            case LED_ONLY:
                response = formatter.writeOpenBlock(false);
                response += ((Scale) ledChannel).buildTicks(); // updated Led gauge
                // The toggle contributes its footer rendering rather than a changed-state
                // rendering.
                response += ((ToggleIndicator) pwmChannel).renderFooter();
                response = ConstraintUtil.appendStateWith(formatter, new StringBuilder().append(response), "}");

                break;

            case PWM_ONLY:
                response = formatter.writeOpenBlock(false);
                // the help marker has no changing state
                response = ConstraintUtil.appendStateWith(formatter, new StringBuilder().append(response), "}");
                break;
        }

    }

    /**
     * Builds the full drawing of the current variant.
     */
    public final void buildLevels() {
        // Each case starts from a header, which replaces response. It then places each part,
        // appends its rendering and a "|z" piece, and ends with "}".
        switch (variant) {
            case LED_PWM:
            default: // the constructor builds the Led+PWM parts for any other value
                // The header arguments differ per variant: 50, 35 here and 50, 50 for LED_ONLY,
                // while PWM_ONLY uses the two-argument writeHeader(50, 30).
                response = formatter.writeHeaderWith(50, 35, 15, false);

                // draw label
                response = ConstraintUtil.appendAxisValue(formatter, 25, 3, new StringBuilder().append(response));
                response = ConstraintUtil.appendAxisState(formatter, new StringBuilder().append(response), "|z");

                // draw Led gauge
                response = ConstraintUtil.appendFormattedDouble(25, 12, 1.0, new StringBuilder().append(response));
                // The scale is positioned with appendFormattedDouble, which also takes a double
                // (1.0 here, 1.5 for LED_ONLY). The parts placed with appendAxisValue get two
                // integers only.
                response += ((Scale) ledChannel).render();
                response = ConstraintUtil.appendAxisState(formatter, new StringBuilder().append(response), "|z");

                // draw PWM scale
                response = ConstraintUtil.appendAxisValue(formatter, 9, 25, new StringBuilder().append(response));
                response += ((LabelledGauge) pwmChannel).render();
                response = ConstraintUtil.appendAxisState(formatter, new StringBuilder().append(response), "|z");

                response = ConstraintUtil.appendStateWith(formatter, new StringBuilder().append(response), "}");

                break;

            case LED_ONLY:
                response = formatter.writeHeaderWith(50, 50, 15, false);

                // draw Led gauge
                response = ConstraintUtil.appendFormattedDouble(35, 25, 1.5, new StringBuilder().append(response));
                response += ((Scale) ledChannel).render();
                response = ConstraintUtil.appendAxisState(formatter, new StringBuilder().append(response), "|z");


                // draw toggle indicator
                response = ConstraintUtil.appendAxisValue(formatter, 15, 35, new StringBuilder().append(response));
                response += ((ToggleIndicator) pwmChannel).render();
                response = ConstraintUtil.appendAxisState(formatter, new StringBuilder().append(response), "|z");

                response = ConstraintUtil.appendStateWith(formatter, new StringBuilder().append(response), "}");

                break;

            case PWM_ONLY:
                // Only the help marker is drawn; pwmChannel's label is not rendered in this
                // drawing.
                response = formatter.writeHeader(50, 30);
                // draw help marker
                response = ConstraintUtil.appendAxisValue(formatter, 48, 28, new StringBuilder().append(response));
                response += ((MarkerLabel) ledChannel).render();
                response = ConstraintUtil.appendStateWith(formatter, new StringBuilder().append(response), "}");
                break;

        }

    }

    /**
     * All four branches append the same four pieces, so the init reply is identical for every
     * variant. The 'A' and 'z' in "|+A~z" match the control and draw codes processMessage handles.
     * Because it appends to response, a call from outside processMessage adds to whatever text is
     * already there.
     */
    public final void appendInitMessage() {
        switch (variant) {
            case LED_PWM:
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{,");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "~`0");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|+A~z");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
                break;

            case LED_ONLY:
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{,");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "~`0");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|+A~z");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
                break;

            case PWM_ONLY:
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{,");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "~`0");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|+A~z");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
                break;

            // Reached only for variant values other than 0, 1 and 2.
            default:
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{,");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "~`0");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|+A~z");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");

                break;

        }
    }

    /**
     * Refresh form of the init reply. Like appendInitMessage, it is the same for every variant and
     * appends rather than replaces.
     */
    public final void appendShortMessage() {
        switch (variant) {
            case LED_PWM:
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{;");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|A");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
                break;

            case LED_ONLY:
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{;");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|A");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
                break;

            case PWM_ONLY:
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{;");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|A");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");
                break;

            default:
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "{;");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|A");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}");

                break;

        }
    }

}
