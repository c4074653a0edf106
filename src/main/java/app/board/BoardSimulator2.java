/*
 * Turns each incoming byte message into one reply string for a simulated board screen.
 * processMessage resets the shared NotationBuilder and parses the input through the inherited
 * parseCommand. It then branches on the first character of the parsed command and appends output
 * through NotationBuilder, the helper methods and the part objects, and finally wraps getOutput in
 * a ViewStateAdapter. Several fields persist from one message to the next: the selected digital
 * pin, the cursor position, the pending-labels flag, and the levels held by the dials, gauge,
 * toggle and pin cells. Selecting a pin with 'X' copies its state into the dials, gauge and
 * toggle, and the 'B', 'P', 'C' and 'D' commands then write changes back to that pin. Board
 * drawing with 'a' runs while isDrawn is false, one step per message, with the step number taken
 * from readInt.
 */
package app.board;

import androidx.activity.j_2;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.ArduinoPinout;
import app.circuit.parts.GlyphCell;
import app.circuit.parts.LabelElement;
import app.circuit.parts.LabelledGauge;
import app.circuit.parts.Marker;
import app.circuit.parts.PullupDiagram;
import app.circuit.parts.TrendLabel;
import app.circuit.scene.CurveNode;
import app.circuit.scene.DropNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.circuit.scene.TypedNode;
import app.screen.ScreenBase;
import java.util.Random;

/**
 * The members used through self but not declared here (command, touchX, touchY, version, isDrawn,
 * markDrawn, getKeyChar, readInt, parseCommand) come from ScreenBase or its ancestors.
 */
public final class BoardSimulator2 extends ScreenBase {

    /**
     * Each CMD_ value is compared with the command's first char, a char against an int, so the
     * match is by numeric code. The upper-case letters act on input, and 'b', 'p', 'c', 'd' draw
     * the matching panels.
     */
    private static final int CMD_QUERY = 0x2E; // '.'
    private static final int CMD_SELECT = 0x41; // 'A'
    private static final int CMD_MODE = 0x42; // 'B'
    private static final int CMD_PWM_MODE = 0x50; // 'P'
    private static final int CMD_PWM = 0x43; // 'C'
    private static final int CMD_OUTPUT = 0x44; // 'D'
    private static final int CMD_MODE_PANEL = 0x62; // 'b'
    private static final int CMD_PWM_MODE_PANEL = 0x70; // 'p'
    private static final int CMD_PWM_PANEL = 0x63; // 'c'
    private static final int CMD_OUTPUT_PANEL = 0x64; // 'd'
    private static final int CMD_BOOT = 0x61; // 'a'
    private static final int CMD_AIM = 0x78; // 'x'
    private static final int CMD_ARM = 0x7A; // 'z'
    private static final int CMD_DIGITAL = 0x58; // 'X'
    private static final int CMD_CLEAR = 0x21; // '!'
    /**
     * Passed to the PWM gauge's constructor; the 'C' command compares the gauge's getSymbol with
     * the key char.
     */
    private static final char CHAR_PWM_ARROW = 'P';

    /**
     * Appended as the int in the first query reply, in the stop reply of the 'X' command and in
     * showErrorScreen.
     */
    public final int frameDelay;
    /**
     * Base for the four repeat numbers fastDelay through fastDelay + 3 that drawKnob gives its
     * nodes.
     */
    public final int fastDelay;
    /**
     * Repeat number of every cursor rectangle, both in drawCursor and in the drag node of the 'z'
     * command.
     */
    public final int slowDelay;
    /**
     * Boot step 0 gives its three texts pollDelay + 2, + 1 and + 0, and the later 'a' redraw emits
     * head nodes with the same three numbers.
     */
    public final int pollDelay;
    /**
     * Divides the layout sizes for the cursor rectangle, giving 29 / 3.0 ≈ 9.67 wide by 13 / 3.0 ≈
     * 4.33 high.
     */
    public final float zoomScale;
    /**
     * Mode dial for the 'B' command and the 'b' panel.
     */
    public final PullupDiagram leftDial;
    /**
     * Mode dial for the 'P' command and the 'p' panel; except for the screen chosen at level 2 it
     * is handled like leftDial.
     */
    public final PullupDiagram rightDial;
    /**
     * Holds the selected pin's size, shown by the 'c' panel and set from touchX by the 'C'
     * command.
     */
    public final LabelledGauge pwmSelector;
    /**
     * Holds the selected pin's flag, shown by the 'd' panel and switched between 0 and 1 by the
     * 'D' command.
     */
    public final TrendLabel toggleSwitch;
    /**
     * Key char that sends 'B', 'P', 'C' and 'D' back to the default view and 'X' to the stop
     * reply; drawKnob also puts it on its mark and drag nodes.
     */
    public final char stopKey;
    /**
     * In the 'A' command this key moves the cursor to the touch point; the 'z' command uses it as
     * the mark text and the drag key.
     */
    public final char calibrateKey;
    public final NotationBuilder renderer;
    /**
     * Index into digitalPins, or -1 for none. Only the 'X' command sets it, to a value from 2 to
     * 13. clearSelection, sendDefaultView and showErrorScreen set it back to -1.
     */
    public int selectedPin;
    public final Marker zoomBox;
    public final Marker helpSlider;
    /**
     * Column and row of the cursor, starting at 14 and 9. drawCursor, drawPointer and the 'x' drop
     * node read them, and the 'A' command with calibrateKey replaces them.
     */
    public int cursorCol;
    public int cursorRow;

