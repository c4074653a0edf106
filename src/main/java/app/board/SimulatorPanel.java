/*
 * Drives a simulated microcontroller board panel through a character protocol. processMessage
 * calls NotationBuilder.reset(), lets the base class parse the message into command, and picks a
 * branch by the first character; each branch appends drawing or state notation to the shared
 * builder, which is returned wrapped in a ViewStateAdapter. The board is first built in numbered
 * loading steps, then redrawn piecewise through renderIfChanged on the pins and controls.
 * Selecting a digital pin copies its level, PWM size and output flag into the two mode selectors,
 * the PWM gauge and the output switch; edits on those controls are written back to the selected
 * pin. The helper blocks sent by sendIdle, sendStatus and the sendPinMode methods switch which
 * mode cards are shown.
 */
package app.board;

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
 * Holds the pin selection, the zoom cursor and the pin widgets between messages. Every reply
 * depends on that state, so the handlers must be called on the same instance.
 */
public final class SimulatorPanel extends ScreenBase {

    /**
     * Scene id shared by drawKnob and the zoomed-view outline rectangle. Both use the same id for
     * the zoom window rectangle.
     */
    private final int gaugeId;

    /**
     * Same object as the static NotationBuilder calls below. The instance form is used only for
     * the header and open-block writers.
     */
    final NotationBuilder canvas = NotationBuilder.instance;
    /**
     * Sent as the timeout field of the initial layout, of sendStatus and of the full reset under
     * 'X'. The other state blocks send 0 instead.
     */
    final int idleTimeout = 2000;
    /**
     * Selector A drives the 'B' command and selector B drives the 'P' command. A pin's level is
     * copied into both when the pin is selected.
     */
    final PullupDiagram pinSelectorA = new PullupDiagram(false), pinSelectorB = new PullupDiagram(true);
    /**
     * Its level is taken from touchX in the 'C' handler and stored as the selected pin's size.
     */
    final LabelledGauge pwmDisplay = new LabelledGauge('P', 1);
    /**
     * Its level mirrors the selected pin's flag. The 'D' handler toggles it between 0 and 1.
     */
    final TrendLabel switchControl = new TrendLabel(1);
    /**
     * Index into digitalPins, or -1 when nothing is selected. Pins 0 and 1 are never stored here,
     * because clicking them sends sendIdle instead.
     */
    int selectedPin = -1;
    /**
     * Help markers for the zoom view ('z') and the overview ('x'). Under 'A' and 'X', a key equal
     * to their symbol is treated as a click on the marker.
     */
    final Marker zoomHelp = new Marker('Z',2);
    final Marker pinHelp = new Marker('Z',2);
    /**
     * boardToken names the clickable board area in the zoom view. cancelToken is both the overview
     * command letter and the key of the cancel box drawn by drawLabels.
     */
    private final char boardToken = 'x', cancelToken = 'X';
    /**
     * Base id of the four scene entries that drawLabels writes at labelBaseY through labelBaseY +
     * 3.
     */
    private final int labelBaseY;
    /**
     * Divides the panel width and knob radius to size the zoom window. For example, 116 / 3 ≈
     * 38.67 wide and 57 / 3 = 19 high.
     */
    private final float pixelScale = 3f;
    /**
     * Ids loadingRow, +1 and +2 hold the progress dots, "Board Layout" and "Loading". The 'a'
     * handler clears them by these same ids.
     */
    private final int loadingRow;

    {
        // reserve a block of scene ids from the shared id counter
        int baseId = androidx.activity.j_2.j;
        // Ids are offsets from the counter value read at construction. With a counter of 100,
        // gaugeId is 500, labelBaseY 801 and loadingRow 905, and the counter is advanced to 108.
        gaugeId = baseId + 400;
        labelBaseY = baseId + 701;
        // Advances the shared counter by 8 so that the next instance reads a different base.
        androidx.activity.j_2.j = baseId + 8;
        loadingRow = baseId + 805;
    }

    // knob
    private int cursorX = 58, cursorY = 36, knobRadius = 57, panelWidth = 116, panelHeight = 114;
    // board
    private final ArduinoPinout resetButton = new ArduinoPinout(1);
    // digital pins
    private final GlyphCell digitalPin0 = new GlyphCell('a',1), digitalPin1 = new GlyphCell('b',1), digitalPin2 = new GlyphCell('c',1), digitalPin3 = new GlyphCell('d',1), digitalPin4 = new GlyphCell('e',1), digitalPin5 = new GlyphCell('f',1), digitalPin6 = new GlyphCell('g',1), digitalPin7 = new GlyphCell('h',1), digitalPin8 = new GlyphCell('i',1), digitalPin9 = new GlyphCell('j',1), digitalPin10 = new GlyphCell('k',1), digitalPin11 = new GlyphCell('l',1), digitalPin12 = new GlyphCell('m',1), digitalPin13 = new GlyphCell('n', 1);
    // analog pins
    final LabelElement analogPin0 = new LabelElement(3), analogPin1 = new LabelElement(3), analogPin2 = new LabelElement(3), analogPin3 = new LabelElement(3), analogPin4 = new LabelElement(3), analogPin5 = new LabelElement(3);
    /**
     * Indexed by pin number, so index 5 holds the cell with letter 'f'. The 'X' handler relies on
     * this when it maps a clicked letter back to a pin.
     */
    final private GlyphCell[] digitalPins = new GlyphCell[14];
    final private LabelElement[] analogPins = new LabelElement[6];
    /**
     * Set when loading step 0 draws the loading texts. The first 'a' after drawing clears it and
     * removes those texts.
     */
    private boolean loaded;

    /**
     * Returns true only for pins 3, 5, 6, 9, 10 and 11. It decides whether a selected pin gets the
     * PWM selector (P) or the plain selector (B).
     */
    private static boolean isPwmPin(int selectedPin) {
        if (selectedPin == 3) return true;
        if (selectedPin == 5)
            return true;
        if (selectedPin == 6)
            return true;
        if (selectedPin == 9)
            return true;
        if (selectedPin == 10)
            return true;
        return selectedPin == 11;
    }

