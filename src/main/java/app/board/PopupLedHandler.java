package app.board;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.CharGlyph;
import app.circuit.parts.ModeDiagram;
import app.circuit.parts.StatusLabel;
import app.circuit.scene.DropNode;
import app.circuit.scene.NotationBuilder;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

/**
 * Presenter for the Led popup drawing.<br>
 * <br>
 * Contains: a Led toggle and a mode diagram, and a popup with a single node.
 * <pre>
 * <b>Event handling</b>
 *
 * 1. (.)INIT - client initialization event, or opening a new Popup
 * 2. (Z)LED TOGGLE - toggles the Led and refreshes the Led
 * 3. (Y)LED TOGGLE - toggles the Led and refreshes the popup
 * 4. (z)DRAW EVENT - draws the Led and the mode diagram
 * 5. (y)DRAW POPUP - draws the popup
 * </pre>
 */
public final class PopupLedHandler extends ScreenBase {

    public final NotationBuilder formatter;
    public final CharGlyph popupLed; // Led toggle part
    public final ModeDiagram popupMarker;

    public String response; // data to send to the client

    public PopupLedHandler() {
        formatter = NotationBuilder.instance;
        popupMarker = new ModeDiagram('A', new StatusLabel('b'));
        popupLed = new CharGlyph('a', 4);
        popupLed.text = "<r>Led";
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] commandBytes) {
        char targetSymbol;
        response = "";
        parseCommand(commandBytes);
        // Unlike the other handlers, the whole command string is compared. "Z" matches, but "Zx"
        // falls to the unknown branch and returns "{}".
        final String instruction = command;

        if (".".equals(instruction)) { //  INIT EVENT:
            if (!isRefresh()) {
                // Full init lists 'Z' with draw 'z' and 'Y' with draw 'y', while a refresh lists
                // just 'Z' and 'Y'.
                response = "{,`0";
                response += versionSuffix();
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|+Z~z");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|+Y~y");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}"); // marks end of a response started with "{"
            } else {
                response = "{;";

                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|Z");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "|Y");
                response = FragmentUtils.appendTwoStrings(new StringBuilder(), response, "}"); // marks end of a response started with "{;"
            }
        } else if ("Z".equals(instruction)) {   //  LED TOGGLE, refresh the Led
            targetSymbol = getKeyChar();
            // Preset so that a symbol other than 'a' replies "{}", and buildPopupOff replaces it
            // on a match.
            response = "{}";

            if ('a' == targetSymbol) { // part 'a' - Led
                // Any nonzero value becomes 0, and 0 becomes 1.
                popupLed.flag = popupLed.flag != 0 ? 0 : 1;
                buildPopupOff();
            } else {
                response = "{}";
            }

        } else if ("Y".equals(instruction)) {   // LED TOGGLE, refresh the popup
            targetSymbol = getKeyChar();
            response = "{}";

            if ('a' == targetSymbol) { // part 'a' - Led
                // Flips the same value as 'Z' but replies with the popup instead of the Led.
                popupLed.flag = popupLed.flag != 0 ? 0 : 1;
                buildPopup();
            } else {
                response = "{}";
            }

        } else if ("y".equals(instruction)) {   //  DRAW POPUP
            if (!isRefresh()) {
                response = formatter.writeHeaderWith(50, 35, 7, false);
                response += versionSuffix();
                // The node is drawn at xpos 4.0 under scale 2.0. The refresh in buildPopup uses
                // xpos 25.0 under scale 0.5 placed at 35, 15.
                response = ConstraintUtil.appendFormattedDouble(5, 0, 2.0, new StringBuilder().append(response));

                DropNode leftButton = NotationBuilder.newDropNode();
                leftButton.symbol = 'z';
                leftButton.primaryOffset = 4.0;
                leftButton.secondaryOffset = 0.0;
                response += leftButton.toString();
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");

                response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");
            } else {
                buildPopup();
            }
        } else if ("z".equals(instruction)) {   //  DRAW EVENT
            if (!isRefresh()) {
                response = formatter.writeHeaderWith(
                        50, 30, 26, false);
                response += versionSuffix();
                // Placement 10, 12 with scale 2.1 is repeated in buildPopupOff, so the refreshed
                // Led lands on the first drawing.
                response = ConstraintUtil.appendFormattedDouble(10, 12, 2.1, new StringBuilder().append(response));
                response += popupLed.render();
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
                response = ConstraintUtil.appendFormattedDouble(20, 12, 2.1, new StringBuilder().append(response));
                response += popupMarker.render();
                response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");

                response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");
            } else {
                buildPopupOff();
            }
        } else { // unknown command
            response = "{}";
        }

        return new ViewStateAdapter(response);
    }

    /**
     * Reply to 'Y' and to a refreshed 'y'; it rebuilds the popup node inside an update block.
     */
    public final void buildPopup() {
        response = formatter.writeOpenBlock(false);
        response = ConstraintUtil.appendFormattedDouble(35, 15, 0.5, new StringBuilder().append(response));
        DropNode popBuffer = NotationBuilder.newDropNode();
        popBuffer.symbol = 'z';
        popBuffer.primaryOffset = 25.0;
        popBuffer.secondaryOffset = 0.0;
        response += popBuffer.toString();
        response = ConstraintUtil.appendStringsWithState(new StringBuilder(), response, "|z");
        response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");

    }

    /**
     * Reply to 'Z' and to a refreshed 'z'; it sends only the Led's changing part at the Led's
     * drawing position.
     */
    public final void buildPopupOff() {
        response = formatter.writeOpenBlock(false);
        response = ConstraintUtil.appendFormattedDouble(10, 12, 2.1, new StringBuilder().append(response));
        response += popupLed.renderSuffix();
        response = ConstraintUtil.appendTwoStrings(new StringBuilder(), response, "}");
    }
}