    /**
     * The 'a' and 'z' headers use width 29 and height 27, and the 'x' header uses width 29 and
     * layoutMargin 13 as its height.
     */
    public final int layoutWidth;
    public final int layoutHeight;
    public final int layoutMargin;

    /**
     * Draws the board in the 'a' steps; updatePinState sets its compact value from pin 13's flag.
     */
    public final ArduinoPinout bootSequencer;

    /**
     * Fourteen cells lettered 'a' to 'n'; the 'X' command finds a pin by matching its letter
     * against the key char.
     */
    public final GlyphCell digitalPinA;
    public final GlyphCell digitalPinB;
    public final GlyphCell digitalPinC;
    public final GlyphCell digitalPinD;
    public final GlyphCell digitalPinE;
    public final GlyphCell digitalPinF;
    public final GlyphCell digitalPinG;
    public final GlyphCell digitalPinH;
    public final GlyphCell digitalPinI;
    public final GlyphCell digitalPinJ;
    public final GlyphCell digitalPinK;
    public final GlyphCell digitalPinL;
    public final GlyphCell digitalPinM;
    public final GlyphCell digitalPinN;

    /**
     * Six labelled cells whose values each query replaces with random numbers.
     */
    public final LabelElement analogPin0;
    public final LabelElement analogPin1;
    public final LabelElement analogPin2;
    public final LabelElement analogPin3;
    public final LabelElement analogPin4;
    public final LabelElement analogPin5;

    /**
     * Position i holds the cell lettered 'a' + i, so the index found for a key letter is also the
     * pin number.
     */
    public final GlyphCell[] digitalPins;
    public final LabelElement[] analogPins;

    public final Random random;
    /**
     * Set by boot step 0 and cleared by the first later 'a' call that goes through the redraw
     * branch, so the three head nodes are sent only once.
     */
    public boolean labelsPending;
    /**
     * Same object as this; the inherited screen calls go through it.
     */
    public final BoardSimulator2 self;