    private final Random random = new Random();
    /**
     * Command characters handled by handleCommand():
     *  .                → status / initial layout
     *  A                → zoomed board actions (zoom button, cursor move)
     *  X                → overview actions (pin selection)
     *  B                → pin mode selector A
     *  P                → pin mode selector B (PWM)
     *  C                → PWM value
     *  D                → digital output state toggle
     *  b / p / c / d    → control cards (pinSelectorA, pinSelectorB, pwmDisplay, switchControl)
     *  a                → load the board layout step by step
     *  x / z            → overview and zoom views
     *  !                → mark all pins for redraw
     */
    public SimulatorPanel() {
        // Places both help markers at the same spot, sets the PWM card's text and bounds, and lays
        // out the pins. It then fills the two lookup arrays that the handlers index by pin number.
        version = "v17";
        zoomHelp.offsetX = 110;
        zoomHelp.offsetY = 6;
        zoomHelp.setOffset(-20, 28);
        zoomHelp.text = "<-2>Drag red box\nto zoom in on the controls";
        zoomHelp.resize();

        // help pin marker
        pinHelp.offsetX = 110;
        pinHelp.offsetY = 6;
        pinHelp.setOffset(-20, 28);
        pinHelp.text = "<-2>Click Digital pin to configure.\nAnalog pins are display only.";
        pinHelp.resize();

// pwm label/value
        pwmDisplay.text = "<+3><bk>PWM ";
        // The PWM gauge and output switch get fixed sizes here, and the board widget gets its
        // offset.
        pwmDisplay.setBounds(10, 8);

// output switch
        switchControl.setSize(35, 6);

// board size
        resetButton.offsetX = 20;
        resetButton.offsetY = 14;

        // digital pins
        digitalPin0.setGrid(76, 88);
        // Digital pins stand in one column at x = 76, stepping 4 units up from pin 0 at y = 88.
        // Pin 13 therefore lands at 88 − 4·13 = 36.
        digitalPin1.setGrid(76, 84);
        digitalPin2.setGrid(76, 80);
        digitalPin3.setGrid(76, 76);
        digitalPin4.setGrid(76, 72);
        digitalPin5.setGrid(76, 68);
        digitalPin6.setGrid(76, 64);
        digitalPin7.setGrid(76, 60);
        digitalPin8.setGrid(76, 56);
        digitalPin9.setGrid(76, 52);
        digitalPin10.setGrid(76, 48);
        digitalPin11.setGrid(76, 44);
        digitalPin12.setGrid(76, 40);
        digitalPin13.setGrid(76, 36);

        // Fills digitalPins in pin order. Selection, the redraw loop under '!' and the index
        // lookup under 'X' all rely on this order.
        digitalPins[0] = digitalPin0;
        digitalPins[1] = digitalPin1;
        digitalPins[2] = digitalPin2;
        digitalPins[3] = digitalPin3;
        digitalPins[4] = digitalPin4;
        digitalPins[5] = digitalPin5;
        digitalPins[6] = digitalPin6;
        digitalPins[7] = digitalPin7;
        digitalPins[8] = digitalPin8;
        digitalPins[9] = digitalPin9;
        digitalPins[10] = digitalPin10;
        digitalPins[11] = digitalPin11;
        digitalPins[12] = digitalPin12;
        digitalPins[13] = digitalPin13;

// analog pins
        analogPin0.text = "A0";
        analogPin1.text = "A1";
        analogPin2.text = "A2";
        analogPin3.text = "A3";
        analogPin4.text = "A4";
        analogPin5.text = "A5";

        // Analog pins share x = 0 and step 4 units from A0 at y = 68 down to A5 at y = 88. Their
        // preset values run from 100 to 1023.
        analogPin0.setValue(100);
        analogPin0.setOrigin(0, 68);
        analogPin1.setValue(200);
        analogPin1.setOrigin(0, 72);
        analogPin2.setValue(400);
        analogPin2.setOrigin(0, 76);
        analogPin3.setValue(600);
        analogPin3.setOrigin(0, 80);
        analogPin4.setValue(800);
        analogPin4.setOrigin(0, 84);
        analogPin5.setValue(1023);
        analogPin5.setOrigin(0, 88);

        // analogPins is only used by the '!' handler to mark every analog widget dirty.
        analogPins[0] = analogPin0;
        analogPins[1] = analogPin1;
        analogPins[2] = analogPin2;
        analogPins[3] = analogPin3;
        analogPins[4] = analogPin4;
        analogPins[5] = analogPin5;

    }


