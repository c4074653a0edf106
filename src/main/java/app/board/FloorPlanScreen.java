/*
 * Handles incoming byte messages for a screen that shows two floor plans with lights you can
 * switch by touch, and returns the reply text wrapped in a ViewStateAdapter. processMessage parses
 * the message, then branches on the first character of the command. It either toggles a light's
 * flag or builds menu, settings or drawing text into the shared output field. The 'z' and 'y'
 * drawings are sent in two stages chosen by readInt: stage 0 draws the fixed layout and stage 1
 * places the lights. Touches and refreshes resend only the light states through writeFirstFloor
 * and writeGroundFloor, which overwrite output, while the append helpers add to whatever output
 * already holds.
 */
package app.board;

import app.fragment.FragmentUtils;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.CharGlyph;
import app.circuit.parts.MarkerLabel;
import app.circuit.scene.LineNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.screen.ScreenBase;

/**
 * Demo screen with two floor plans whose lights can be switched on and off by touch.
 */
public final class FloorPlanScreen extends ScreenBase {
    /**
     * Reply text built up during one processMessage call. It is reset to the empty string at the
     * start of every call and read once at the end, so nothing carries over between messages
     * except the light flags.
     */
    public String output;
    /**
     * Shared NotationBuilder instance whose writeHeaderWith and writeOpenBlock calls start a fresh
     * output at the beginning of each drawing or light-state reply.
     */
    public final NotationBuilder drawer = NotationBuilder.instance;
    /**
     * The five first-floor light glyphs. Each flag is flipped between 0 and 1 by touches under
     * command key 'A'. They use the same letters as the ground-floor set, so which set a touch
     * changes depends only on whether the command key is 'A' or 'B'.
     */
    public final CharGlyph firstFloorLightA = new CharGlyph('a', 2);
    public final CharGlyph firstFloorLightB = new CharGlyph('b', 2);
    public final CharGlyph firstFloorLightC = new CharGlyph('c', 2);
    public final CharGlyph firstFloorLightD = new CharGlyph('d', 2);
    public final CharGlyph firstFloorLightE = new CharGlyph('e', 2);
    /**
     * Help label drawn only in stage 0 of the first-floor drawing. Its text and marker size are
     * set once in the constructor.
     */
    public final MarkerLabel helpText = new MarkerLabel('h');
    /**
     * The seven ground-floor light glyphs, toggled by touches under command key 'B' and listed in
     * a fixed order by appendGroundFloorLights.
     */
    public final CharGlyph groundFloorLightA = new CharGlyph('a', 2);
    public final CharGlyph groundFloorLightB = new CharGlyph('b', 2);
    public final CharGlyph groundFloorLightC = new CharGlyph('c', 2);
    public final CharGlyph groundFloorLightD = new CharGlyph('d', 2);
    public final CharGlyph groundFloorLightE = new CharGlyph('e', 2);
    public final CharGlyph groundFloorLightF = new CharGlyph('f', 2);
    public final CharGlyph groundFloorLightG = new CharGlyph('g', 2);

    /**
     * Sets up the help label once: two lines of text on a 38 by 12 marker. The glyph fields need
     * no setup here because their field initialisers build them.
     */
    public FloorPlanScreen() {
        helpText.text = "Touch the lights to\nturn them on and off";
        helpText.markerWidth = 38;
        helpText.markerHeight = 12;
    }