    /**
     * All final fields are assigned before the blocks below read them, so the layout numbers are
     * set by the time the hints are placed.
     */
    public BoardSimulator2() {
        this.renderer = NotationBuilder.instance;
        this.frameDelay = 2000;
        this.leftDial = new PullupDiagram(false);
        this.rightDial = new PullupDiagram(true);
        this.pwmSelector = new LabelledGauge(CHAR_PWM_ARROW, 0);
        this.toggleSwitch = new TrendLabel(0);
        this.selectedPin = -1;
        this.zoomBox = new Marker('Z', 1);
        this.helpSlider = new Marker('Z', 1);
        this.calibrateKey = 'x';
        this.slowDelay = 400 + j_2.l1(1);
        this.fastDelay = 700 + j_2.l1(4);
        this.stopKey = 'X';
        this.pollDelay = 800 + j_2.l1(3);
        this.zoomScale = 3.0f;
        this.cursorCol = 14;
        this.cursorRow = 9;
        this.layoutWidth = 29;
        this.layoutHeight = 27;
        this.layoutMargin = 13;
        this.bootSequencer = new ArduinoPinout(0);
        this.digitalPinA = new GlyphCell('a', 0);
        this.digitalPinB = new GlyphCell('b', 0);
        this.digitalPinC = new GlyphCell('c', 0);
        this.digitalPinD = new GlyphCell('d', 0);
        this.digitalPinE = new GlyphCell('e', 0);
        this.digitalPinF = new GlyphCell('f', 0);
        this.digitalPinG = new GlyphCell('g', 0);
        this.digitalPinH = new GlyphCell('h', 0);
        this.digitalPinI = new GlyphCell('i', 0);
        this.digitalPinJ = new GlyphCell('j', 0);
        this.digitalPinK = new GlyphCell('k', 0);
        this.digitalPinL = new GlyphCell('l', 0);
        this.digitalPinM = new GlyphCell('m', 0);
        this.digitalPinN = new GlyphCell('n', 0);
        this.analogPin0 = new LabelElement(0);
        this.analogPin1 = new LabelElement(0);
        this.analogPin2 = new LabelElement(0);
        this.analogPin3 = new LabelElement(0);
        this.analogPin4 = new LabelElement(0);
        this.analogPin5 = new LabelElement(0);
        this.digitalPins = new GlyphCell[14];
        this.analogPins = new LabelElement[6];
        this.random = new Random();
        this.labelsPending = false;
        this.self = this;
        this.version = "a5";
        // Zoom hint
        zoomBox.setPosition((double)layoutWidth - 1.5, 1.5);
        zoomBox.setOffset(-5, 7);
        zoomBox.scale = 0.75f;
        zoomBox.text = "<-2>Drag red box\nto zoom in on the controls";
        // Called after text and scale are assigned, so it runs with their final values.
        zoomBox.resize();

        // Pin hint
        helpSlider.setPosition((double)layoutWidth - 1.5, 1.5);
        helpSlider.setOffset(-5, 7);
        helpSlider.scale = 0.75f;
        helpSlider.text = "<-2>Click Digital pin to configure.\nAnalog pins are display only.";
        helpSlider.resize();

        pwmSelector.text = "<+3><bk>PWM ";
        pwmSelector.setBounds(10.0, 8.0);

        // Toggle label
        toggleSwitch.setSize(35, 6);
        toggleSwitch.scale = 1.5f;

        // Pinout
        bootSequencer.offsetX = 5;
        bootSequencer.offsetY = 2;

        // Digital pins
        digitalPinA.setGrid(19,22);
        digitalPinB.setGrid(19,21);
        digitalPinC.setGrid(19,20);
        digitalPinD.setGrid(19,19);
        digitalPinE.setGrid(19,18);
        digitalPinF.setGrid(19,17);
        digitalPinG.setGrid(19,16);
        digitalPinH.setGrid(19,15);
        digitalPinI.setGrid(19,14);
        digitalPinJ.setGrid(19,13);
        digitalPinK.setGrid(19,12);
        digitalPinL.setGrid(19,11);
        digitalPinM.setGrid(19,10);
        digitalPinN.setGrid(19,9);
        // The array order has to match the letter order; selection, clearing and updatePinState
        // all rely on this index.
        digitalPins[0] = digitalPinA;
        digitalPins[1] = digitalPinB;
        digitalPins[2] = digitalPinC;
        digitalPins[3] = digitalPinD;
        digitalPins[4] = digitalPinE;
        digitalPins[5] = digitalPinF;
        digitalPins[6] = digitalPinG;
        digitalPins[7] = digitalPinH;
        digitalPins[8] = digitalPinI;
        digitalPins[9] = digitalPinJ;
        digitalPins[10] = digitalPinK;
        digitalPins[11] = digitalPinL;
        digitalPins[12] = digitalPinM;
        digitalPins[13] = digitalPinN;

        // Analog pins
        analogPin0.text = "A0";
        analogPin1.text = "A1";
        analogPin2.text = "A2";
        analogPin3.text = "A3";
        analogPin4.text = "A4";
        analogPin5.text = "A5";
        // Starting values, replaced by the first query; 1023 is also the upper bound of the random
        // values.
        analogPin0.setValue(100);
        analogPin1.setValue(200);
        analogPin2.setValue(400);
        analogPin3.setValue(600);
        analogPin4.setValue(800);
        analogPin5.setValue(1023);
        // Column 0, rows 17 + i, so A0 is at row 17 and A5 at row 22.
        analogPin0.setOrigin(0, 17);
        analogPin1.setOrigin(0, 18);
        analogPin2.setOrigin(0, 19);
        analogPin3.setOrigin(0, 20);
        analogPin4.setOrigin(0, 21);
        analogPin5.setOrigin(0, 22);
        analogPins[0] = analogPin0;
        analogPins[1] = analogPin1;
        analogPins[2] = analogPin2;
        analogPins[3] = analogPin3;
        analogPins[4] = analogPin4;
        analogPins[5] = analogPin5;
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] input) {
        // Must run before anything is appended, so the reply carries nothing from the previous
        // message.
        NotationBuilder.reset();
        parseCommand(input);
        // parseCommand has to leave at least one character in command, since charAt(0) throws on
        // an empty string.
        char cmdByte = this.command.charAt(0);

        // The analog values are randomised on every query, drawn or not. nextInt(1024) gives 0 to
        // 1023 inclusive.
        if (CMD_QUERY == cmdByte) {
            for (int i = 0; i < analogPins.length; i++) {
                analogPins[i].setValue(random.nextInt(1023 + 1));
            }
            // The first query clears the selection, writes a block with frameDelay and marks the
            // screen drawn. Any later query answers with showErrorScreen, which also clears the
            // selection.
            if (!self.isDrawn()) {
                clearSelection();
                NotationBuilder.appendString("{,");
                NotationBuilder.appendString("~`");
                NotationBuilder.appendInt(frameDelay);
                self.markDrawn();

                NotationBuilder.appendString("|+X-~x");
                NotationBuilder.appendString("|+B-~b");
                NotationBuilder.appendString("|+P-~p");
                NotationBuilder.appendString("|+C-~c");
                NotationBuilder.appendString("|+D-~d");
                NotationBuilder.appendString("|+A~z");
                NotationBuilder.appendString("}");
            } else {
                showErrorScreen();
            }
        } else if (CMD_SELECT == cmdByte) {
            // Three cases: the zoom marker's symbol redraws the cursor rectangle, calibrateKey
            // moves the cursor, and any other key gets the short reply.
            char byte1 = self.getKeyChar();
            if (zoomBox.getSymbol() == byte1) {
                renderer.writeOpenBlock(false);
                drawCursor();
                NotationBuilder.endBlock();
            }
            else if (calibrateKey == byte1) {
                // The touch point is copied as is, with no range check, so drawCursor and
                // drawPointer use whatever coordinates arrived.
                cursorCol = self.touchX;
                cursorRow = self.touchY;
                clearSelection();
                NotationBuilder.appendString("{;`");
                NotationBuilder.appendInt(0);
                NotationBuilder.appendString("|A");
                NotationBuilder.appendString("|X");
                NotationBuilder.appendString("|B-");
                NotationBuilder.appendString("|P-");
                NotationBuilder.appendString("|C-");
                NotationBuilder.appendString("|D-");
                NotationBuilder.appendString("}");
            }
            else {
                NotationBuilder.appendString("{+}");
            }
        } else if (CMD_DIGITAL == cmdByte) {
            // The help marker's symbol gets an empty open block, stopKey clears the selection with
            // a frameDelay block, and any other key is looked up as a pin letter.
            char byte1 = self.getKeyChar();
            if (helpSlider.getSymbol() == byte1) {
                renderer.writeOpenBlock(false);
                NotationBuilder.endBlock();
            }
            else if (stopKey == byte1) {
                clearSelection();
                NotationBuilder.appendString("{;`");
                NotationBuilder.appendInt(frameDelay);
                NotationBuilder.appendString("|X-");
                NotationBuilder.appendString("|A");
                NotationBuilder.appendString("|B-");
                NotationBuilder.appendString("|P-");
                NotationBuilder.appendString("|C-");
                NotationBuilder.appendString("|D-");
                NotationBuilder.appendString("}");
            }
            else {
                // Linear search that keeps the first pin whose letter equals the key. It ends at
                // -1 when no letter matches, and then only the pointer is redrawn.
                int idx = -1;
                for (int i = 0; i < digitalPins.length; i++) {
                    if (digitalPins[i].letter == byte1) {
                        idx = i;
                        break;
                    }
                }
                if (idx >= 0) {
                    // Clicking a different pin first clears the old pin's highlight. Indexes 0 and
                    // 1 ('a' and 'b') fall to sendDefaultView, which clears the selection, so
                    // those two pins can never be selected.
                    if (selectedPin != idx){
                        if (selectedPin >= 0) {
                            digitalPins[selectedPin].alternate = false;
                        }
                        if (idx < 2) {
                            sendDefaultView();
                        } else {
                            // For example, key 'c' gives index 2. Pin 2 is highlighted, both dials
                            // take its level, the gauge takes its size and the toggle takes its
                            // flag.
                            selectedPin = idx;
                            digitalPins[selectedPin].alternate = true;
                            // Both dials mirror the same pin level and are marked dirty, so the
                            // next 'b' or 'p' panel call redraws them through renderIfChanged.
                            leftDial.setMode(digitalPins[selectedPin].getLevel());
                            rightDial.setMode(digitalPins[selectedPin].getLevel());
                            leftDial.dirty = true;
                            rightDial.dirty = true;
                            pwmSelector.setLevel(digitalPins[selectedPin].size);
                            toggleSwitch.setLevel(digitalPins[selectedPin].flag);
                            toggleSwitch.dirty = true;
                            // Level 3 picks the output screen. Level 2 picks the PWM screen for
                            // pins 3, 5, 6 and 9 and the analog screen for the rest. Any other
                            // level gets one of the two inline blocks, which differ only in
                            // whether B or P carries the dash.
                            if (digitalPins[selectedPin].getLevel() == 3) {
                                showOutputScreen();
                            }
                            else if (digitalPins[selectedPin].getLevel() == 2) {
                                if (isSpecialPin(selectedPin)) {
                                    showPwmScreen();
                                }
                                else {
                                    showAnalogScreen();
                                }
                            }
                            else {
                                if (isSpecialPin(selectedPin)) {
                                    NotationBuilder.appendString("{;`");
                                    NotationBuilder.appendInt(0);
                                    NotationBuilder.appendString("|X");
                                    NotationBuilder.appendString("|B-");
                                    NotationBuilder.appendString("|P");
                                    NotationBuilder.appendString("|C-");
                                    NotationBuilder.appendString("|D-");
                                    NotationBuilder.appendString("}");
                                }
                                else {
                                    NotationBuilder.appendString("{;`");
                                    NotationBuilder.appendInt(0);
                                    NotationBuilder.appendString("|X");
                                    NotationBuilder.appendString("|B");
                                    NotationBuilder.appendString("|P-");
                                    NotationBuilder.appendString("|C-");
                                    NotationBuilder.appendString("|D-");
                                    NotationBuilder.appendString("}");
                                }
                            }
                        }
                    }
                    else {
                        if (selectedPin == idx) {
                            sendDefaultView();
                        }
                        else {
                            showErrorScreen();
                        }
                    }
                }
                else {
                    drawPointer();
                }
            }

        } else if (CMD_MODE == cmdByte) {
            // A key that matches none of the four channels leaves the dial mode unchanged. The
            // dial's flag is still written to the pin and still chooses the screen.
            char symbol = self.getKeyChar();
            if (stopKey == symbol) {
                sendDefaultView();
            }
            else {
                if (leftDial.channelA == symbol) {
                    leftDial.setMode(0);
                }
                else if (leftDial.channelB == symbol) {
                    leftDial.setMode(1);
                }
                else if (leftDial.channelC == symbol) {
                    leftDial.setMode(2);
                }
                else if (leftDial.channelPwm == symbol) {
                    leftDial.setMode(3);
                }
                // Without a selected pin nothing is written back, but a screen reply is still
                // sent.
                if (selectedPin >= 0) {
                    digitalPins[selectedPin].setLevel(leftDial.flag);
                    updatePinState(selectedPin);
                }
                // Level 2 leads to the analog screen here, while the matching 'P' branch leads to
                // showPwmScreen. sendDefaultView for levels 0 and 1 also clears the selection.
                if (leftDial.flag == 3) {
                    showOutputScreen();
                }
                else if (leftDial.flag == 2) {
                    showAnalogScreen();
                }
                else {
                    sendDefaultView();
                }
            }
        } else if (CMD_PWM_MODE == cmdByte) {
            // Same flow as the 'B' command, but with rightDial in place of leftDial.
            char symbol = self.getKeyChar();
            if (stopKey == symbol) {
                sendDefaultView();
            }
            else {
                if (rightDial.channelA == symbol) {
                    rightDial.setMode(0);
                }
                else if (rightDial.channelB == symbol) {
                    rightDial.setMode(1);
                }
                else if (rightDial.channelC == symbol) {
                    rightDial.setMode(2);
                }
                else if (rightDial.channelPwm == symbol) {
                    rightDial.setMode(3);
                }
                if (selectedPin >= 0) {
                    digitalPins[selectedPin].setLevel(rightDial.flag);
                    updatePinState(selectedPin);
                }
                if (rightDial.flag == 3) {
                    showOutputScreen();
                }
                else if (rightDial.flag == 2) {
                    showPwmScreen();
                }
                else {
                    sendDefaultView();
                }
            }
        } else if (CMD_PWM == cmdByte) {
            // Writes digitalPins[selectedPin] without checking it first, so this path expects a
            // pin to be selected by an earlier 'X' command.
            char symbol = self.getKeyChar();
            if (stopKey == symbol) {
                sendDefaultView();
            }
            else {
                if (pwmSelector.getSymbol() == symbol) {
                    // The touch column becomes the gauge level, and the pin stores the level the
                    // gauge reports back afterwards.
                    pwmSelector.setLevel(self.touchX);
                    digitalPins[selectedPin].size = pwmSelector.getLevel();
                    updatePinState(selectedPin);
                    NotationBuilder.appendString("{;`");
                    NotationBuilder.appendInt(0);
                    NotationBuilder.appendString("|A");
                    NotationBuilder.appendString("|C");
                    NotationBuilder.appendString("}");
                }
                else {
                    NotationBuilder.appendString("{+}");
                }
            }
        } else if (CMD_OUTPUT == cmdByte) {
            // Like 'C', this path indexes digitalPins with selectedPin and expects a pin to be
            // selected.
            char symbol = self.getKeyChar();
            if (stopKey == symbol) {
                sendDefaultView();
            }
            else {
                if (toggleSwitch.symbol == symbol) {
                    int lvl = toggleSwitch.level;
                    // Flips the level: 0 becomes 1, and any other value, 1 or 5 for example,
                    // becomes 0.
                    lvl = lvl == 0 ? 1 : 0;
                    toggleSwitch.setLevel(lvl);
                    // For pin index 13, updatePinState then copies this into the board's compact flag.
                    digitalPins[selectedPin].setHighlight(toggleSwitch.level);
                    updatePinState(selectedPin);
                    NotationBuilder.appendString("{;`");
                    NotationBuilder.appendInt(0);
                    NotationBuilder.appendString("|A");
                    NotationBuilder.appendString("|D");
                    NotationBuilder.appendString("}");
                }
                else {
                    NotationBuilder.appendString("{+}");
                }
            }
        } else if (CMD_MODE_PANEL == cmdByte) {
            // The first 'b' call sends a 50 by 15 header, the full dial and a knob at (48, 13)
            // with value 1.0. Later calls send only the dial's changes inside an open block.
            if (!self.isDrawn()) {
                renderer.writeHeader(50, 15);
                self.markDrawn();
                NotationBuilder.writeIntPair(0, 1);
                leftDial.render();
                NotationBuilder.beginSeparator();
                double progress = 1.0;
                drawKnob(48.0, 13.0, progress);
                NotationBuilder.endBlock();
            }
            else {
                renderer.writeOpenBlock(false);
                leftDial.renderIfChanged();
                NotationBuilder.endBlock();
            }
        } else if (CMD_PWM_MODE_PANEL == cmdByte) {
            // Mirrors the 'b' panel, but with rightDial.
            if (!self.isDrawn()) {
                renderer.writeHeader(50, 15);
                self.markDrawn();
                NotationBuilder.writeIntPair(0, 1);
                rightDial.render();
                NotationBuilder.beginSeparator();
                double progress = 1.0;
                drawKnob(48.0, 13.0, progress);
                NotationBuilder.endBlock();
            }
            else {
                renderer.writeOpenBlock(false);
                rightDial.renderIfChanged();
                NotationBuilder.endBlock();
            }
        } else if (CMD_PWM_PANEL == cmdByte) {
            // The first call sends a 50 by 13 header and the gauge; later calls send only the
            // gauge's changes.
            if (!self.isDrawn()) {
                renderer.writeHeader(50, 13);
                self.markDrawn();
                pwmSelector.render();
                NotationBuilder.beginSeparator();
                NotationBuilder.endBlock();
            }
            else {
                renderer.writeOpenBlock(false);
                pwmSelector.renderIfChanged();
                NotationBuilder.endBlock();
            }
        } else if (CMD_OUTPUT_PANEL == cmdByte) {
            // The first call sends a 50 by 12 header, an "Output" caption at (15, 6) and the
            // toggle; later calls send only the toggle's changes.
            if (!self.isDrawn()) {
                renderer.writeHeader(50, 12);
                self.markDrawn();
                TextNode text = NotationBuilder.newTextNode();
                text.exponent = 3;
                text.label = "Output";
                text.primaryOffset = 15.0;
                text.secondaryOffset = 6.0;
                text.emitBar();
                toggleSwitch.render();
                NotationBuilder.beginSeparator();
                NotationBuilder.endBlock();
            }
            else {
                renderer.writeOpenBlock(false);
                toggleSwitch.renderIfChanged();
                NotationBuilder.endBlock();
            }
        } else if (CMD_BOOT == cmdByte) {
            // Each call while isDrawn is false runs one step picked by readInt. Only step 0 calls
            // markDrawn, and a value outside 0 to 9 returns "{}".
            if (!self.isDrawn()) {
                long action = self.readInt();
                if (action == 0) {
                    // Step 0 sends a 29 by 27 header, draws the board and sets labelsPending. It
                    // adds three texts with repeats pollDelay + 2, + 1 and + 0; the last is
                    // written at (9, 15.5) after writePair.
                    renderer.writeHeaderWith(layoutWidth, layoutHeight, 15, true);
                    self.markDrawn();
                    bootSequencer.drawAt();
                    bootSequencer.buildBoard();
                    labelsPending = true;
                    TextNode text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay + 2;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = "Loading";
                    text.level = 1;
                    text.primaryOffset = 9.0;
                    text.secondaryOffset = 12.0;
                    text.emitBar();

                    text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay + 1;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = "Board Layout";
                    text.primaryOffset = 9.0;
                    text.secondaryOffset = 14.0;
                    text.level = 1;
                    text.emitBar();

                    NotationBuilder.writePair(9.0, 15.5);
                    text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = ".........";
                    text.emitBar();
                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();
                }
                else if (action == 1) {
                    // Steps 1 to 8 share one pattern: an open block, a text with repeat pollDelay
                    // and that step's label, then one slice of parts. The parts are the pin
                    // labels, pins a–d, e–h, i–l, m–n, A0–A2, A3–A5, and finally the board segment
                    // with a–h redrawn.
                    renderer.writeOpenBlock(true);
                    TextNode text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = " ........";
                    text.emitBar();
                    bootSequencer.buildPinLabels();
                    NotationBuilder.endBlock();
                }
                else if (action == 2) {
                    renderer.writeOpenBlock(true);
                    TextNode text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = "  .......";
                    text.emitBar();
                    digitalPinA.render();
                    digitalPinB.render();
                    digitalPinC.render();
                    digitalPinD.render();
                    NotationBuilder.endBlock();
                }
                else if (action == 3) {
                    renderer.writeOpenBlock(true);
                    TextNode text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = "   ......";
                    text.emitBar();
                    digitalPinE.render();
                    digitalPinF.render();
                    digitalPinG.render();
                    digitalPinH.render();
                    NotationBuilder.endBlock();
                }
                else if (action == 4) {
                    renderer.writeOpenBlock(true);
                    TextNode text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = "    .....";
                    text.emitBar();
                    // Steps 4 and 5 shift by (0, −0.25) before drawing their pins, while steps 6
                    // and 7 write a zero shift.
                    NotationBuilder.writePair(0.0, -0.25);
                    digitalPinI.render();
                    digitalPinJ.render();
                    digitalPinK.render();
                    digitalPinL.render();
                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();
                }
                else if (action == 5) {
                    renderer.writeOpenBlock(true);
                    TextNode text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = "     ....";
                    text.emitBar();
                    NotationBuilder.writePair(0.0, -0.25);
                    digitalPinM.render();
                    digitalPinN.render();
                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();
                }
                else if (action == 6) {
                    renderer.writeOpenBlock(true);
                    TextNode text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = "      ...";
                    text.emitBar();
                    // Analog pins
                    NotationBuilder.writePair(0.0, 0.0);
                    analogPin0.render();
                    analogPin1.render();
                    analogPin2.render();
                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();
                }
                else if (action == 7) {
                    renderer.writeOpenBlock(true);
                    TextNode text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = "       ..";
                    text.emitBar();
                    // Analog pins
                    NotationBuilder.writePair(0.0, 0.0);
                    analogPin3.render();
                    analogPin4.render();
                    analogPin5.render();
                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();
                }
                else if (action == 8) {
                    renderer.writeOpenBlock(true);
                    TextNode text = NotationBuilder.newTextNode();
                    text.repeat = pollDelay;
                    text.exponent = -3;
                    text.degree = 1;
                    text.index = 15;
                    text.label = "       .";
                    text.emitBar();
                    // resetDigitalPins redraws only pins a–h; pins i–n are sent with their own
                    // render calls in steps 4 and 5.
                    bootSequencer.buildSegment();
                    resetDigitalPins();
                    NotationBuilder.endBlock();
                }
                else if (action == 9) {
                    renderer.writeOpenBlock(false);
                    // resetAll covers the segment and every pin and analog cell through
                    // renderIfChanged, and then the board is flushed.
                    resetAll();
                    bootSequencer.flush();
                    NotationBuilder.endBlock();
                }
                else {
                    NotationBuilder.appendString("{}");
                }
            }
            else {
                renderer.writeOpenBlock(false);
                // Sends three head nodes numbered pollDelay, + 1 and + 2, the same repeats as step
                // 0's texts, then clears the flag so they are not repeated.
                if (labelsPending) {
                    TypedNode node = NotationBuilder.newHeadNode();
                    node.repeat = pollDelay;
                    node.compact = false;
                    node.emitBar();

                    node = NotationBuilder.newHeadNode();
                    node.repeat = pollDelay + 1;
                    node.compact = false;
                    node.emitBar();

                    node = NotationBuilder.newHeadNode();
                    node.repeat = pollDelay + 2;
                    node.compact = false;
                    node.emitBar();

                    labelsPending = false;
                }
                resetAll();
                NotationBuilder.endBlock();
            }
        } else if (CMD_AIM == cmdByte) {
            if (!self.isDrawn()) {
                // The first call sends a 29 by 13 header, the help hint and the drop node at the
                // cursor, then a knob at (27.85, 11.85) with value 0.58. Later calls only move the
                // pointer.
                renderer.writeHeaderWith(layoutWidth, layoutMargin, 15, false);
                self.markDrawn();
                helpSlider.render();
                // Gives (14.5, 6.5, 2.9): the centre of the 29 by 13 area and zoomScale minus 0.1.
                NotationBuilder.writeTriple((double)layoutWidth / 2.0f, (double)layoutMargin / 2.0f, (double)zoomScale - 0.1);

                DropNode shape = NotationBuilder.newDropNode();
                shape.symbol = 'a';
                shape.primaryOffset = (double)cursorCol;
                shape.secondaryOffset = (double)cursorRow;
                shape.emitBar();
                NotationBuilder.beginSeparator();

                double progress = 0.58;
                drawKnob((double)layoutWidth - 1.15, (double)layoutMargin - 1.15, progress);
                NotationBuilder.endBlock();
            }
            else {
                drawPointer();
            }
        } else if (CMD_ARM == cmdByte) {
            // The first call sends a 29 by 27 header, shows and activates the zoom box, adds a
            // calibrateKey mark with suffixCount 512 and a drop node at the origin.
            if (!self.isDrawn()) {
                renderer.writeHeaderWith(layoutWidth, layoutHeight, 15, false);
                self.markDrawn();
                zoomBox.render();
                zoomBox.activate();

                MarkNode marker = NotationBuilder.newMarkNode();
                marker.setText(calibrateKey);
                marker.rangeStart = (double)layoutWidth;
                marker.rangeEnd =  (double)layoutHeight;
                marker.suffixCount = 512;
                marker.emitBar();
                DropNode shape = NotationBuilder.newDropNode();
                shape.symbol = 'a';
                shape.primaryOffset = 0.0;
                shape.secondaryOffset = 0.0;
                shape.emitBar();
                NotationBuilder.endBlock();
            }
            else {
                renderer.writeOpenBlock(false);
                // Each later call resends the origin drop node and the cursor rectangle, then a
                // calibrateKey mark with suffixCount 256.
                DropNode shape = NotationBuilder.newDropNode();
                shape.symbol = 'a';
                shape.primaryOffset = 0.0;
                shape.secondaryOffset = 0.0;
                shape.emitBar();
                drawCursor();
                MarkNode marker = NotationBuilder.newMarkNode();
                marker.setText(calibrateKey);
                marker.rangeStart = (double)layoutWidth;
                marker.rangeEnd =  (double)layoutHeight;
                marker.suffixCount = 256;
                marker.emitBar();
                // The drag node carries a rectangle the same size as drawCursor's, 9.67 by 4.33,
                // but with fixed offsets instead of the cursor position. The zoom box is then
                // deactivated.
                ExNode drag = NotationBuilder.newExNode();
                drag.key = calibrateKey;
                RectNode rectangle = NotationBuilder.newRectNode();
                rectangle.repeat = slowDelay;
                rectangle.uppercase = 1;
                rectangle.index = 9;
                rectangle.rangeStart = layoutWidth / zoomScale;
                rectangle.rangeEnd = layoutMargin / zoomScale;
                rectangle.primaryOffset = 65534.0;
                rectangle.secondaryOffset = 65532.0;
                drag.child = rectangle;
                drag.emitBar();
                zoomBox.deactivate();
                NotationBuilder.endBlock();
            }
        } else if (CMD_CLEAR == cmdByte) {
            // Appends nothing; it clears the selection and flags all 14 pins and 6 analog cells so
            // the next renderIfChanged pass includes them.
            clearSelection();
            for (int i = 0; i < 14; i++) {
                digitalPins[i].changed = true;
            }
            for (int i = 0; i < 6; i++) {
                analogPins[i].dirty = true;
            }
        } else {
            NotationBuilder.appendString("{}");
        }

        // Collects everything appended since reset at the top of this call.
        String out = NotationBuilder.getOutput();

        return new ViewStateAdapter(out);
    }

    /**
     * Writes (x, y, scale) and then a group of nodes numbered fastDelay to fastDelay + 3. The
     * callers pass 1.0 for the panels and 0.58 for the aim view. It ends with its own separator.
     */
    public final void drawKnob(double x, double y, double scale) {
        renderer.writeTriple(x, y, scale);
        CurveNode curve = new CurveNode();
        // scale is assigned twice; the second value is kept, 1.8 for this curve and 1.5 for the
        // next two.
        curve.scale = 1;
        curve.repeat = fastDelay;
        curve.scale = 1.8;
        curve.primaryOffset = 0.0;
        curve.secondaryOffset = 0.0;
        curve.index = 0;
        curve.emitBar();

        curve = new CurveNode();
        curve.scale = 1;
        curve.repeat = fastDelay + 1;
        curve.scale = 1.5;
        curve.primaryOffset = 0.0;
        curve.secondaryOffset = 0.0;
        curve.index = 15;
        curve.emitBar();

        TextNode text = NotationBuilder.newTextNode();
        text.repeat = fastDelay + 2;
        text.label = "x";
        text.index = 0;
        text.primaryOffset = 0.0;
        text.secondaryOffset = -0.5;
        text.emitBar();

        // The stop key's mark has a range of 0.01 by 0.01 and sits at the knob's position.
        MarkNode marker = NotationBuilder.newMarkNode();
        marker.repeat = fastDelay + 3;
        marker.setText(stopKey);
        marker.rangeStart = 0.01;
        marker.rangeEnd = 0.01;
        marker.emitBar();

        // The drag node's curve reuses repeat fastDelay + 1 and scale 1.5 from the second curve,
        // but with index 0 instead of 15.
        ExNode drag = NotationBuilder.newExNode();
        drag.key = stopKey;
        curve = new CurveNode();
        curve.scale = 1;
        curve.repeat = fastDelay + 1;
        curve.scale = 1.5;
        curve.primaryOffset = 0.0;
        curve.secondaryOffset = 0.0;
        curve.index = 0;
        drag.child = curve;
        drag.emitBar();
        NotationBuilder.beginSeparator();
    }

    /**
     * Emits one rectangle at the cursor, 29 / 3.0 ≈ 9.67 wide and 13 / 3.0 ≈ 4.33 high, with
     * repeat slowDelay. It opens no block, so callers must have one open.
     */
    public final void drawCursor() {
        RectNode rectangle = NotationBuilder.newRectNode();
        rectangle.repeat = slowDelay;
        rectangle.uppercase = 1;
        rectangle.index = 9;
        rectangle.rangeStart = layoutWidth / zoomScale;
        rectangle.rangeEnd = layoutMargin / zoomScale;
        rectangle.primaryOffset = (double)cursorCol;
        rectangle.secondaryOffset = (double)cursorRow;
        rectangle.emitBar();
    }

    /**
     * Sets selectedPin to -1 and removes the highlight from all 14 pins, not only the one that was
     * selected.
     */
    public final void clearSelection() {
        selectedPin = -1;
        for (int i = 0; i < 14; i++) {
            digitalPins[i].alternate = false;
        }
    }


    /**
     * Clears the selection first, then writes the block with 0 in place of frameDelay.
     */
    public final void sendDefaultView() {
        clearSelection();

        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(0);
        NotationBuilder.appendString("|X");
        NotationBuilder.appendString("|B-");
        NotationBuilder.appendString("|P-");
        NotationBuilder.appendString("|C-");
        NotationBuilder.appendString("|D-");
        NotationBuilder.appendString("}");
    }

    /**
     * Redraws pins a–h through resetDigitalPins and then pins i–n and the six analog cells, so
     * every cell goes through renderIfChanged once.
     */
    public final void resetAll() {
        bootSequencer.buildSegment();
        resetDigitalPins();
        digitalPinI.renderIfChanged();
        digitalPinJ.renderIfChanged();
        digitalPinK.renderIfChanged();
        digitalPinL.renderIfChanged();
        digitalPinM.renderIfChanged();
        digitalPinN.renderIfChanged();
        analogPin0.renderIfChanged();
        analogPin1.renderIfChanged();
        analogPin2.renderIfChanged();
        analogPin3.renderIfChanged();
        analogPin4.renderIfChanged();
        analogPin5.renderIfChanged();
    }

    /**
     * Opens and ends its own block, so it is called only where no other block is open.
     */
    public final void drawPointer() {
        renderer.writeOpenBlock(false);
        DropNode shape = NotationBuilder.newDropNode();
        shape.symbol = 'a';
        shape.primaryOffset = (double)cursorCol;
        shape.secondaryOffset = (double)cursorRow;
        shape.emitBar();
        NotationBuilder.endBlock();
    }

    /**
     * Same shape as the stop reply of the 'X' command but with A before X-. It also clears the
     * selection.
     */
    public final void showErrorScreen() {
        clearSelection();
        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(frameDelay);
        NotationBuilder.appendString("|A");
        NotationBuilder.appendString("|X-");
        NotationBuilder.appendString("|B-");
        NotationBuilder.appendString("|P-");
        NotationBuilder.appendString("|C-");
        NotationBuilder.appendString("|D-");
        NotationBuilder.appendString("}");
    }

    /**
     * True only for indexes 3, 5, 6 and 9; for these pins level 2 picks the PWM screen instead of
     * the analog one.
     */
    public static boolean isSpecialPin(int pinIndex) {
        return pinIndex == 3 || pinIndex == 5 || pinIndex == 6 || pinIndex == 9;
    }

    public final void updatePinState(int pinIndex) {
        // Any index outside 2..13, including -1, returns with no effect. Only index 13 touches the
        // board, where compact becomes 1 if that pin's flag is nonzero and 0 otherwise.
        if (pinIndex < 2) return;
        if (pinIndex >= 14) return;
        if (pinIndex == 13) {
            if (digitalPins[13].flag != 0) {
                bootSequencer.compact = 1;
            }
            else {
                bootSequencer.compact = 0;
            }
        }
    }

    /**
     * This and the next two screen helpers keep the selection, unlike sendDefaultView and
     * showErrorScreen, so later 'C' and 'D' commands still act on the same pin.
     */
    public final void showAnalogScreen() {
        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(0);
        NotationBuilder.appendString("|X");
        NotationBuilder.appendString("|B");
        NotationBuilder.appendString("|P-");
        NotationBuilder.appendString("|C-");
        NotationBuilder.appendString("|D");
        NotationBuilder.appendString("}");
    }

    public final void showPwmScreen() {
        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(0);
        NotationBuilder.appendString("|X");
        NotationBuilder.appendString("|B-");
        NotationBuilder.appendString("|P");
        NotationBuilder.appendString("|C-");
        NotationBuilder.appendString("|D");
        NotationBuilder.appendString("}");
    }

    public final void showOutputScreen() {
        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(0);
        NotationBuilder.appendString("|X");
        NotationBuilder.appendString("|P");
        NotationBuilder.appendString("|B-");
        NotationBuilder.appendString("|C");
        NotationBuilder.appendString("|D-");
        NotationBuilder.appendString("}");
    }

    /**
     * Covers only pins a–h; resetAll follows it with i–n.
     */
    public final void resetDigitalPins() {
        digitalPinA.renderIfChanged();
        digitalPinB.renderIfChanged();
        digitalPinC.renderIfChanged();
        digitalPinD.renderIfChanged();
        digitalPinE.renderIfChanged();
        digitalPinF.renderIfChanged();
        digitalPinG.renderIfChanged();
        digitalPinH.renderIfChanged();
    }


}