    /**
     * Handles one incoming message and returns everything written to the builder for it. Unknown
     * command characters, and unknown loading steps under 'a', produce "{}".
     */
    @Override
    public ViewStateAdapter processMessage(byte[] i) {
        NotationBuilder.reset();
        parseCommand(i);
        // The branch is chosen by the first character of the command parsed just above, so command
        // must not be empty here.
        final char scode = command.charAt(0);
        if ('.' == scode) {
            for (int j = 0; j < analogPins.length; j++) {
            }
            // Once drawn, '.' only resends the status block. Before that it clears the selection
            // and writes the initial layout.
            if (isDrawn()) {
                sendStatus();

            } else {
                resetPins();

                // The layout opens with the idle timeout and then lists mode cards X, B, P, C, D
                // and A. Each card is paired with the lowercase command that draws it, and all but
                // A carry "-", the same off marker used in the state blocks.
                NotationBuilder.appendString("{,");
                NotationBuilder.appendString("~`");
                NotationBuilder.appendInt(idleTimeout);
                markDrawn();


                // mode X
                NotationBuilder.appendString("|+X-~x");

                // mode B
                NotationBuilder.appendString("|+B-~b");
                // mode P
                NotationBuilder.appendString("|+P-~p");

                // mode C
                NotationBuilder.appendString("|+C-~c");
                // mode D
                NotationBuilder.appendString("|+D-~d");
                // mode A
                NotationBuilder.appendString("|+A~z");


                // Closes the layout block opened with "{,".
                NotationBuilder.appendString("}");
            }

        } else if ('A' == scode) {
            // Key of the element touched in the zoomed board view.
            final char cmdid = getKeyChar();

            // check if card zoom button pressed
            if (zoomHelp.getSymbol() == cmdid) {
                // Pressing the zoom help marker redraws only the zoom window rectangle at the
                // current cursor.
                canvas.writeOpenBlock(false);
                drawKnob();

                NotationBuilder.endBlock();

            } else if (boardToken == cmdid) {
                // board touched: move the zoom cursor

                cursorX = touchX;
                cursorY = touchY;
                // Moving the zoom window also drops any pin selection. The block then shows A and
                // X and hides the pin control cards.
                resetPins();

                NotationBuilder.appendString("{;`");
                NotationBuilder.appendInt(0);
                // show mode A
                NotationBuilder.appendString("|A");
                // show mode X
                NotationBuilder.appendString("|X");
                // turn off mode B
                NotationBuilder.appendString("|B-");
                // turn off PWM mode
                NotationBuilder.appendString("|P-");
                // turn off PWM value
                NotationBuilder.appendString("|C-");
                // turn off toggle output
                NotationBuilder.appendString("|D-");

                NotationBuilder.appendString("}");
            } else {
                // Any other key gets this reply, and the state stays unchanged.
                NotationBuilder.appendString("{+}");
            }
        } else if (cancelToken == scode) {
            // The overview ('X') gets the key of the clicked element. The key is a help marker, a
            // pin letter 'a' to 'n', the cancel box (X itself) or something else.
            final char token = getKeyChar();

            if (pinHelp.getSymbol() == token) {

                // Clicking the help marker sends an open block with nothing inside it.
                canvas.writeOpenBlock(false);
                NotationBuilder.endBlock();

            } else if (cancelToken != token) {
                // find index
                int iu = -1;
                // Linear search by letter. For example, 'f' gives iu = 5, and a letter outside 'a'
                // to 'n' leaves iu at −1.
                for (int i1 = 0; i1 < digitalPins.length; i1++) {
                    if (digitalPins[i1].letter == token) {
                        iu = i1;
                        break;
                    }
                }
                // Outcomes: a new pin selects it, the same pin again clears the selection, and no
                // pin redraws the cursor.
                if (iu >= 0) {
                    int oldSelectedPin = selectedPin;
                    // if the selected pin changed
                    if (oldSelectedPin != iu) {

                        // The old pin is unhighlighted before the branch on iu, so switching from
                        // pin 5 to pin 0 still clears pin 5.
                        if (oldSelectedPin >= 0) {
                            // deselect old pin
                            digitalPins[oldSelectedPin].alternate = false;
                        }

                        // if serial pin configuration selected then make it not active
                        if (iu < 2) {
                            // reset selectable components
                            sendIdle();

                        } else {

                            // Pins 2 to 13 become the selection. Both selectors, the PWM gauge and
                            // the switch are loaded from that pin so that the cards show its
                            // stored state.
                            selectedPin = iu;

                            // select new pin
                            digitalPins[selectedPin].alternate = true;
                            // Both selectors get the pin's level because either card may be shown
                            // next, depending on isPwmPin.
                            pinSelectorA.setMode(digitalPins[selectedPin].getLevel());

                            pinSelectorB.setMode(digitalPins[selectedPin].getLevel());


                            pinSelectorA.dirty = true;
                            pinSelectorB.dirty = true;

                            // The PWM gauge takes the pin's stored size and the switch takes its
                            // flag. Only the switch is marked dirty here.
                            pwmDisplay.setLevel(digitalPins[selectedPin].size);
                            switchControl.setLevel(digitalPins[selectedPin].flag);
                            switchControl.dirty = true;

                            // select component
                            if (digitalPins[selectedPin].getLevel() == 3) {
                                // Which cards appear depends on the pin's level and PWM ability.
                                // Level 3 shows the value card, level 2 shows the output toggle
                                // with selector P or B, and other levels show only the selector.
                                sendPinModeA();
                            } else if (digitalPins[selectedPin].getLevel() == 2) {
                                if (isPwmPin(selectedPin)) {
                                    sendPinModeP();

                                } else {
                                    sendPinModeB();
                                }
                            } else {
                                // Same layout as sendPinModeP, except that the output toggle D
                                // stays off.
                                if (isPwmPin(selectedPin)) {
                                    NotationBuilder.appendString("{;`");
                                    NotationBuilder.appendInt(0);
                                    NotationBuilder.appendString("|X");
                                    // turn off mode B
                                    NotationBuilder.appendString("|B-");
                                    // draw PWM mode
                                    NotationBuilder.appendString("|P");
                                    // turn off PWM value
                                    NotationBuilder.appendString("|C-");
                                    // disable toggle output
                                    NotationBuilder.appendString("|D-");
                                    NotationBuilder.appendString("}");
                                } else {

                                    // Same layout as sendPinModeB, except that the output toggle D
                                    // stays off.
                                    NotationBuilder.appendString("{;`");
                                    NotationBuilder.appendInt(0);
                                    NotationBuilder.appendString("|X");
                                    // draw pull up mode
                                    NotationBuilder.appendString("|B");
                                    // turn off PWM mode
                                    NotationBuilder.appendString("|P-");
                                    // turn off PWM value
                                    NotationBuilder.appendString("|C-");
                                    // disable toggle output
                                    NotationBuilder.appendString("|D-");
                                    NotationBuilder.appendString("}");
                                }
                            }
                        }
                    } else {
                        // clicked the selected pin again
                        if (oldSelectedPin == iu) {
                            // reset selectable components
                            sendIdle();

                        } else {
                            sendStatus();
                        }
                    }
                } else {
                    // clicked outside the pins ( resend cursor )
                    drawCursor();
                }
            } else {

                // reset
                resetPins();

                // The cancel box clears the selection and returns to the zoomed view. It hides X
                // and shows A, using the idle timeout like sendStatus.
                NotationBuilder.appendString("{;`");
                NotationBuilder.appendInt(idleTimeout);
                NotationBuilder.appendString("|X-");
                NotationBuilder.appendString("|A");
                // turn off mode B
                NotationBuilder.appendString("|B-");
                // turn off PWM mode
                NotationBuilder.appendString("|P-");
                // turn off PWM value
                NotationBuilder.appendString("|C-");
                // turn off toggle output
                NotationBuilder.appendString("|D-");
                NotationBuilder.appendString("}");
            }
        } else if ('B' == scode) {
            // mode selector A
            final char cmdid = getKeyChar();
            // Cancel from selector A drops the selection through sendIdle.
            if (cancelToken == cmdid) {
                // reset selectable components
                sendIdle();

            } else {
                // Maps the clicked channel key to a mode from 0 to 3. A key that matches no
                // channel leaves the mode as it was.
                if (pinSelectorA.channelA == cmdid) {
                    pinSelectorA.setMode(0);
                } else if (pinSelectorA.channelB == cmdid) {
                    pinSelectorA.setMode(1);
                } else if (pinSelectorA.channelC == cmdid) {
                    pinSelectorA.setMode(2);
                } else if (pinSelectorA.channelPwm == cmdid) {
                    pinSelectorA.setMode(3);
                }
                // see if a pin is selected
                if (selectedPin >= 0) {
                    // then update that pin state for rendering backdrop colors
                    digitalPins[selectedPin].setLevel(pinSelectorA.flag);
                    // The selector's flag becomes the pin's level. For pins other than 13,
                    // updatePin has no effect here.
                    updatePin(selectedPin);
                }

                // Level 3 brings up the PWM value card. Level 2 brings up the output toggle with
                // selector B. Any other level clears the selection through sendIdle.
                if (pinSelectorA.flag == 3) {
                    sendPinModeA();

                } else {
                    if (pinSelectorA.flag == 2) {
                        sendPinModeB();
                    } else {
                        // reset selectable components
                        sendIdle();

                    }
                }
            }
        } else if ('P' == scode) {
            // mode selector B
            final char cmdid = getKeyChar();
            if (cancelToken == cmdid) {
                // reset selectable components
                sendIdle();

            } else {
                // Same flow as the 'B' handler, but through selector B. Level 2 here answers with
                // sendPinModeP, so the P card stays visible.
                if (pinSelectorB.channelA == cmdid) {
                    pinSelectorB.setMode(0);
                } else if (pinSelectorB.channelB == cmdid) {
                    pinSelectorB.setMode(1);
                } else if (pinSelectorB.channelC == cmdid) {
                    pinSelectorB.setMode(2);
                } else if (pinSelectorB.channelPwm == cmdid) {
                    pinSelectorB.setMode(3);
                }
                // see if a pin is selected
                if (selectedPin >= 0) {
                    // then update that pin state for rendering backdrop colors
                    digitalPins[selectedPin].setLevel(pinSelectorB.flag);
                    updatePin(selectedPin);
                }

                // Level 3 also maps to sendPinModeA on this selector, so a PWM pin keeps P and
                // shows the value card.
                if (pinSelectorB.flag == 3) {
                    sendPinModeA();

                } else {
                    if (pinSelectorB.flag == 2) {
                        sendPinModeP();
                    } else {
                        // reset selectable components
                        sendIdle();

                    }
                }
            }
        } else if ('C' == scode) {
            // PWM value card. Cancel drops the selection, and the gauge symbol sets a new value.
            final char cmdid = getKeyChar();
            if (cancelToken == cmdid) {
                // reset selectable components
                sendIdle();

            } else {
                // This path relies on a pin being selected, since selectedPin indexes digitalPins
                // directly.
                if (pwmDisplay.getSymbol() == cmdid) {

                    // The touch x position becomes the gauge level, and the pin stores the level
                    // that the gauge reports back.
                    pwmDisplay.setLevel(touchX);
                    digitalPins[selectedPin].size = pwmDisplay.getLevel();
                    updatePin(selectedPin);

                    // Keeps cards A and C shown, with a zero timeout, after the value change.
                    NotationBuilder.appendString("{;`");
                    NotationBuilder.appendInt(0);
                    NotationBuilder.appendString("|A");

                    NotationBuilder.appendString("|C");
                    NotationBuilder.appendString("}");

                } else {
                    // Touches elsewhere on the card leave the state unchanged.
                    NotationBuilder.appendString("{+}");
                }
            }
        } else if ('D' == scode) {
            final char cmdid = getKeyChar();
            if (cancelToken == cmdid) {
                // reset selectable components
                sendIdle();

            } else {
                if (switchControl.symbol == cmdid) {

                    // Toggles between 0 and 1, and any nonzero level becomes 0. The new state is
                    // stored on the pin, and for pin 13 updatePin also sets the board compact flag.
                    switchControl.setLevel(switchControl.level == 0 ? 1 : 0);
                    digitalPins[selectedPin].setHighlight(switchControl.level);
                    updatePin(selectedPin);
                    // Like the 'C' reply, this keeps A and the output card D shown with a zero
                    // timeout.
                    NotationBuilder.appendString("{;`");
                    NotationBuilder.appendInt(0);
                    NotationBuilder.appendString("|A");

                    NotationBuilder.appendString("|D");
                    NotationBuilder.appendString("}");

                } else {
                    NotationBuilder.appendString("{+}");
                }
            }
        } else if ('b' == scode) {

            // Selector A card. The first draw writes a 50×15 header, the selector, a zoom entry
            // and the labels. Later draws send only what renderIfChanged finds changed.
            if (!isDrawn()) {
                // target card size
                canvas.writeHeader(50, 15);
                markDrawn();
                // pinSelectorA
                NotationBuilder.writeIntPair(0, 1);
                pinSelectorA.render();


                // extend component
                NotationBuilder.beginSeparator();

                // Zoom entry for the card: 48 by 13 at ratio 0.25, just under the 50×15 header.
                NotationBuilder.appendString("|z~");

                NotationBuilder.appendInt(48);
                NotationBuilder.appendChar('~');
                NotationBuilder.appendInt(13);

                // card zoom ratio
                NotationBuilder.appendString("~0.25");


                // Adds the shared outline and cancel box, so a click on the cancel box reaches
                // this card's handler as cancelToken.
                drawLabels();
                // extend component
                NotationBuilder.beginSeparator();

                NotationBuilder.endBlock();


            } else {
                // Incremental path: only selector parts that changed are re-emitted.
                canvas.writeOpenBlock(false);
                // pinSelectorA
                pinSelectorA.renderIfChanged();

                // end draw call
                NotationBuilder.endBlock();
            }

        } else if ('p' == scode) {

            // Selector B card, built exactly like the 'b' card but rendering pinSelectorB.
            if (!isDrawn()) {
                // target card size
                canvas.writeHeader(50, 15);
                markDrawn();
                // pinSelectorB
                NotationBuilder.writeIntPair(0, 1);
                pinSelectorB.render();


                // extend component
                NotationBuilder.beginSeparator();

                // Same 48 by 13 zoom entry at ratio 0.25 as the 'b' card.
                NotationBuilder.appendString("|z~");

                NotationBuilder.appendInt(48);
                NotationBuilder.appendChar('~');
                NotationBuilder.appendInt(13);

                // card zoom ratio
                NotationBuilder.appendString("~0.25");


                drawLabels();
                // extend component
                NotationBuilder.beginSeparator();

                NotationBuilder.endBlock();


            } else {
                canvas.writeOpenBlock(false);
                // pinSelectorB
                pinSelectorB.renderIfChanged();

                // end draw call
                NotationBuilder.endBlock();
            }

        } else if ('c' == scode) {

            // PWM card. The first draw writes a 50×13 header and the gauge, and later draws
            // re-emit only its changes.
            if (!isDrawn()) {
                // target card size
                canvas.writeHeader(50, 13);

                markDrawn();
                pwmDisplay.render();
                // close, start component
                NotationBuilder.beginSeparator();

                NotationBuilder.endBlock();


            } else {
                // Incremental path for the PWM gauge after the first draw.
                canvas.writeOpenBlock(false);
                pwmDisplay.renderIfChanged();
                NotationBuilder.endBlock();
            }
        } else if ('d' == scode) {

            // Output card. The first draw writes a 50×12 header, an "Output" title at (15, 6) and
            // the switch. Later draws call buildSegment on the switch.
            if (!isDrawn()) {
                // target card size
                canvas.writeHeader(50, 12);
                markDrawn();

                // entity header
                TextNode cmd = NotationBuilder.newTextNode();
                cmd.exponent = 3;
                cmd.label = "Output";
                cmd.primaryOffset = 15;
                cmd.secondaryOffset = 6;
                cmd.emitBar();
                switchControl.render();
                // close, start component
                NotationBuilder.beginSeparator();

                NotationBuilder.endBlock();


            } else {
                // Re-emits the switch segment each time, with no change check as on the other
                // cards.
                canvas.writeOpenBlock(false);
                switchControl.buildSegment();
                NotationBuilder.endBlock();
            }
        } else if ('a' == scode) {
            // Board loading. While isDrawn() reports false, the integer read from the message
            // picks one step. Step 0 writes the header, board and loading texts, steps 1–8 shorten
            // the dots and add parts, and step 9 renders changes and flushes the board.
            if (!isDrawn()) {
                final long type = readInt();
                if (type == 0) {
                    // Full panel size 116×114, the same header as the zoom view.
                    NotationBuilder.instance.writeHeaderWith(panelWidth, panelHeight, 0x0F, true);
                    markDrawn();

                    // board
                    resetButton.drawAt();
                    resetButton.buildBoard();

                    // Marks the loading texts as present so that the drawn path knows to remove
                    // them.
                    loaded = true;
                    // The three loading rows use fixed ids so that later steps can overwrite the
                    // dots row and the drawn path can remove all three.
                    TextNode cmd = NotationBuilder.newTextNode();
                    cmd.repeat = loadingRow + 2;
                    cmd.exponent = 9;
                    cmd.degree = 1;
                    cmd.index = 0x0F;
                    // entity header
                    cmd.label = "Loading";
                    cmd.level = 1;
                    cmd.primaryOffset = 38;
                    cmd.secondaryOffset = 18;


                    cmd.emitBar();
                    TextNode cmd1 = NotationBuilder.newTextNode();
                    cmd1.repeat = loadingRow + 1;
                    cmd1.exponent = 9;
                    cmd1.degree = 1;
                    cmd1.index = 0x0F;
                    // entity header
                    cmd1.label = "Board Layout";
                    cmd1.primaryOffset = 38;
                    cmd1.secondaryOffset = 26;
                    cmd1.level = 1;

                    cmd1.emitBar();

                    // Positions the row of progress dots below the two titles.
                    NotationBuilder.writeIntPair(38, 32);

                    TextNode cmd2 = NotationBuilder.newTextNode();
                    cmd2.repeat = loadingRow;
                    cmd2.exponent = 9;
                    cmd2.degree = 1;
                    cmd2.index = 0x0F;
                    // progress dots
                    cmd2.label = ".........";
                    cmd2.emitBar();

                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();
                } else if (type == 1) {
                    // Each later step rewrites the dots row at loadingRow with one dot fewer. Step
                    // 1 has eight dots, step 7 has two and step 8 has one.
                    canvas.writeOpenBlock(true);


                    TextNode cmd2 = NotationBuilder.newTextNode();
                    cmd2.repeat = loadingRow;
                    cmd2.exponent = 9;
                    cmd2.degree = 1;
                    cmd2.index = 0x0F;
                    // progress dots
                    cmd2.label = " ........";
                    cmd2.emitBar();

                    // board
                    resetButton.buildPinLabels();


                    NotationBuilder.endBlock();

                } else if (type == 2) {
                    // Steps 2 to 5 render the digital pins in groups: 0–3, 4–7, 8–11 and 12–13.
                    canvas.writeOpenBlock(true);

                    TextNode cmd2 = NotationBuilder.newTextNode();
                    cmd2.repeat = loadingRow;
                    cmd2.exponent = 9;
                    cmd2.degree = 1;
                    cmd2.index = 0x0F;
                    // progress dots
                    cmd2.label = "  .......";
                    cmd2.emitBar();

                    digitalPin0.render();
                    digitalPin1.render();
                    digitalPin2.render();
                    digitalPin3.render();
                    NotationBuilder.endBlock();

                } else if (type == 3) {
                    canvas.writeOpenBlock(true);

                    TextNode cmd2 = NotationBuilder.newTextNode();
                    cmd2.repeat = loadingRow;
                    cmd2.exponent = 9;
                    cmd2.degree = 1;
                    cmd2.index = 0x0F;
                    // progress dots
                    cmd2.label = "   ......";
                    cmd2.emitBar();

                    digitalPin4.render();
                    digitalPin5.render();
                    digitalPin6.render();
                    digitalPin7.render();
                    NotationBuilder.endBlock();

                } else if (type == 4) {
                    canvas.writeOpenBlock(true);

                    TextNode cmd2 = NotationBuilder.newTextNode();
                    cmd2.repeat = loadingRow;
                    cmd2.exponent = 9;
                    cmd2.degree = 1;
                    cmd2.index = 0x0F;
                    // progress dots
                    cmd2.label = "    .....";
                    cmd2.emitBar();
                    // Steps 4 and 5 write an offset pair of (0, −1) before their pin groups. Steps
                    // 6 and 7 write (0, 0) before the analog pins.
                    NotationBuilder.writeIntPair(0, -1);

                    digitalPin8.render();
                    digitalPin9.render();

                    digitalPin10.render();
                    digitalPin11.render();

                    // close, start component
                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();

                } else if (type == 5) {
                    canvas.writeOpenBlock(true);

                    TextNode cmd2 = NotationBuilder.newTextNode();
                    cmd2.repeat = loadingRow;
                    cmd2.exponent = 9;
                    cmd2.degree = 1;
                    cmd2.index = 0x0F;
                    // progress dots
                    cmd2.label = "     ....";
                    cmd2.emitBar();
                    NotationBuilder.writeIntPair(0, -1);


                    digitalPin12.render();
                    digitalPin13.render();

                    // close, start component
                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();

                } else if (type == 6) {
                    canvas.writeOpenBlock(true);

                    TextNode cmd2 = NotationBuilder.newTextNode();
                    cmd2.repeat = loadingRow;
                    cmd2.exponent = 9;
                    cmd2.degree = 1;
                    cmd2.index = 0x0F;
                    // progress dots
                    cmd2.label = "      ...";
                    cmd2.emitBar();
                    // Steps 6 and 7 render the analog pins, A0–A2 and then A3–A5.
                    NotationBuilder.writeIntPair(0, 0);


                    analogPin0.render();
                    analogPin1.render();
                    analogPin2.render();
                    // close, start component
                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();

                } else if (type == 7) {
                    canvas.writeOpenBlock(true);

                    TextNode cmd2 = NotationBuilder.newTextNode();
                    cmd2.repeat = loadingRow;
                    cmd2.exponent = 9;
                    cmd2.degree = 1;
                    cmd2.index = 0x0F;
                    // progress dots
                    cmd2.label = "       ..";
                    cmd2.emitBar();
                    NotationBuilder.writeIntPair(0, 0);


                    analogPin3.render();

                    analogPin4.render();
                    analogPin5.render();
                    // close, start component
                    NotationBuilder.beginSeparator();
                    NotationBuilder.endBlock();

                } else if (type == 8) {
                    canvas.writeOpenBlock(true);

                    TextNode cmd2 = NotationBuilder.newTextNode();
                    cmd2.repeat = loadingRow;
                    cmd2.exponent = 9;
                    cmd2.degree = 1;
                    cmd2.index = 0x0F;
                    // progress dots
                    cmd2.label = "       .";
                    cmd2.emitBar();


                    // board
                    resetButton.buildSegment();


                    // Step 8 finishes the board segment and renders any changed digital pins 0–7.
                    resetDigitalPinsAll();
                    NotationBuilder.endBlock();

                } else if (type == 9) {
                    // Last step: render remaining changes on every pin, then flush the board
                    // widget.
                    canvas.writeOpenBlock(false);
                    resetComponents();
                    resetButton.flush();

                    NotationBuilder.endBlock();
                } else {
                    NotationBuilder.appendString("{}");
                }
            } else {
                // Drawn path: clears the loading texts once, then re-emits every changed board
                // part.
                canvas.writeOpenBlock(false);

                if (loaded) {
                    // remove the loading texts
                    TypedNode cmd = NotationBuilder.newHeadNode();
                    // Head nodes at the three loading ids with compact false remove the texts
                    // added in step 0. Clearing loaded ensures this happens only once.
                    cmd.repeat = loadingRow;
                    cmd.compact = false;
                    cmd.emitBar();
                    TypedNode cmd1 = NotationBuilder.newHeadNode();
                    cmd1.repeat = loadingRow + 1;
                    cmd1.compact = false;
                    cmd1.emitBar();
                    TypedNode cmd2 = NotationBuilder.newHeadNode();
                    cmd2.repeat = loadingRow + 2;
                    cmd2.compact = false;
                    cmd2.emitBar();
                    loaded = false;
                }
                // Renders every changed board part: the board segment, all 14 digital pins and all
                // 6 analog pins.
                resetComponents();


                NotationBuilder.endBlock();
            }

        } else if ('x' == scode) {
            // Overview card: a header panelWidth wide and knobRadius high (116×57), the pin help,
            // the cursor marker, a zoom entry and the labels. Once drawn, it resends only the
            // cursor marker.
            if (!isDrawn()) {

                canvas.writeHeaderWith(panelWidth, knobRadius, 0x0F, false);
                markDrawn();

                pinHelp.render();

                // Writes half the width and height, 58 and 28.5, with a scale of 3 − 0.1 = 2.9.
                NotationBuilder.writeTriple((float) panelWidth / (float) 2, (float) knobRadius / (float) 2, pixelScale - 0.1);
                // Cursor marker 'a' at the stored zoom cursor. drawCursor writes the same node.
                DropNode cmd1 = NotationBuilder.newDropNode();
                cmd1.symbol = 'a';
                cmd1.primaryOffset = cursorX;
                cmd1.secondaryOffset = cursorY;
                cmd1.emitBar();

                // close, start component
                NotationBuilder.beginSeparator();

                // Zoom entry 5 units smaller than the header, 111×52, at ratio 0.58.
                NotationBuilder.appendString("|z~");
                NotationBuilder.appendInt(panelWidth - 5);
                NotationBuilder.appendChar('~');
                NotationBuilder.appendInt(knobRadius - 5);
                NotationBuilder.appendString("~0.58");
                drawLabels();

                // close, start component
                NotationBuilder.beginSeparator();

                NotationBuilder.endBlock();
            } else {
                drawCursor();
            }
        } else if ('z' == scode) {
            // Zoom view: the first draw writes the full-size header, the zoom help, a clickable
            // board area keyed by boardToken and a cursor marker at the origin. Later draws add
            // the knob and the outlined zoom window.
            if (!isDrawn()) {
                canvas.writeHeaderWith(panelWidth, panelHeight, 0x0F, false);
                markDrawn();
                zoomHelp.render();

                // activate() here is paired with deactivate() in the redraw path.
                zoomHelp.activate();

                MarkNode cmd1 = NotationBuilder.newMarkNode();
                cmd1.setText(boardToken);
                cmd1.rangeStart = panelWidth;
                cmd1.rangeEnd = panelHeight;

                // The first draw uses a suffixCount of 0x200, and the redraw below uses 256
                // (0x100).
                cmd1.suffixCount = 0x200;
                cmd1.emitBar();

                // The cursor marker is placed at (0, 0) in this view, while the overview places it
                // at the cursor.
                DropNode cmd3 = NotationBuilder.newDropNode();
                cmd3.symbol = 'a';
                cmd3.primaryOffset = 0;
                cmd3.secondaryOffset = 0;

                cmd3.emitBar();
                NotationBuilder.endBlock();

            } else {
                // The redraw writes the marker, then the knob, then the board area, then the
                // outlined window.
                canvas.writeOpenBlock(false);


                DropNode cmd3 = NotationBuilder.newDropNode();
                cmd3.symbol = 'a';
                cmd3.primaryOffset = 0;
                cmd3.secondaryOffset = 0;

                cmd3.emitBar();

// render knob
                drawKnob();

                // render board
                MarkNode cmd1 = NotationBuilder.newMarkNode();
                // Clicks here come back as boardToken under the 'A' command and move the cursor.
                cmd1.setText(boardToken);
                cmd1.rangeStart = panelWidth;
                cmd1.rangeEnd = panelHeight;
                cmd1.suffixCount = 256;

                cmd1.emitBar();


                // Keys the outline rectangle to the board area by boardToken.
                ExNode cmd2 = NotationBuilder.newExNode();
                cmd2.key = boardToken;

                // Reuses gaugeId, so this outline and the drawKnob rectangle are the same scene
                // entry. Its size is 116/3 by 57/3, the same as in drawKnob.
                RectNode cmd = NotationBuilder.newRectNode();
                cmd.repeat = gaugeId;
                cmd.closed = true;
                cmd.index = 0x09;

                cmd.rangeStart = panelWidth / pixelScale;
                cmd.rangeEnd = knobRadius / pixelScale;
                cmd.primaryOffset = 65534;
                cmd.secondaryOffset = 65532;


                // The rectangle is attached as a child rather than emitted on its own. Only cmd2
                // is emitted.
                cmd2.child = cmd;


                cmd2.emitBar();

                // Undoes the activate() call from the first draw.
                zoomHelp.deactivate();

                NotationBuilder.endBlock();

            }
        } else if ('!' == scode) {
            // reset state
            resetPins();

            // mark all pins for redraw
            for (int j = 0; j < 14; j++) {
                // Marks every pin for redraw, so the next incremental 'a' pass re-emits all 14
                // digital and 6 analog pins. This branch writes no block of its own.
                digitalPins[j].changed = true;
            }

            for (int i1 = 0; i1 < 6; i1++) {
                analogPins[i1].dirty = true;
            }

        } else {
            NotationBuilder.appendString("{}");
        }
        // Wraps everything written since the reset at the top of this method.
        return new ViewStateAdapter(NotationBuilder.getOutput());
    }