    /**
     * Builds one reply per message. parseCommand runs first, so command and the values read later
     * through getKeyChar and readInt come from this message. If command is empty, charAt(0) throws
     * StringIndexOutOfBoundsException before any branch runs. Keys handled: '.' main menu, 'A' and
     * 'B' touches, 'C' settings, 'z' and 'y' floor drawings. '!' returns an empty reply, and any
     * other key returns "{}".
     */
    @Override
    public final ViewStateAdapter processMessage(byte[] data) {
        // The reset is needed because the '.' and 'C' branches build their blocks by appending to
        // output, and the append helpers used later also add to it.
        output = "";
        parseCommand(data);

        final char key = command.charAt(0);

        // Main menu. The first request sends the full block opened with "{,", and a refresh sends
        // a short "{;" block that lists "|A" and "|B" before closing.
        if ('.' == key) {
            if (!isRefresh()) {
                // Each call takes a fresh StringBuilder, the current output and one fragment, and
                // its result replaces output, so the fragments build up in call order. Because
                // output is empty here, the reply starts with "{,".
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "{,");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "~`0");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "|+A~z");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "~Settings");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "{;");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "|A");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "|B");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            }
        } else if ('A' == key) {
            final char touchKey = getKeyChar();
            if (firstFloorLightA.getSymbol() == touchKey) {
                // Flips the flag: 0 becomes 1 and any other value becomes 0, so repeated touches
                // alternate 0, 1, 0. A key that matches no glyph changes nothing, but the current
                // states are still sent.
                firstFloorLightA.flag = firstFloorLightA.flag == 0 ? 1 : 0;
            } else if (firstFloorLightB.getSymbol() == touchKey) {
                firstFloorLightB.flag = firstFloorLightB.flag == 0 ? 1 : 0;
            } else if (firstFloorLightC.getSymbol() == touchKey) {
                firstFloorLightC.flag = firstFloorLightC.flag == 0 ? 1 : 0;
            } else if (firstFloorLightD.getSymbol() == touchKey) {
                firstFloorLightD.flag = firstFloorLightD.flag == 0 ? 1 : 0;
            } else if (firstFloorLightE.getSymbol() == touchKey) {
                firstFloorLightE.flag = firstFloorLightE.flag == 0 ? 1 : 0;
            }
            // Replaces output with a block holding all five first-floor states, so the reply
            // reflects the new flag at once.
            writeFirstFloor();
        } else if ('B' == key) {
            // Touch on the ground floor. The glyphs are checked in the order A, B, C, E, D, F, G,
            // the same order appendGroundFloorLights writes them in.
            final char touchKey = getKeyChar();
            output = "{}";
            if (groundFloorLightA.getSymbol() == touchKey) {
                groundFloorLightA.flag = groundFloorLightA.flag == 0 ? 1 : 0;
            } else if (groundFloorLightB.getSymbol() == touchKey) {
                groundFloorLightB.flag = groundFloorLightB.flag == 0 ? 1 : 0;
            } else if (groundFloorLightC.getSymbol() == touchKey) {
                groundFloorLightC.flag = groundFloorLightC.flag == 0 ? 1 : 0;
            } else if (groundFloorLightE.getSymbol() == touchKey) {
                groundFloorLightE.flag = groundFloorLightE.flag == 0 ? 1 : 0;
            } else if (groundFloorLightD.getSymbol() == touchKey) {
                groundFloorLightD.flag = groundFloorLightD.flag == 0 ? 1 : 0;
            } else if (groundFloorLightF.getSymbol() == touchKey) {
                groundFloorLightF.flag = groundFloorLightF.flag == 0 ? 1 : 0;
            } else if (groundFloorLightG.getSymbol() == touchKey) {
                groundFloorLightG.flag = groundFloorLightG.flag == 0 ? 1 : 0;
            }
            // writeGroundFloor overwrites output, so the reply is the block of seven ground-floor
            // states.
            writeGroundFloor();
        } else if ('C' == key) {
            if (!isRefresh()) {
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "{,");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "~Settings`0");
                // The version suffix is joined as plain text straight after the title fragment and
                // before the "|!D" element.
                output = output + versionSuffix();
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "|!D");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "~Settings Options\nwould be listed here");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "{;");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            }
        } else if ('z' == key) {
            if (!isRefresh()) {
                final long state = readInt();
                if (state == 0L) {
                    // writeHeaderWith replaces output instead of adding to it. The first floor
                    // uses 70, 70, 15, true, and the ground floor uses 70, 75, 15, true.
                    output = drawer.writeHeaderWith(70, 70, 15, true);
                    output = ConstraintUtil.appendFormattedDouble(69, 69, 1.500, new StringBuilder().append(output));
                    // The help text is drawn here, ahead of the "|z" element and the coordinate
                    // pair 5, 5 that follow.
                    output = output + helpText.render();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 5, 5);

                    // Labels and the outline are built the same way each time: a StringBuilder
                    // pre-filled with output, a node from NotationBuilder with its fields set, and
                    // an append call whose result becomes the new output.
                    StringBuilder firstFloorText = new StringBuilder().append(output);
                    TextNode firstFloorLabel = NotationBuilder.newTextNode();
                    firstFloorLabel.label = "First Floor";
                    firstFloorLabel.primaryOffset = 30.000;
                    firstFloorLabel.secondaryOffset = 63.000;
                    // The floor title has no exponent set, unlike the room labels below, which all
                    // set exponent 3.
                    output = ConstraintUtil.appendTextNode(firstFloorLabel, firstFloorText);

                    StringBuilder outlineText = new StringBuilder().append(output);
                    RectNode outline = NotationBuilder.newRectNode();
                    outline.rangeStart = 60.000;
                    outline.rangeEnd = 58.000;
                    output = ConstraintUtil.appendRectNode(outline, outlineText);

                    StringBuilder balconyText = new StringBuilder().append(output);
                    TextNode balconyLabel = NotationBuilder.newTextNode();
                    balconyLabel.label = "Balcony";
                    balconyLabel.exponent = 3;
                    balconyLabel.primaryOffset = 25.000;
                    balconyLabel.secondaryOffset = 3.000;
                    output = ConstraintUtil.appendTextNode(balconyLabel, balconyText);

                    StringBuilder wall1Text = new StringBuilder();
                    // Wall nodes are built differently from labels: the StringBuilder starts empty
                    // and output goes to newLineNode, then appendLineNodeLabel returns the new
                    // output from that builder and node.
                    LineNode wall1 = ConstraintUtil.newLineNode(wall1Text, output);
                    wall1.primaryOffset = 0.000;
                    wall1.secondaryOffset = 22.000;
                    wall1.rangeStart = 32.000;
                    wall1.rangeEnd = 0.000;
                    output = FragmentUtils.appendLineNodeLabel(wall1, wall1Text);

                    StringBuilder wall2Text = new StringBuilder();
                    // wall2 and wall3 both use primaryOffset 32, the same value as wall1's
                    // rangeStart. wall2 keeps secondaryOffset 22, while wall3 uses 13.
                    LineNode wall2 = ConstraintUtil.newLineNode(wall2Text, output);
                    wall2.rangeStart = 0.000;
                    wall2.rangeEnd = -9.000;
                    wall2.primaryOffset = 32.000;
                    wall2.secondaryOffset = 22.000;
                    output = FragmentUtils.appendLineNodeLabel(wall2, wall2Text);

                    StringBuilder wall3Text = new StringBuilder();
                    LineNode wall3 = ConstraintUtil.newLineNode(wall3Text, output);
                    wall3.rangeStart = 28.000;
                    wall3.rangeEnd = 0.000;
                    wall3.primaryOffset = 32.000;
                    wall3.secondaryOffset = 13.000;
                    output = FragmentUtils.appendLineNodeLabel(wall3, wall3Text);

                    StringBuilder kitchenText = new StringBuilder().append(output);
                    TextNode kitchenLabel = NotationBuilder.newTextNode();
                    kitchenLabel.label = "Kitchen";
                    kitchenLabel.exponent = 3;
                    kitchenLabel.primaryOffset = 50.000;
                    kitchenLabel.secondaryOffset = 20.000;
                    output = ConstraintUtil.appendTextNode(kitchenLabel, kitchenText);

                    StringBuilder diningText = new StringBuilder().append(output);
                    TextNode diningLabel = NotationBuilder.newTextNode();
                    diningLabel.label = "Dining";
                    diningLabel.exponent = 3;
                    diningLabel.primaryOffset = 28.000;
                    diningLabel.secondaryOffset = 27.000;
                    output = ConstraintUtil.appendTextNode(diningLabel, diningText);

                    StringBuilder loungeText = new StringBuilder().append(output);
                    TextNode loungeLabel = NotationBuilder.newTextNode();
                    loungeLabel.label = "Lounge";
                    loungeLabel.exponent = 3;
                    loungeLabel.primaryOffset = 18.000;
                    loungeLabel.secondaryOffset = 52.000;
                    output = ConstraintUtil.appendTextNode(loungeLabel, loungeText);

                    StringBuilder wall4Text = new StringBuilder();
                    // wall4, wall5 and wall6 share secondaryOffset 38 or primaryOffset 42. The
                    // ground-floor drawing repeats wall4 and wall5 exactly as wall11 and wall12.
                    LineNode wall4 = ConstraintUtil.newLineNode(wall4Text, output);
                    wall4.rangeStart = -18.000;
                    wall4.rangeEnd = 0.000;
                    wall4.primaryOffset = 60.000;
                    wall4.secondaryOffset = 38.000;
                    output = FragmentUtils.appendLineNodeLabel(wall4, wall4Text);

                    StringBuilder wall5Text = new StringBuilder();
                    LineNode wall5 = ConstraintUtil.newLineNode(wall5Text, output);
                    wall5.rangeStart = 0.000;
                    wall5.rangeEnd = -5.000;
                    wall5.primaryOffset = 42.000;
                    wall5.secondaryOffset = 38.000;
                    output = FragmentUtils.appendLineNodeLabel(wall5, wall5Text);

                    StringBuilder wall6Text = new StringBuilder();
                    LineNode wall6 = ConstraintUtil.newLineNode(wall6Text, output);
                    wall6.rangeStart = 0.000;
                    wall6.rangeEnd = -12.000;
                    wall6.primaryOffset = 42.000;
                    wall6.secondaryOffset = 58.000;
                    output = FragmentUtils.appendLineNodeLabel(wall6, wall6Text);

                    StringBuilder stairsText = new StringBuilder().append(output);
                    TextNode stairsLabel = NotationBuilder.newTextNode();
                    stairsLabel.label = "Stairs";
                    stairsLabel.exponent = 3;
                    stairsLabel.primaryOffset = 51.000;
                    stairsLabel.secondaryOffset = 41.000;
                    output = ConstraintUtil.appendTextNode(stairsLabel, stairsText);

                    // Closes the stage-0 block. Every node above has been appended to output by
                    // this point.
                    output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
                } else if (state == 1L) {
                    output = drawer.writeOpenBlock(false);
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 25, 10);
                    output = output + firstFloorLightA.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 25, 35);
                    output = output + firstFloorLightB.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 15, 45);
                    output = output + firstFloorLightC.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 55, 48);
                    output = output + firstFloorLightE.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 50, 27);
                    output = output + firstFloorLightD.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    // After the placed entries, all five states are appended again in A to E
                    // order, the same list that writeFirstFloor sends on touch or refresh.
                    appendFirstFloorLights();
                    // The separator and block end are static NotationBuilder calls whose results
                    // are not kept. The "|z" and "}" text goes into output by direct concatenation
                    // between them.
                    NotationBuilder.beginSeparator();
                    output = output + "|z";
                    NotationBuilder.endBlock();
                    output = output + "}";
                } else {
                    // Any stage other than 0 or 1 gets the empty block "{}", and no flags change.
                    output = "{}";
                }
            } else {
                // A refresh resends only the current first-floor states, not the walls or labels.
                writeFirstFloor();
            }
        } else if ('y' == key) {
            // Ground-floor drawing, with the same stage rules as 'z': 0 draws the layout, 1 places
            // the seven lights, other values get "{}", and a refresh resends the states.
            if (!isRefresh()) {
                final long state = readInt();
                if (state == 0L) {
                    // A header of 70 by 75 instead of the first floor's 70 by 70, followed by the
                    // coordinate pair 5, 10 instead of 5, 5. No help text is drawn for this floor.
                    output = drawer.writeHeaderWith(70, 75, 15, true);
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 5, 10);

                    StringBuilder groundFloorText = new StringBuilder().append(output);
                    TextNode groundFloorLabel = NotationBuilder.newTextNode();
                    groundFloorLabel.label = "Ground Floor";
                    groundFloorLabel.primaryOffset = 30.000;
                    groundFloorLabel.secondaryOffset = 63.000;
                    output = ConstraintUtil.appendTextNode(groundFloorLabel, groundFloorText);

                    StringBuilder outlineText = new StringBuilder().append(output);
                    // Unlike the first-floor outline, this one sets all four fields: ranges 60 by
                    // 53 at offsets 0 and 5.
                    RectNode outline = NotationBuilder.newRectNode();
                    outline.rangeStart = 60.000;
                    outline.rangeEnd = 53.000;
                    outline.primaryOffset = 0.000;
                    outline.secondaryOffset = 5.000;
                    output = ConstraintUtil.appendRectNode(outline, outlineText);

                    StringBuilder wall1Text = new StringBuilder();
                    LineNode wall1 = ConstraintUtil.newLineNode(wall1Text, output);
                    wall1.primaryOffset = 0.000;
                    wall1.secondaryOffset = 5.000;
                    wall1.rangeStart = 0.000;
                    wall1.rangeEnd = -5.000;
                    output = FragmentUtils.appendLineNodeLabel(wall1, wall1Text);

                    StringBuilder wall2Text = new StringBuilder();
                    // wall2 sets only its two ranges. Its offsets stay as newLineNode leaves them.
                    LineNode wall2 = ConstraintUtil.newLineNode(wall2Text, output);
                    wall2.rangeStart = 60.000;
                    wall2.rangeEnd = -5.000;
                    output = FragmentUtils.appendLineNodeLabel(wall2, wall2Text);

                    StringBuilder wall3Text = new StringBuilder();
                    LineNode wall3 = ConstraintUtil.newLineNode(wall3Text, output);
                    wall3.primaryOffset = 60.000;
                    wall3.secondaryOffset = -5.000;
                    wall3.rangeStart = 0.000;
                    wall3.rangeEnd = 10.000;
                    output = FragmentUtils.appendLineNodeLabel(wall3, wall3Text);

                    StringBuilder balconyText = new StringBuilder().append(output);
                    TextNode balconyLabel = NotationBuilder.newTextNode();
                    balconyLabel.label = "Balcony";
                    balconyLabel.exponent = 3;
                    balconyLabel.primaryOffset = 20.000;
                    balconyLabel.secondaryOffset = 1.000;
                    output = ConstraintUtil.appendTextNode(balconyLabel, balconyText);

                    // wall4 to wall6 all sit at primaryOffset 30, and wall9 and wall10 continue
                    // the 42 line started by wall8.
                    StringBuilder wall4Text = new StringBuilder();
                    LineNode wall4 = ConstraintUtil.newLineNode(wall4Text, output);
                    wall4.primaryOffset = 30.000;
                    wall4.secondaryOffset = 5.000;
                    wall4.rangeStart = 0.000;
                    wall4.rangeEnd = 28.000;
                    output = FragmentUtils.appendLineNodeLabel(wall4, wall4Text);

                    StringBuilder wall5Text = new StringBuilder();
                    LineNode wall5 = ConstraintUtil.newLineNode(wall5Text, output);
                    wall5.primaryOffset = 30.000;
                    wall5.secondaryOffset = 33.000;
                    wall5.rangeStart = 12.000;
                    wall5.rangeEnd = 0.000;
                    output = FragmentUtils.appendLineNodeLabel(wall5, wall5Text);

                    StringBuilder wall6Text = new StringBuilder();
                    LineNode wall6 = ConstraintUtil.newLineNode(wall6Text, output);
                    wall6.primaryOffset = 30.000;
                    wall6.secondaryOffset = 30.000;
                    wall6.rangeStart = -8.000;
                    wall6.rangeEnd = 0.000;
                    output = FragmentUtils.appendLineNodeLabel(wall6, wall6Text);

                    StringBuilder wall7Text = new StringBuilder();
                    LineNode wall7 = ConstraintUtil.newLineNode(wall7Text, output);
                    wall7.primaryOffset = 22.000;
                    wall7.secondaryOffset = 30.000;
                    wall7.rangeStart = 0.000;
                    wall7.rangeEnd = 12.000;
                    output = FragmentUtils.appendLineNodeLabel(wall7, wall7Text);

                    StringBuilder wall8Text = new StringBuilder();
                    LineNode wall8 = ConstraintUtil.newLineNode(wall8Text, output);
                    wall8.primaryOffset = 0.000;
                    wall8.secondaryOffset = 42.000;
                    wall8.rangeStart = 33.000;
                    wall8.rangeEnd = 0.000;
                    output = FragmentUtils.appendLineNodeLabel(wall8, wall8Text);

                    StringBuilder wall9Text = new StringBuilder();
                    LineNode wall9 = ConstraintUtil.newLineNode(wall9Text, output);
                    wall9.primaryOffset = 33.000;
                    wall9.secondaryOffset = 42.000;
                    wall9.rangeStart = 0.000;
                    wall9.rangeEnd = 16.000;
                    output = FragmentUtils.appendLineNodeLabel(wall9, wall9Text);

                    StringBuilder wall10Text = new StringBuilder();
                    LineNode wall10 = ConstraintUtil.newLineNode(wall10Text, output);
                    wall10.primaryOffset = 12.000;
                    wall10.secondaryOffset = 42.000;
                    wall10.rangeStart = 0.000;
                    wall10.rangeEnd = 16.000;
                    output = FragmentUtils.appendLineNodeLabel(wall10, wall10Text);

                    StringBuilder masterBedText = new StringBuilder().append(output);
                    TextNode masterBedLabel = NotationBuilder.newTextNode();
                    masterBedLabel.label = "Master\nBed";
                    masterBedLabel.exponent = 3;
                    masterBedLabel.primaryOffset = 12.000;
                    masterBedLabel.secondaryOffset = 30.000;
                    output = ConstraintUtil.appendTextNode(masterBedLabel, masterBedText);

                    StringBuilder secondBedText = new StringBuilder().append(output);
                    TextNode secondBedLabel = NotationBuilder.newTextNode();
                    secondBedLabel.label = "Bed 2";
                    secondBedLabel.exponent = 3;
                    secondBedLabel.primaryOffset = 45.000;
                    secondBedLabel.secondaryOffset = 26.000;
                    output = ConstraintUtil.appendTextNode(secondBedLabel, secondBedText);

                    StringBuilder hallText = new StringBuilder().append(output);
                    TextNode hallLabel = NotationBuilder.newTextNode();
                    hallLabel.label = "Hall";
                    hallLabel.exponent = 3;
                    hallLabel.primaryOffset = 30.000;
                    hallLabel.secondaryOffset = 38.000;
                    output = ConstraintUtil.appendTextNode(hallLabel, hallText);

                    StringBuilder hallText2 = new StringBuilder().append(output);
                    TextNode hallLabel2 = NotationBuilder.newTextNode();
                    hallLabel2.label = "Hall";
                    hallLabel2.exponent = 3;
                    hallLabel2.primaryOffset = 30.000;
                    hallLabel2.secondaryOffset = 38.000;
                    output = ConstraintUtil.appendTextNode(hallLabel2, hallText2);

                    StringBuilder bathText = new StringBuilder().append(output);
                    TextNode bathLabel = NotationBuilder.newTextNode();
                    bathLabel.label = "Bath";
                    bathLabel.exponent = 1;
                    bathLabel.primaryOffset = 22.000;
                    bathLabel.secondaryOffset = 55.000;
                    output = ConstraintUtil.appendTextNode(bathLabel, bathText);

                    // The bath and ensuite labels use exponent 1, while every other room label
                    // here uses 3.
                    StringBuilder ensuiteText = new StringBuilder().append(output);
                    TextNode ensuiteLabel = NotationBuilder.newTextNode();
                    ensuiteLabel.label = "Ensuite";
                    ensuiteLabel.exponent = 1;
                    ensuiteLabel.primaryOffset = 6.000;
                    ensuiteLabel.secondaryOffset = 55.000;
                    output = ConstraintUtil.appendTextNode(ensuiteLabel, ensuiteText);

                    // wall11 and wall12 repeat the first floor's wall4 and wall5. wall13 uses
                    // secondaryOffset 50 where the first floor's wall6 used 58.
                    StringBuilder wall11Text = new StringBuilder();
                    LineNode wall11 = ConstraintUtil.newLineNode(wall11Text, output);
                    wall11.rangeStart = -18.000;
                    wall11.rangeEnd = 0.000;
                    wall11.primaryOffset = 60.000;
                    wall11.secondaryOffset = 38.000;
                    output = FragmentUtils.appendLineNodeLabel(wall11, wall11Text);

                    StringBuilder wall12Text = new StringBuilder();
                    LineNode wall12 = ConstraintUtil.newLineNode(wall12Text, output);
                    wall12.rangeStart = 0.000;
                    wall12.rangeEnd = -5.000;
                    wall12.primaryOffset = 42.000;
                    wall12.secondaryOffset = 38.000;
                    output = FragmentUtils.appendLineNodeLabel(wall12, wall12Text);

                    StringBuilder wall13Text = new StringBuilder();
                    LineNode wall13 = ConstraintUtil.newLineNode(wall13Text, output);
                    wall13.rangeStart = 0.000;
                    wall13.rangeEnd = -12.000;
                    wall13.primaryOffset = 42.000;
                    wall13.secondaryOffset = 50.000;
                    output = FragmentUtils.appendLineNodeLabel(wall13, wall13Text);

                    StringBuilder stairsText = new StringBuilder().append(output);
                    TextNode stairsLabel = NotationBuilder.newTextNode();
                    stairsLabel.label = "Stairs";
                    stairsLabel.exponent = 3;
                    stairsLabel.primaryOffset = 51.000;
                    stairsLabel.secondaryOffset = 41.000;
                    output = ConstraintUtil.appendTextNode(stairsLabel, stairsText);

                    // Closes the stage-0 ground-floor block after the last label.
                    output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
                } else if (state == 1L) {
                    output = drawer.writeOpenBlock(false);
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 35, 1);
                    output = output + groundFloorLightA.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 15, 20);
                    output = output + groundFloorLightB.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 45, 20);
                    output = output + groundFloorLightC.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 55, 48);
                    output = output + groundFloorLightE.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 37, 45);
                    output = output + groundFloorLightD.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 6, 50);
                    output = output + groundFloorLightG.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 22, 50);
                    output = output + groundFloorLightF.renderSuffix();
                    output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                    // Then appends all seven states in the order appendGroundFloorLights uses,
                    // which puts F before G, unlike the placement order above.
                    appendGroundFloorLights();
                    NotationBuilder.beginSeparator();
                    output = output + "|z";
                    NotationBuilder.endBlock();
                    output = output + "}";
                } else {
                    // Unknown stage: reply "{}".
                    output = "{}";
                }
            } else {
                // A refresh rebuilds only the seven ground-floor states.
                writeGroundFloor();
            }
        } else if ('!' != key) {
            output = "{}";
        }

        // Wraps whatever output holds after the chosen branch. Every path leaves output assigned,
        // at least to the empty string from the start of the call.
        return new ViewStateAdapter(output);
    }

    /**
     * Overwrites output with a fresh open block, appends the seven ground-floor states and closes
     * with "}". It is used after a 'B' touch and on a 'y' refresh, so both send the same state
     * list.
     */
    public final void writeGroundFloor() {
        output = drawer.writeOpenBlock(false);
        appendGroundFloorLights();
        output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
    }

    /**
     * Same pattern for the five first-floor states. It is used after an 'A' touch and on a 'z'
     * refresh. Because it overwrites output, anything built before the call is discarded.
     */
    public final void writeFirstFloor() {
        output = drawer.writeOpenBlock(false);
        appendFirstFloorLights();
        output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
    }

    /**
     * Adds to output without resetting it, so callers must first start a block. writeFirstFloor
     * and stage 1 both do this through writeOpenBlock. The order A, B, C, D, E is the same on
     * every call.
     */
    public final void appendFirstFloorLights() {
        output = output + firstFloorLightA.renderSuffix();
        output = output + firstFloorLightB.renderSuffix();
        output = output + firstFloorLightC.renderSuffix();
        output = output + firstFloorLightD.renderSuffix();
        output = output + firstFloorLightE.renderSuffix();
    }

    /**
     * Adds the ground-floor suffixes in the order A, B, C, E, D, F, G, which is also the order the
     * 'B' touch branch checks the keys in. Like the first-floor helper, it relies on output
     * already holding an open block.
     */
    public final void appendGroundFloorLights() {
        output = output + groundFloorLightA.renderSuffix();
        output = output + groundFloorLightB.renderSuffix();
        output = output + groundFloorLightC.renderSuffix();
        output = output + groundFloorLightE.renderSuffix();
        output = output + groundFloorLightD.renderSuffix();
        output = output + groundFloorLightF.renderSuffix();
        output = output + groundFloorLightG.renderSuffix();
    }
}