    // zoom window outline, label and the cancel box
    private void drawLabels() {
        // Writes the zoom window outline (id labelBaseY, scale 7), an inner curve (labelBaseY + 1,
        // index 15), an "x" label and a 1×1 clickable cancel box keyed by cancelToken. Cards 'b',
        // 'p' and 'x' call it after their zoom entries.
        final CurveNode grid = new CurveNode();
        grid.uppercase = 1;
        grid.repeat = labelBaseY;
        grid.scale = 7;
        grid.primaryOffset = 0;
        grid.secondaryOffset = 0;
        grid.index = 0;

        grid.emitBar();


        final CurveNode grid1 = new CurveNode();
        grid1.uppercase = 1;
        grid1.repeat = labelBaseY+1;
        grid1.scale = 6;
        grid1.primaryOffset = 0;
        grid1.secondaryOffset = 0;
        grid1.index = 15;

        grid1.emitBar();

        // The "x" label sits at id labelBaseY + 2, two units above the origin.
        TextNode cmd = NotationBuilder.newTextNode();
        cmd.repeat = labelBaseY + 2;
        cmd.label = "x";
        cmd.exponent = 12;
        cmd.index = 0;
        cmd.primaryOffset = 0;
        cmd.secondaryOffset = -2;
        cmd.emitBar();

        // Clicks on this box arrive as cancelToken, which the card handlers treat as cancel.
        final MarkNode lineSet = NotationBuilder.newMarkNode();
        lineSet.repeat = labelBaseY + 3;
        lineSet.setText(cancelToken);
        lineSet.rangeStart = 1;
        lineSet.rangeEnd = 1;
        lineSet.emitBar();


        final ExNode grid3 = NotationBuilder.newExNode();
        grid3.key = cancelToken;

        // Reuses id labelBaseY + 1 with index 0 instead of 15, so the inner curve is restyled when
        // the cancel box is keyed.
        int id = labelBaseY + 1;
        final CurveNode grid2 = new CurveNode();
        grid2.uppercase = 1;
        grid2.repeat = id;
        grid2.scale = 6;
        grid2.primaryOffset = 0;
        grid2.secondaryOffset = 0;
        grid2.index = 0;

        // Only the child curve is attached here. It is emitted through grid3, not on its own.
        grid3.child = grid2;
        grid3.emitBar();


    }


    /**
     * Emits the zoom window rectangle at the cursor, sized panelWidth/3 by knobRadius/3. With the
     * defaults that is about 38.67×19 at (58, 36).
     */
    private void drawKnob() {
        RectNode cmd = NotationBuilder.newRectNode();
        cmd.repeat = gaugeId;
        cmd.closed = true;
        cmd.index = 0x09;
        cmd.rangeStart = (float) panelWidth / pixelScale;
        cmd.rangeEnd = (float) knobRadius / pixelScale;

        cmd.primaryOffset = cursorX;
        cmd.secondaryOffset = cursorY;

        cmd.emitBar();
    }

    /**
     * Clears the selection and unhighlights every pin. It does not touch the selectors, gauge or
     * switch.
     */
    private void resetPins() {
        selectedPin = -1;
        for (int i = 0; i < 14; i++) {
            digitalPins[i].alternate = false;
        }
    }

    /**
     * Clears the selection and shows only the overview card X, with a zero timeout. Cancel on any
     * control card ends here.
     */
    private void sendIdle() {
        resetPins();
        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(0);

        NotationBuilder.appendString("|X");
        // deselect B
        NotationBuilder.appendString("|B-");
        // turn off mode P
        NotationBuilder.appendString("|P-");
        // disable value C
        NotationBuilder.appendString("|C-");
        // disable toggle output D
        NotationBuilder.appendString("|D-");
        NotationBuilder.appendString("}");
    }

    /**
     * Renders every changed board part: the board segment, digital pins 0–7 via
     * resetDigitalPinsAll, pins 8–13 and A0–A5.
     */
    private void resetComponents() {
        resetButton.buildSegment();
        resetDigitalPinsAll();

        digitalPin8.renderIfChanged();
        digitalPin9.renderIfChanged();
        digitalPin10.renderIfChanged();
        digitalPin11.renderIfChanged();
        digitalPin12.renderIfChanged();
        digitalPin13.renderIfChanged();

        analogPin0.renderIfChanged();
        analogPin1.renderIfChanged();
        analogPin2.renderIfChanged();
        analogPin3.renderIfChanged();
        analogPin4.renderIfChanged();
        analogPin5.renderIfChanged();
    }

    /**
     * Resends only the cursor marker at the stored cursor, inside its own open block.
     */
    private void drawCursor() {
        canvas.writeOpenBlock(false);

        DropNode cmd1 = NotationBuilder.newDropNode();
        cmd1.symbol = 'a';
        cmd1.primaryOffset = cursorX;
        cmd1.secondaryOffset = cursorY;

        cmd1.emitBar();

        NotationBuilder.endBlock();
    }

    /**
     * Clears the selection and shows only A with the idle timeout, hiding X and every control
     * card. The drawn '.' command replies with this block.
     */
    private void sendStatus() {
        resetPins();
        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(idleTimeout);
        // keep status
        NotationBuilder.appendString("|A");
        // deselect X
        NotationBuilder.appendString("|X-");
        // deselect B
        NotationBuilder.appendString("|B-");
        // turn off mode P
        NotationBuilder.appendString("|P-");
        // disable value C
        NotationBuilder.appendString("|C-");
        // disable toggle output D
        NotationBuilder.appendString("|D-");
        NotationBuilder.appendString("}");
    }

    /**
     * Only pin 13 has an effect here, setting the board compact flag from its output state. Pins 2 to 12
     * change nothing, and values outside 2 to 13 are ignored. The parameter shadows the field of
     * the same name.
     */
    private void updatePin(int selectedPin) {
        // Indexes 0 and 1 never get past this check, and neither does −1.
        if (selectedPin >= 2 && selectedPin < 14) {
            if (selectedPin == 13) {

                // pin 13 drives the board LED
                if (digitalPins[13].flag != 0) {
                    // The board's compact value follows pin 13's flag: 1 for any nonzero flag,
                    // otherwise 0.
                    resetButton.compact = 1;
                } else {
                    resetButton.compact = 0;
                }
            }


        }
    }

    /**
     * Shows X, the plain selector B and the output toggle D, and hides P and C. Used for level-2
     * pins that have no PWM.
     */
    private void sendPinModeB() {
        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(0);
        NotationBuilder.appendString("|X");
        // draw mode B
        NotationBuilder.appendString("|B");
        // turn off mode P
        NotationBuilder.appendString("|P-");
        // turn off mode C
        NotationBuilder.appendString("|C-");
        // send toggle output D
        NotationBuilder.appendString("|D");

        NotationBuilder.appendString("}");
    }

    /**
     * Shows X, selector P and the output toggle D, and hides B and C. Used for level-2 PWM pins.
     */
    private void sendPinModeP() {
        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(0);
        NotationBuilder.appendString("|X");
        // disable mode B
        NotationBuilder.appendString("|B-");
        // select mode P
        NotationBuilder.appendString("|P");
        // turn off value C
        NotationBuilder.appendString("|C-");

        // send toggle output D
        NotationBuilder.appendString("|D");

        NotationBuilder.appendString("}");
    }

    /**
     * Shows X, selector P and the value card C, and hides B and D. Used whenever the pin's level
     * is 3.
     */
    private void sendPinModeA() {
        NotationBuilder.appendString("{;`");
        NotationBuilder.appendInt(0);
        NotationBuilder.appendString("|X");
        // select mode P
        NotationBuilder.appendString("|P");
        // turn off mode B
        NotationBuilder.appendString("|B-");
        // show value C
        NotationBuilder.appendString("|C");
        // turn off toggle output D
        NotationBuilder.appendString("|D-");

        NotationBuilder.appendString("}");
    }

    /**
     * Renders changes on digital pins 0–7 only. Callers render pins 8–13 themselves, as
     * resetComponents does.
     */
    private void resetDigitalPinsAll() {
        digitalPin0.renderIfChanged();
        digitalPin1.renderIfChanged();
        digitalPin2.renderIfChanged();
        digitalPin3.renderIfChanged();
        digitalPin4.renderIfChanged();
        digitalPin5.renderIfChanged();
        digitalPin6.renderIfChanged();
        digitalPin7.renderIfChanged();
    }
}
