/*
 * Simulates a demo device: processMessage parses each incoming command, picks a screen builder
 * from the command's first character, and returns that builder's message text wrapped in a
 * ViewStateAdapter. nextLogLine separately supplies CSV text lines for the data-logging plots.
 * Nested builders take the command prefix and an offset, read the character after that offset to
 * choose an action, and use readInt or readString for its argument. Screen state lives in public
 * fields shared across calls, so each reply reflects every earlier command. Most screens send
 * their full layout (starting "{,") only when isRefresh() is false, and otherwise send "{;"
 * updates carrying just the items that change.
 */
package app.bluetooth;

import android.util.Log;

import app.circuit.scene.ExNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.connection.MainActivity;
import app.connection2.CsvNumericUtils;
import app.screen.ScreenBase;
import app.connection.PfodAppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Demo pfodDevice that builds the example screens and the raw data lines.
 */
public final class PfodDemoScreens extends ScreenBase {

    /**
     * Formatter for the "{@" reply in processMessage. It prints year/month/day and then hours,
     * minutes, seconds and milliseconds. It is static, so all instances share it.
     */
    public final static SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    static {
        // Runs once when the class loads, before any instance can answer "@". Every timestamp
        // therefore uses the zone in CsvNumericUtils.gmtZone rather than the device's default
        // zone.
        timestampFormat.setTimeZone(CsvNumericUtils.gmtZone);
    }

    /**
     * Tag for the Log.d call in updateDaysInMonth.
     */
    public String logTag;
    /**
     * Adds noise to measuredValue in the power supply example: nextInt(10) - 5 gives an offset
     * from -5 to +4.
     */
    public Random random;

    /**
     * Appended after an item's command on several screens, ahead of the item text.
     */
    public String footer;
    public String title;
    /**
     * Placed right after the screen-type character on the main menu and on the selection, number
     * and text input screens, ahead of their prompt text.
     */
    public String screenKey;
    /**
     * processMessage inserts one of these marks after each main-menu item's command, choosing the
     * visited one once the matching *Shown flag is true. The constructor sets all four marks to
     * "", so as built the two states look the same.
     */
    public String visitedMark;
    public String unvisitedMark;
    public String visitedInfoMark;
    public String unvisitedInfoMark;

    public NotationBuilder encoder;
    public boolean logging;
    /**
     * Each flag is set when processMessage first routes a command into its area and is cleared
     * only by reset(). The flags choose the main-menu marks. dataLoggingShown also switches
     * nextLogLine from a plain counter to the CSV streams.
     */
    public boolean infoShown;
    public boolean dataLoggingShown;
    public boolean languagesShown;
    public boolean textInputShown;
    public boolean numberInputShown;
    public boolean menusShown;
    public boolean formattingShown;
    /**
     * Reply for the current processMessage call. It is reset to "{}" at the start of each call, so
     * commands that only store a value (such as "xy" or "TT") answer with an empty message.
     */
    public String response;
    /**
     * Counter that nextLogLine emits until data logging has been visited. It is static, so all
     * instances share it, and reset() does not clear it.
     */
    public static volatile int sequence = 0;

    /**
     * Channels for the RGB colour example, each set by its slider, whose item gives 255 and 0 as
     * its limits. reset() restores 100, 120 and 140.
     */
    public int red;
    public int green;
    public int blue;

    /**
     * Each row cursor (msRow, rawRow, motorRow) is -1 until its stream's header has been sent, and
     * afterwards indexes the DataTable array for that stream. msTime accumulates the synthetic
     * millisecond stamp. motorCycle counts completed passes over the motor samples.
     */
    public int msRow;
    public long msTime;
    public int rawRow;
    public int motorCycle;
    public int motorRow;

    /**
     * Count arrivals at the two Demo Info pages, so only the first arrival sends the full page.
     * The "." command zeroes both.
     */
    public int infoVisits;
    public int pfodVisits;

    /**
     * Fields set here but not in reset() keep their values across reset(): the date, fan speed,
     * slider value, picker and colour-block offsets. reset() runs last, so the log cursors, flags
     * and sample values start from their defaults.
     */
    public PfodDemoScreens() {
        logTag = "PfodDemoScreens";
        random = new Random();
        title = "<bg 000040>";
        screenKey = "<bg 000040>";
        footer = "<bg bl>";
        visitedMark = "";
        unvisitedMark = "";
        visitedInfoMark = "";
        unvisitedInfoMark = "";
        // An empty sample means each formatting row adds nothing after its command.
        formatSample = "";
        // month is zero-based, because updateDaysInMonth switches on m + 1, so 6 here is July. A
        // maxDay of 31 matches that month.
        year = 2014;
        month = 6;
        day = 6;
        maxDay = 31;
        // Index into the fan item's list, so 0 selects "Off".
        fanSpeed = 0;
        sliderValue = 50;
        // Compared with touchInput.getKeyChar(), so only touch input whose key char matches is
        // handled. It is also the text of every MarkNode and the key of the ExNode built by the
        // pickers.
        pickerChar = 'a';
        // Used as the two size values of the drawing item and its MarkNode in buildColourPicker.
        touchRow = 50;
        touchCol = 50;
        // First colour number of each block in the 256-colour picker. Block A holds 0 to 15 in 8
        // columns by 2 rows. Each 6-by-6 block after it adds 36: 16, 52, 88, 124, 160, 196. Block
        // H holds the last 24 colours, 232 to 255, in 6 columns by 4 rows.
        colourOffsetB = 16;
        colourOffsetC = 52;
        colourOffsetD = 88;
        colourOffsetE = 124;
        colourOffsetF = 160;
        colourOffsetG = 196;
        colourOffsetH = 232;
        reset();
    }

    /**
     * Builds the next chunk of raw data text. Once the data-logging area has been visited, each
     * call can add one line from each of three streams (date rows, millisecond-stamped rows, motor
     * samples), and each stream sends its header first. When all three streams are exhausted the
     * result is an empty string. Before that area is visited, each call emits the next sequence
     * number instead.
     */
    @Override
    public final String nextLogLine() {
        StringBuilder sb = new StringBuilder();
        if (dataLoggingShown) {
            // A value of -1 means the header has not gone out. After it, rows 0 to 102 of
            // DataTable.dateLabels follow, one per call, and at 103 this stream goes silent.
            if (rawRow == -1) {
                rawRow++;
                String dateRaw = "date,temp,Rh\n";
                sb.append(dateRaw);
            } else {
                if (rawRow < 103) {
                    sb.append(DataTable.dateLabels[rawRow++]).append("\n");
                }
            }
            // The header and a reset of msTime to 0 go out together, so the stamps restart
            // whenever reset() puts msRow back to -1.
            if (msRow == -1) {
                msRow++;
                String msRaw = "ms,temp,Rh";
                sb.append(msRaw).append(",").append("\n");
                msTime = 0;
                if (msTime >= 0x100000000L) {
                    msTime = msTime - 0x100000000L;
                }
            } else {
                if (msRow < 32) {
                    // Each data row advances 2,400,000 ms before it is printed. The first row is
                    // stamped 2400000 and the 32nd, the last, 76800000.
                    msTime += 600000 * 4; // 40 mins offset
                    // wrap around like a 32 bit millisecond counter
                    if (msTime >= 0x100000000L) {
                        // Adding 0xffffffff00000000L equals subtracting 2^32 in 64-bit two's
                        // complement. This keeps msTime below 4294967296, the way an unsigned
                        // 32-bit counter rolls over.
                        msTime = msTime + 0xffffffff00000000L;
                    }
                    // Row layout: the stamp, then the matching DataTable.timeLabels entry, then a
                    // trailing comma that leaves an empty last field.
                    sb.append(msTime).append(",").append(DataTable.timeLabels[msRow++]).append(",").append("\n");
                }
            }
            // The header's two trailing commas give the motor lines two empty columns after the
            // readings.
            if (motorRow == -1) {
                motorRow++;
                String motorRaw = "time(sec),RPM Setpoint,RPM,Motor Drive (pwm count),,\n";
                sb.append(motorRaw);
            } else {
                if (motorRow < 235) {
                    // Each sample row holds the time first and the readings after it. The time is
                    // shifted by 220000 per completed pass, so later passes continue the time axis
                    // rather than restarting it. For example, a row time of 5.0 on pass 2 is
                    // written as 440005.0.
                    double[] rows = DataTable.samples[motorRow++];
                    double time = rows[0];
                    time += motorCycle * 220000;
                    sb.append(time).append(",");
                    // Every middle column gets a trailing comma. The last column gets two more, so
                    // each line ends with the same two empty fields as the header.
                    for (int i = 1; i < rows.length - 1; i++) {
                        sb.append(rows[i]).append(",");
                    }
                    sb.append(rows[rows.length - 1]).append(",").append(",").append("\n");
                    // repeat the loop 10 times
                    if (motorRow >= 235 && motorCycle < 10) {
                        motorRow = 0;
                        motorCycle++;
                    }
                }
            }
        } else {
            // Incremented before it is appended, so the first line after loading is "1".
            sequence++;
            sb.append(sequence).append("\n");
        }
        return sb.toString();
    }

    /**
     * Drives the free-drawing example. The offset is the length of the prefix that names this
     * screen, so cmd becomes the prefix of every item command. With nothing after the offset, the
     * screen is sent (or the select menu on refresh). Otherwise the next character picks "w" for
     * touch drawing, "n" for clearing or "c" for sending the drawing item.
     */
    public final String buildColourPicker(String prefix, int offset) {
        String returnString = "{}";
        String cmd = prefix.substring(0, offset);
        if (prefix.length() == offset) {
            if (!isRefresh()) {
                // fresh build
                StringBuilder html = new StringBuilder("{,")
                        .append("~<-2>Random Colours\nPress and drag finger or click to draw on image`0~").append(version)
                        .append("|+").append(cmd).append("w<bg bl><bk>~").append(cmd).append("c")
                        .append("|").append(cmd).append("n<bg bl><w>~Clear Image")
                        .append("}");
                return html.toString();
            } else {
                return buildSelectMenu(cmd);
            }
        } else {
            char c = prefix.charAt(offset);
            if ('w' == c) {
                // only touches on this picker are drawn
                if (pickerChar == touchInput.getKeyChar()) {
                    int sx = touchInput.touchX;
                    int sy = touchInput.touchY;
                    int action = touchInput.touchAction;
                    // Action 4 sends one LineNode from the point stored at the latest action-1
                    // touch to this touch. lastTouchX/Y are not moved here, so consecutive
                    // action-4 messages share that start point. messageCounter rises once per line
                    // sent.
                    if (4 == action) {
                        // line from the previous touch point to this one
                        StringBuilder moi = new StringBuilder("{+");
                        LineNode line = new LineNode();
                        line.repeat = messageCounter++;
                        line.primaryOffset = sx;
                        line.secondaryOffset = sy;
                        line.rangeStart = lastTouchX;
                        line.rangeEnd = lastTouchY;
                        moi.append(line);
                        moi.append("}");
                        return moi.toString();
                    } else if (1 == action) {
                        // Action 1 records the touch as the new start point and opens the reply
                        // with that coordinate pair. It then appends a MarkNode sized touchRow by
                        // touchCol and an ExNode keyed by pickerChar, whose child LineNode ends at
                        // the recorded point. The "|z" item follows them.
                        lastTouchX = sx;
                        lastTouchY = sy;
                        StringBuilder moi = new StringBuilder("{+" + NotationBuilder.writeIntPair(sx, sy));
                        MarkNode cmdNode = NotationBuilder.newMarkNode();
                        cmdNode.setText(pickerChar);
                        cmdNode.rangeStart = touchRow;
                        cmdNode.rangeEnd = touchCol;
                        cmdNode.suffixCount = 256;
                        moi.append(cmdNode);
                        ExNode exNode = NotationBuilder.newExNode();
                        exNode.key = pickerChar;
                        NotationNode origin = new LineNode();
                        origin.primaryOffset = 65534.0;
                        origin.secondaryOffset = 65532.0;
                        origin.rangeStart = lastTouchX;
                        origin.rangeEnd = lastTouchY;
                        exNode.child = origin;
                        moi.append(exNode);
                        moi.append("|z");
                        moi.append("}");
                        return moi.toString();
                    }
                }
            } else if ('n' == c) {
                // Only sets redrawPending and resends the select menu. The next "c" request then
                // rebuilds the drawing item even if it arrives as a refresh.
                redrawPending = true;
                return buildSelectMenu(cmd);
            } else if ('c' == c) {
                // A refresh with nothing pending returns "{+}", which carries no items. A fresh
                // request, or one after a clear, rebuilds the item from touchRow and touchCol with
                // a MarkNode whose suffixCount is 1 instead of the 256 used elsewhere. Clearing
                // the flag first means the redraw happens only once.
                if (!isRefresh() || redrawPending) {
                    redrawPending = false;  // reset

                    StringBuilder moi = new StringBuilder("{+")
                            .append("`")
                            .append(touchRow)
                            .append("`")
                            .append(touchCol)
                            .append("~~")
                            .append(version);

                    MarkNode cmdNode = NotationBuilder.newMarkNode();
                    cmdNode.setText(pickerChar);
                    cmdNode.rangeStart = touchRow;
                    cmdNode.rangeEnd = touchCol;
                    cmdNode.suffixCount = 1;
                    moi.append(cmdNode);

                    moi.append("}");
                    return moi.toString();
                } else {
                    return "{+}";
                }
            }
        }
        // Reached for characters other than w, n and c.
        return returnString;
    }

    /**
     * Static and stateless: for cmd "li" it returns "{;|+liw~lic}".
     */
    public static String buildSelectMenu(String cmd) {
        StringBuilder sb = new StringBuilder();
        sb.append("{;|+").append(cmd).append("w~").append(cmd).append("c");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Running colour number while a picker block is drawn. Each block branch reseeds it from that
     * block's offset, so its value between calls does not matter.
     */
    public int colourIndex;

    /**
     * Handles every command starting with "l". The second character picks a sub-screen, and nested
     * screens use the third and fourth characters the same way. For example, "lld" reaches the
     * date selector and "lldy" its year slider. Branches that only store a value without returning
     * fall through to "{}".
     */
    public final String buildMenuDemo(String prefix) {
        String returnString = "{}";
        String menuRows;
        String cmd = prefix.substring(0, 1);
        if (prefix.length() == 1) {
            if (!isRefresh()) {
                menuRows = "{," + title + "~<-2><b>Examples of Menus, Single and Multi-selection screens and Formatting</b>\n <-1>Everything displayed here, including the flashing, is completely controlled by the messages sent from the pfodDevice (Arduino or other micro)" + "~" + version;
                menuRows += "|" + cmd + "l" + footer + "~<-1>Menus with mixtures of\ntext and slider items";
                menuRows += "|" + cmd + "s" + footer + "~<-1>Single Selection Example";
                menuRows += "|" + cmd + "m" + footer + "~<-1>Multi-selection Example";
                // The formatting item has a "+" after its command until formattingShown is set,
                // and the formatting screen's own text calls "+" the flashing marker. The refresh
                // branch resends just this item so the change shows.
                if (!formattingShown) {
                    menuRows += "|" + cmd + "f+" + footer + "~Formatting Examples";
                } else {
                    menuRows += "|" + cmd + "f" + footer + "~Formatting Examples";
                }
                menuRows += "|" + cmd + "o" + footer + "~<-1>Oxygen Control Example\n<-1>(sound and flashing alerts)";
                menuRows += "|" + cmd + "e" + footer + "~<-1>Enable, Disable, Hide and Unhide Menu items";
                menuRows += "}";
                return menuRows;
            } else {
                // refresh only needs the formatting item state
                menuRows = "{;";
                if (!formattingShown) {
                    menuRows += "|" + cmd + "f+";
                } else {
                    menuRows += "|" + cmd + "f";
                }
                menuRows += "}";
                return menuRows;
            }
        } else {
            char c = prefix.charAt(1);
            if ('s' == c) {
                cmd = prefix.substring(0, 2);
                if (prefix.length() == 2) {
                    // Single-selection screen: the reply command is cmd + "S", the current choice
                    // is singleSelection (-1 after reset()), and the three options follow after
                    // "|" separators.
                    menuRows = "{?" + cmd + "S" + "`" + singleSelection + "~";
                    menuRows += screenKey + "<b><+1>Single Selection Example Screen</b>\n\nThe pfodDevice determines what is displayed on this screen.  \n including the colours of the <g>Level 1</g>, <y>Level 2</y> and <r>Level 3</r>\nWhen you make your single selection it is sent back to the pfodDevice and the previous menu is displayed.\nThe mobile's back button returns to the previous screen without sending any selection.|<g>Level 1|<y>Level 2|<r>Level 3}";
                    return menuRows;
                } else {
                    char w = prefix.charAt(2);
                    if ('S' == w) { // single selection
                        // Only stores the value, so the reply for a selection is "{}".
                        singleSelection = readInt();
                    }
                }
            } else if ('m' == c) {
                cmd = prefix.substring(0, 2);
                if (prefix.length() == 2) {
                    // multiSelectValues already holds its "`"-prefixed values, so it is appended
                    // directly after the reply command. It starts empty after reset().
                    menuRows = "{*" + cmd + "M" + multiSelectValues + "~";
                    menuRows += screenKey + "<b><+1>Multi-selection Example Screen</b>\n\nThe pfodDevice determines what is displayed on this screen.  When you press the Accept button your selection is sent back to the pfodDevice and the previous menu is displayed.|Fade on/off|3 Levels|Flash|SOS}";
                    return menuRows;
                } else {
                    char w = prefix.charAt(2);
                    if ('M' == w) { // multi-selection
                        // Rebuilt from scratch on each reply, so picks from an earlier reply never
                        // remain. One "`" + value pair is added per argument.
                        multiSelectValues = ""; // reset and re-build
                        for (int i = 0; i < argCount(); i++) {
                            multiSelectValues += "`" + readString();
                        }
                    }
                }
            } else if ('l' == c) {
                cmd = prefix.substring(0, 2);
                if (prefix.length() == 2) {
                    // A refresh of this sub-menu changes nothing and answers "{;}".
                    if (!isRefresh()) {

                        menuRows = "{," + title + "~<-3>This demo has a number of examples of mixed menus. The first an example of a menu that  could be used to control a power supply.\nThe second is a color selector\nThe third is a date selector\nThe fourth is a 3 position fan control slider\nThe sliders show text or scaled values plus units as specified by the pfodDevice message.\n The actual values sent and received by the pfodDevice are always integers~" + version;
                        menuRows += "|" + cmd + "p<bg w>~<bl>Power Supply Example";
                        menuRows += "|" + cmd + "c<bg w>~<bl><+1>256 Colour Picker";
                        menuRows += "|" + cmd + "l<bg w>~<+1>RGB <r>Colour</r> <g>Selector</g> <bl>Example</bl>";
                        menuRows += "|" + cmd + "d<bg w>~<bl><+1>Date Selector";
                        menuRows += "|" + cmd + "f<bg w>~<bl><+1>Fan Control";
                        menuRows += "}";
                        return menuRows;
                    } else {
                        return "{;}";
                    }
                } else {
                    char w = prefix.charAt(2);
                    if ('p' == w) {
                        // move the output towards the setpoint
                        int outputSetpoint = supplySetpoint * 903 / 20 + 5;
                        if (!supplyOn) {
                            outputSetpoint = 5;
                        }
                        int delta = outputSetpoint - sliderShown;
                        // The step is about three quarters of the gap, with each division
                        // truncating toward zero. From 0 towards 456 the shown value goes 342,
                        // 427, 448, 454, 455. At a gap of 1 both quotients are 0, and the fallback
                        // below supplies the last unit step to 456. The same holds for a gap of
                        // -1.
                        int step = delta / 2 + delta / 4;
                        if (step == 0) {
                            if (delta > 0) {
                                step = 1;
                            } else if (delta < 0) {
                                step = -1;
                            }
                        }
                        sliderShown += step;
                        // The reading wanders from sliderShown - 5 to sliderShown + 4 on each
                        // message.
                        measuredValue = sliderShown + random.nextInt(10) - 5;
                        cmd = prefix.substring(0, 3);
                        if (prefix.length() == 3) {
                            if (!isRefresh()) {
                                menuRows = "{," + title + "~<-2>The mobile's back button returns to the previous menu.\n\nAlso see Number Input`500~" + version;
                                // The on/off item and the setpoint slider both take a green
                                // background while the supply is on and a dark grey one while it
                                // is off. The switch item's value is 1 or 0 to match.
                                menuRows += "|" + cmd + "o" + title + (supplyOn ? "<bg g>" : "<bg 404040>") + (supplyOn ? "<r>" : "<w>") + "`" + (supplyOn ? "1" : "0") + "~<+6><b>Supply ~~Off\\On";
                                menuRows += "|" + cmd + "s" + (supplyOn ? "<bg g>" : "<bg 404040>") + "`" + supplySetpoint + "~<b><w>Supply Setpoint `22~ Volts~11.0";
                                menuRows += "|!" + cmd + "v" + footer + "`" + measuredValue + "~<b><w>Measured Output\n `994~ Volts~11.0~-0.05}";
                                return menuRows;
                            } else {
                                menuRows = buildSupplyRow(cmd);
                                return menuRows;
                            }
                        } else {
                            char x = prefix.charAt(3);
                            if ('o' == x) {
                                // Any non-zero value turns the supply on; only 0 turns it off.
                                int supplySwitch = readInt();
                                if (supplySwitch == 0) {
                                    supplyOn = false;
                                } else {
                                    supplyOn = true;
                                }
                            } else if ('v' == x) {
                                // measured output is read only
                            } else if ('s' == x) {
                                supplySetpoint = readInt();
                            }
                        }
                        // Every update command, recognised or not, gets the full set of supply
                        // rows back, including the newly moved measured value.
                        menuRows = buildSupplyRow(cmd);
                        return menuRows;
                    } else if ('l' == w) {
                        cmd = prefix.substring(0, 3);
                        if (prefix.length() == 3) {
                            if (!isRefresh()) {
                                // Each channel is cast to a byte, passed to PfodAppUtils.toHex,
                                // and the three results are joined in red, green, blue order. The
                                // result is used as both the background and the title text.
                                String colourHex = PfodAppUtils.toHex(new byte[]{(byte) red}) + PfodAppUtils.toHex(new byte[]{(byte) green}) + PfodAppUtils.toHex(new byte[]{(byte) blue});

                                menuRows = "{,<bg " + colourHex + ">~<+3><bw>Colour &lt;" + colourHex;
                                menuRows += ">\n<-6>\nBack button returns to previous menu.~";
                                menuRows += version;
                                // Each slider's item gives 255 and 0 as its limits, then "%", 100
                                // and 0.
                                menuRows += "|" + cmd + "r<bg ff0000>`" + red + "~<w>Red <b>`255`0~</b>%~100~0";
                                menuRows += "|" + cmd + "g<bg 00ff00>`" + green + "~<bk>Green <b>`255`0~</b>%~100~0";
                                menuRows += "|" + cmd + "b<bg 0000ff>`" + blue + "~<w>Blue <b>`255`0~</b>%~100~0";
                                menuRows += "}";

                                return menuRows;
                            } else {
                                // A refresh sends the same update as after a slider change.
                                return buildColourScreen(cmd);
                            }
                        } else {
                            char x = prefix.charAt(3);
                            // The value is stored before buildColourScreen runs, so the reply
                            // already shows the new colour.
                            if ('r' == x) {
                                red = readInt();
                            } else if ('g' == x) {
                                green = readInt();
                            } else if ('b' == x) {
                                blue = readInt();
                            }
                        }
                        return buildColourScreen(cmd);
                    } else if ('c' == w) {
                        cmd = prefix.substring(0, 3);
                        if (prefix.length() == 3) {
                            if (!isRefresh()) {
                                // fresh build
                                menuRows = "{,<bw>~256 Colour Picker\nClick colour to choose.~";
                                menuRows += version;
                                // Each block has two items: a label row ending "l", then a "+"
                                // item with a command ending in the upper-case letter and text
                                // ending in the lower-case letter. Lower-case commands draw the
                                // block and upper-case ones report touches.
                                menuRows += "|!" + cmd + "Al~<-3><bw>Colours 0 to 15|+";
                                menuRows += cmd + "A<bg gy>~";
                                menuRows += cmd + "a|!";
                                menuRows += cmd + "Bl~<-3><bw>Colours 16 to 51|+";
                                menuRows += cmd + "B<bg gy>~";
                                menuRows += cmd + "b|!";
                                menuRows += cmd + "Cl~<-3><bw>Colours 52 to 87|+";
                                menuRows += cmd + "C<bg gy>~";
                                menuRows += cmd + "c|!";
                                menuRows += cmd + "Dl~<-3><bw>Colours 88 to 123|+";
                                menuRows += cmd + "D<bg gy>~";
                                menuRows += cmd + "d|!";
                                menuRows += cmd + "El~<-3><bw>Colours 124 to 159|+";
                                menuRows += cmd + "E<bg gy>~";
                                menuRows += cmd + "e|!";
                                menuRows += cmd + "Fl~<-3><bw>Colours 160 to 195|+";
                                menuRows += cmd + "F<bg gy>~";
                                menuRows += cmd + "f|!";
                                menuRows += cmd + "Gl~<-3><bw>Colours 196 to 231|+";
                                menuRows += cmd + "G<bg gy>~";
                                menuRows += cmd + "g|!";
                                menuRows += cmd + "Hl~<-3><bw>Colours 232 to 255|+";
                                menuRows += cmd + "H<bg gy>~";
                                menuRows += cmd + "h";
                                menuRows += "}";
                                return menuRows;
                            } else {
                                return "{;}"; // append and don't pick on refresh
                            }
                        } else {
                            // lower case draws a block of colours, upper case reports the touched colour
                            char w1 = prefix.charAt(3);
                            // Lower-case block commands draw their block only when readInt()
                            // returns 0, and otherwise answer "{}". The 16 cells are numbered 0 to
                            // 15 left to right, top to bottom. Each "|R~" entry gives the colour
                            // number, then column j and row i.
                            if ('a' == w1) {
                                if (readInt() == 0) {
                                    colourIndex = 0;
                                    menuRows = "{+bk`8`2~~" + version;
                                    for (int i = 0; i < 2; i++) { // rows
                                        for (int j = 0; j < 8; j++) { // cols
                                            menuRows += "|R~" + colourIndex + "~~~" + j + "~" + i;
                                            colourIndex++;
                                        }
                                    }
                                    StringBuilder moi = new StringBuilder(menuRows);

                                    MarkNode cmdNode = NotationBuilder.newMarkNode();
                                    cmdNode.setText(pickerChar);
                                    // The MarkNode's range matches the grid: 8 columns by 2 rows.
                                    cmdNode.rangeStart = 8.0;
                                    cmdNode.rangeEnd = 2.0;
                                    cmdNode.suffixCount = 256;
                                    moi.append(cmdNode);

                                    moi.append("}");
                                    return moi.toString();
                                } else {
                                    return "{}";
                                }
                            } else if ('A' == w1) {
                                if (pickerChar == touchInput.getKeyChar()) {
                                    // Reverses the drawing order: a touch at x 3, y 1 gives 1 * 8
                                    // + 3 = 11. The background tag carries the colour number
                                    // rather than a hex value.
                                    int colour = touchInput.touchY * 8 + touchInput.touchX;
                                    String menuRows2 = "{;<bg " + colour + ">~256 Colour Picker\nColour No " + colour + "}";
                                    return menuRows2;

                                } else {
                                    return "{}";
                                }
                            } else {
                                if ('b' == w1) {
                                    if (readInt() == 0) {
                                        colourIndex = colourOffsetB;
                                        menuRows = "{+bk`6`6~~" + version;
                                        for (int i = 0; i < 6; i++) { // rows
                                            for (int j = 0; j < 6; j++) { // cols
                                                menuRows += "|R~" + colourIndex + "~~~" + j + "~" + i;
                                                colourIndex++;
                                            }
                                        }
                                        StringBuilder moi = new StringBuilder(menuRows);

                                        MarkNode cmdNode = NotationBuilder.newMarkNode();
                                        cmdNode.setText(pickerChar);
                                        cmdNode.rangeStart = 6.0;
                                        cmdNode.rangeEnd = 6.0;
                                        cmdNode.suffixCount = 256;
                                        moi.append(cmdNode);

                                        moi.append("}");
                                        return moi.toString();
                                    } else {
                                        return "{}";
                                    }
                                } else if ('B' == w1) {
                                    if (pickerChar == touchInput.getKeyChar()) {
                                        // Same mapping with 6 columns plus the block's first
                                        // colour: x 2, y 3 gives 3 * 6 + 2 + 16 = 36.
                                        int colour = touchInput.touchY * 6 + touchInput.touchX + colourOffsetB;
                                        String menuRows2 = "{;<bg " + colour + ">~256 Colour Picker\nColour No " + colour + "}";
                                        return menuRows2;

                                    } else {
                                        return "{}";
                                    }
                                } else {
                                    // Blocks C through G repeat block B's drawing and touch
                                    // handling, each with its own offset field, so only the
                                    // offsets separate them.
                                    if ('c' == w1) {
                                        if (readInt() == 0) {
                                            colourIndex = colourOffsetC;
                                            menuRows = "{+bk`6`6~~" + version;
                                            for (int i = 0; i < 6; i++) { // rows
                                                for (int j = 0; j < 6; j++) { // cols
                                                    menuRows += "|R~" + colourIndex + "~~~" + j + "~" + i;
                                                    colourIndex++;
                                                }
                                            }
                                            StringBuilder moi = new StringBuilder(menuRows);

                                            MarkNode cmdNode = NotationBuilder.newMarkNode();
                                            cmdNode.setText(pickerChar);
                                            cmdNode.rangeStart = 6.0;
                                            cmdNode.rangeEnd = 6.0;
                                            cmdNode.suffixCount = 256;
                                            moi.append(cmdNode);

                                            moi.append("}");
                                            return moi.toString();
                                        } else {
                                            return "{}";
                                        }
                                    } else if ('C' == w1) {
                                        if (pickerChar == touchInput.getKeyChar()) {
                                            // For example, x 2, y 3 in this block gives 3 * 6 + 2
                                            // + 52 = 72.
                                            int colour = touchInput.touchY * 6 + touchInput.touchX + colourOffsetC;
                                            String menuRows2 = "{;<bg " + colour + ">~256 Colour Picker\nColour No " + colour + "}";
                                            return menuRows2;

                                        } else {
                                            return "{}";

                                        }
                                    } else {
                                        if ('d' == w1) {
                                            if (readInt() == 0) {
                                                colourIndex = colourOffsetD;
                                                menuRows = "{+bk`6`6~~" + version;
                                                for (int i = 0; i < 6; i++) { // rows
                                                    for (int j = 0; j < 6; j++) { // cols
                                                        menuRows += "|R~" + colourIndex + "~~~" + j + "~" + i;
                                                        colourIndex++;
                                                    }
                                                }
                                                StringBuilder moi = new StringBuilder(menuRows);

                                                MarkNode cmdNode = NotationBuilder.newMarkNode();
                                                cmdNode.setText(pickerChar);
                                                cmdNode.rangeStart = 6.0;
                                                cmdNode.rangeEnd = 6.0;
                                                cmdNode.suffixCount = 256;
                                                moi.append(cmdNode);

                                                moi.append("}");
                                                return moi.toString();
                                            } else {
                                                return "{}";
                                            }
                                        } else if ('D' == w1) {
                                            if (pickerChar == touchInput.getKeyChar()) {
                                                int colour = touchInput.touchY * 6 + touchInput.touchX + colourOffsetD;
                                                String menuRows2 = "{;<bg " + colour + ">~256 Colour Picker\nColour No " + colour + "}";
                                                return menuRows2;

                                            } else {
                                                return "{}";
                                            }
                                        } else {
                                            if ('e' == w1) {
                                                if (readInt() == 0) {
                                                    colourIndex = colourOffsetE;
                                                    menuRows = "{+bk`6`6~~" + version;
                                                    for (int i = 0; i < 6; i++) { // rows
                                                        for (int j = 0; j < 6; j++) { // cols
                                                            menuRows += "|R~" + colourIndex + "~~~" + j + "~" + i;
                                                            colourIndex++;
                                                        }
                                                    }
                                                    StringBuilder moi = new StringBuilder(menuRows);

                                                    MarkNode cmdNode = NotationBuilder.newMarkNode();
                                                    cmdNode.setText(pickerChar);
                                                    cmdNode.rangeStart = 6.0;
                                                    cmdNode.rangeEnd = 6.0;
                                                    cmdNode.suffixCount = 256;
                                                    moi.append(cmdNode);

                                                    moi.append("}");
                                                    return moi.toString();
                                                } else {
                                                    return "{}";
                                                }
                                            } else if ('E' == w1) {
                                                if (pickerChar == touchInput.getKeyChar()) {
                                                    int colour = touchInput.touchY * 6 + touchInput.touchX + colourOffsetE;
                                                    String menuRows2 = "{;<bg " + colour + ">~256 Colour Picker\nColour No " + colour + "}";
                                                    return menuRows2;

                                                } else {
                                                    return "{}";
                                                }
                                            } else {
                                                if ('f' == w1) {
                                                    if (readInt() == 0) {
                                                        colourIndex = colourOffsetF;
                                                        menuRows = "{+bk`6`6~~" + version;
                                                        for (int i = 0; i < 6; i++) { // rows
                                                            for (int j = 0; j < 6; j++) { // cols
                                                                menuRows += "|R~" + colourIndex + "~~~" + j + "~" + i;
                                                                colourIndex++;
                                                            }
                                                        }
                                                        StringBuilder moi = new StringBuilder(menuRows);

                                                        MarkNode cmdNode = NotationBuilder.newMarkNode();
                                                        cmdNode.setText(pickerChar);
                                                        cmdNode.rangeStart = 6.0;
                                                        cmdNode.rangeEnd = 6.0;
                                                        cmdNode.suffixCount = 256;
                                                        moi.append(cmdNode);

                                                        moi.append("}");
                                                        return moi.toString();
                                                    } else {
                                                        return "{}";
                                                    }
                                                } else if ('F' == w1) {
                                                    if (pickerChar == touchInput.getKeyChar()) {
                                                        int colour = touchInput.touchY * 6 + touchInput.touchX + colourOffsetF;
                                                        String menuRows2 = "{;<bg " + colour + ">~256 Colour Picker\nColour No " + colour + "}";
                                                        return menuRows2;

                                                    } else {
                                                        return "{}";
                                                    }
                                                } else {
                                                    if ('g' == w1) {
                                                        if (readInt() == 0) {
                                                            colourIndex = colourOffsetG;
                                                            menuRows = "{+bk`6`6~~" + version;
                                                            for (int i = 0; i < 6; i++) { // rows
                                                                for (int j = 0; j < 6; j++) { // cols
                                                                    menuRows += "|R~" + colourIndex + "~~~" + j + "~" + i;
                                                                    colourIndex++;
                                                                }
                                                            }
                                                            StringBuilder moi = new StringBuilder(menuRows);

                                                            MarkNode cmdNode = NotationBuilder.newMarkNode();
                                                            cmdNode.setText(pickerChar);
                                                            cmdNode.rangeStart = 6.0;
                                                            cmdNode.rangeEnd = 6.0;
                                                            cmdNode.suffixCount = 256;
                                                            moi.append(cmdNode);

                                                            moi.append("}");
                                                            return moi.toString();
                                                        } else {
                                                            return "{}";
                                                        }
                                                    } else if ('G' == w1) {
                                                        if (pickerChar == touchInput.getKeyChar()) {
                                                            int colour = touchInput.touchY * 6 + touchInput.touchX + colourOffsetG;
                                                            String menuRows2 = "{;<bg " + colour + ">~256 Colour Picker\nColour No " + colour + "}";
                                                            return menuRows2;

                                                        } else {
                                                            return "{}";
                                                        }
                                                    } else {
                                                        if ('h' == w1) {
                                                            if (readInt() == 0) {
                                                                colourIndex = colourOffsetH;
                                                                // The last block has 6 columns but only 4 rows, so
                                                                // 24 cells cover 232 to 255. Its MarkNode range is 6
                                                                // by 4 to match.
                                                                menuRows = "{+bk`6`4~~" + version;
                                                                for (int i = 0; i < 4; i++) { // rows
                                                                    for (int j = 0; j < 6; j++) { // cols
                                                                        menuRows += "|R~" + colourIndex + "~~~" + j + "~" + i;
                                                                        colourIndex++;
                                                                    }
                                                                }
                                                                StringBuilder moi = new StringBuilder(menuRows);

                                                                MarkNode cmdNode = NotationBuilder.newMarkNode();
                                                                cmdNode.setText(pickerChar);
                                                                cmdNode.rangeStart = 6.0;
                                                                cmdNode.rangeEnd = 4.0;
                                                                cmdNode.suffixCount = 256;
                                                                moi.append(cmdNode);

                                                                moi.append("}");
                                                                return moi.toString();
                                                            } else {
                                                                return "{}";
                                                            }
                                                        } else if ('H' == w1) {
                                                            if (pickerChar == touchInput.getKeyChar()) {
                                                                // The bottom-right cell, x 5, y 3, gives 3 * 6 + 5 +
                                                                // 232 = 255.
                                                                int colour = touchInput.touchY * 6 + touchInput.touchX + colourOffsetH;
                                                                String menuRows2 = "{;<bg " + colour + ">~256 Colour Picker\nColour No " + colour + "}";
                                                                return menuRows2;

                                                            } else {
                                                                return "{}";
                                                            }
                                                        }

                                                    }

                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    } else if ('d' == w) {
                        cmd = prefix.substring(0, 3);
                        if (prefix.length() == 3) {
                            // maxDay is recomputed before both the full build and the refresh, so
                            // the day slider's limit and a clamped day match the current year and
                            // month.
                            updateDaysInMonth(year, month);
                            if (!isRefresh()) {
                                menuRows = title;
                                menuRows += "~<-2>Use the mobile's menu button to open the debug view to see the message that generated this display.\n<-3>The mobile's back button returns to the previous menu.~";
                                menuRows += version;
                                // The year slider's item gives 2018 and 2013 as its limits.
                                menuRows += "|" + cmd + "y" + footer + "`" + year + "~Year <b>`2018`2013";
                                // The month list has twelve names in order, so the zero-based
                                // month doubles as the list index.
                                menuRows += "|" + cmd + "m" + footer + "`" + month + "~Month <b>~~January\\February\\March\\April\\May\\June\\July\\August\\September\\October\\November\\December";
                                // The day slider runs from maxDay down to 1, and the "~" + maxDay
                                // + "~1" part of the item repeats maxDay.
                                menuRows += "|" + cmd + "d" + footer + "`" + day + "~Day <b> ~`" + maxDay + "`1~" + maxDay + "~1";
                                menuRows += "}";
                                return "{," + menuRows;
                            } else {
                                menuRows = buildDatePicker(cmd); // append
                                // buildDatePicker returns items without braces, so both replies
                                // wrap them in "{;" and "}".
                                return "{;" + menuRows + "}";
                            }
                        } else {
                            char y = prefix.charAt(3);
                            // A year or month change recomputes maxDay, so a day that is now out
                            // of range is pulled down before the reply.
                            if ('y' == y) {
                                year = readInt();
                                updateDaysInMonth(year, month);
                            } else if ('m' == y) {
                                month = readInt();
                                updateDaysInMonth(year, month);
                            } else if ('d' == y) {
                                // A new day is stored as sent. It is clamped only when a later
                                // year or month change lowers maxDay.
                                day = readInt();
                            }
                            menuRows = buildDatePicker(cmd); // append
                            return "{;" + menuRows + "}"; // return append
                        }
                    } else if ('f' == w) {
                        cmd = prefix.substring(0, 3);
                        if (prefix.length() == 3) {
                            if (!isRefresh()) {
                                menuRows = title + "~<+5>Fan Control\n<-4>Off, Low or High<-4>\nBack button returns to previous menu.";
                                menuRows += "~" + version;
                                // fanSpeed indexes the three-option list Off, Low, High.
                                menuRows += "|" + cmd + "o" + footer + "`" + fanSpeed + "~<+4><b>Fan is ~~Off\\Low\\High";
                                menuRows += "}";
                                return "{," + menuRows;
                            } else {
                                menuRows = buildFanRow(cmd); // append
                                return menuRows;
                            }
                        } else {
                            char f = prefix.charAt(3);
                            // Any character other than "o" leaves this branch, and the method ends
                            // with "{}".
                            if ('o' == f) {
                                fanSpeed = readInt();
                                menuRows = buildFanRow(cmd);// append
                                return menuRows;
                            }
                        }
                    }

                }

            } else if ('f' == c) {
                // formatting picks
                formattingShown = true;
                String k = buildFormattingDemo(prefix, 2);
                return k;
            } else if ('o' == c) {
                String k = buildOxygenScreen(prefix, 2);
                return k;
            } else if ('e' == c) {
                String k = buildHideDisableDemo(prefix, 2);
                return k;
            } else if ('i' == c) {
                // The drawing screen is reached under "li", so buildColourPicker receives offset
                // 2.
                String k = buildColourPicker(prefix, 2);
                return k;
            }
        }
        return returnString;
    }

    /**
     * Builds the RGB screen's update message: the background, the title showing the hex value, and
     * the three slider values. Both the colour and the slider positions therefore follow the
     * latest red, green and blue.
     */
    public final String buildColourScreen(String cmd) {
        String colourHex = PfodAppUtils.toHex(new byte[]{(byte) red}) + PfodAppUtils.toHex(new byte[]{(byte) green}) + PfodAppUtils.toHex(new byte[]{(byte) blue});
        StringBuilder sb = new StringBuilder("{;<bg ")
                .append(colourHex)
                .append(">~<+3><bw>Colour &lt;")
                .append(colourHex)
                .append(">\n<-6>\nBack button returns to previous menu.|")
                .append(cmd)
                .append("r`").append(red);
        sb.append("|").append(cmd).append("g`").append(green);
        sb.append("|").append(cmd).append("b`").append(blue);
        sb.append("}");
        return sb.toString();
    }

    public int year;
    public int month;
    public int day;
    public int maxDay;

    /**
     * m is zero-based, hence the switch on m + 1. An m of 3 (April) gives 30. An m of 1 (February)
     * gives 29 when y % 4 is 0 and 28 otherwise, so 2016 gives 29 and 2015 gives 28. Every other
     * month gives 31. After the clamp, a day of 31 becomes 28 on switching to February 2015.
     */
    public final void updateDaysInMonth(int y, int m) {
        switch (m + 1) {
            case 4:
            case 6:
            case 9:
            case 11:
                maxDay = 30;
                break;
            case 2:
                int remainder = (y % 4);
                Log.d(logTag, "year%4 " + y + " = " + remainder);
                if (remainder == 0) {
                    maxDay = 29;
                } else {
                    maxDay = 28;
                }
                break;
            default:
                maxDay = 31;
                break;
        }
        if (day > maxDay) {
            day = maxDay;
        }
    }

    /**
     * Returns only the item list, starting with "|" and without braces, so callers must wrap it in
     * "{;" and "}". For cmd "lld" with year 2014, month 6, day 6 and maxDay 31 it gives
     * "|lldy`2014|lldm`6|lldd`6~~`31~31".
     */
    public final String buildDatePicker(String cmd) {
        StringBuilder datePicker = new StringBuilder("|");
        datePicker.append(cmd).append("y`");
        datePicker.append(year).append("|").append(cmd).append("m`");
        datePicker.append(month).append("|").append(cmd).append("d`");
        datePicker.append(day).append("~~`").append(maxDay).append("~").append(maxDay);
        return datePicker.toString();
    }

    /**
     * Raw integer last accepted from the number-input screen, whose message limits it to 0 to 254.
     * It is shown back as the screen's current value; reset() sets 140.
     */
    public int numberInputValue;

    /**
     * Returns an open message: "{;" plus the alarm item, with no closing brace, so callers can add
     * items before closing it. It uses the same thresholds as the full screen: below 195 or above
     * 235 gets the red background and "@+" marker, anything else green.
     */
    public final String buildOxygenRow(String prefix) {
        String menuRows = "{;|!" + prefix + "C";
        if (oxygenLevel < 195) {
            menuRows += "<bg r>@+"; // red and sounds
        } else if (oxygenLevel > 235) {
            menuRows += "<bg r>@+"; // red and sounds
        } else {
            menuRows += "<bg g>";
        }
        menuRows += "`" + oxygenLevel;
        menuRows += "~O² ";
        if (oxygenLevel < 195) {
            menuRows += "LOW\n";
        } else if (oxygenLevel > 235) {
            menuRows += "HIGH\n";
        } else {
            menuRows += "\n";
        }
        return menuRows;
    }

    /**
     * Simulated level, starting at 209 after reset(). buildOxygenScreen changes it on every call.
     */
    public int oxygenLevel;
    public boolean valveOn;

    /**
     * Handles the oxygen example. It first updates the simulated level, then sends the full
     * screen, a refresh update, or the reply to a valve change.
     */
    public final String buildOxygenScreen(String prefix, int offset) {
        String returnString = "{}";
        String cmd = prefix.substring(0, offset);
        // the level slowly falls and rises while the valve is on
        if (oxygenLevel > 90) {
            oxygenLevel -= 2;
        }
        if (valveOn && oxygenLevel < 310) {
            oxygenLevel += 4;
        }
        if (prefix.length() == offset) {
            if (!isRefresh()) {
                String menuRows = "{," + title + "~<b><y>Keep the O² in the <00e000>green</00e000>\nusing the Oxygen Valve</b>\n";
                menuRows += "<-3>An alarm will sound and the display will start flashing if levels exceeded safe values.\n";
                menuRows += "<-1>\nSee pfodAppForAndroidGettingStarted for how to change the sound";
                menuRows += "~" + version;
                // The value 1000 follows the version field here, as on the Demo Info pages.
                menuRows += "`" + 1000;
                menuRows += "|!" + cmd + "C";
                // Alarm status
                menuRows += "<b><+3>";
                if (oxygenLevel < 195) {
                    menuRows += "<bg r>@+"; // red and sounds
                } else if (oxygenLevel > 235) {
                    menuRows += "<bg r>@+"; // red and sounds
                } else {
                    menuRows += "<bg g>";
                }
                menuRows += "`" + oxygenLevel;
                menuRows += "~O² ";
                if (oxygenLevel < 195) {
                    menuRows += "LOW\n";
                } else if (oxygenLevel > 235) {
                    menuRows += "HIGH\n";
                } else {
                    menuRows += "\n";
                }
                menuRows += "`270";
                menuRows += "`150";
                menuRows += "~%"; // units
                menuRows += "~27";
                menuRows += "~15";
                // The valve item's value is 1 or 0 from valveOn, and its options are Off and On.
                menuRows += "|" + cmd + "A<bg bl>`" + (valveOn ? "1" : "0");
                menuRows += "~<+2>Oxygen Valve\n~~Off\\On";
                menuRows += "}";
                return menuRows;
            } else {
                // Refreshes and valve updates both send the alarm row, then the valve state, then
                // close the message.
                String menuRows = buildOxygenRow(cmd);
                menuRows += "|" + cmd + "A`" + (valveOn ? "1" : "0");
                menuRows += "}";
                return menuRows;
            }
        } else {
            char c = prefix.charAt(offset);
            if ('A' == c) {
                // set valveOn
                int valveSwitch = readInt();
                // Any non-zero value opens the valve; only 0 closes it.
                if (valveSwitch == 0) {
                    valveOn = false;
                } else {
                    valveOn = true;
                }
                String menuRows = buildOxygenRow(cmd);
                menuRows += "|" + cmd + "A`" + (valveOn ? "1" : "0");
                menuRows += "}";
                return menuRows;
            }
        }
        return returnString;
    }

    /**
     * Format code placed after every formatting row's command. The constructor sets it to "".
     */
    public String formatSample;
    /**
     * Sends the formatting screen only on a fresh request; a refresh answers "{;}". Every row
     * starts with "|!", and formatSample follows each row's command. The character after the
     * offset is read but does not affect the reply, so any pick is answered with "{}".
     */
    public final String buildFormattingDemo(String prefix, int offset) {
        String returnString = "{}";
        String cmd = prefix.substring(0, offset);
        if (prefix.length() == offset) {
            if (!isRefresh()) {
                String menuRows = "{,";
                menuRows += title;
                menuRows += "~\nFormatting Examples\n<-2>(scroll down for more)</-2>\n<-4>This illustrates some of the format codes available.\nSet the background colour by adding a colour to the row's command\nSet flashing and sound by adding + and @ to the row's command\n";

                menuRows += "~" + version;
                menuRows += "|!" + cmd + "utxt";
                menuRows += formatSample;
                menuRows += "~<-5>The first row below is formatted as an empty spacer using\n<b>&#92;u0080</b> or in C code <b>&#92;302&#92;200</b>\nadjust the spacer size using font size formatting";
                menuRows += "|!" + cmd + "u0080";
                menuRows += formatSample;
                menuRows += "~<-4>\u0080";
                menuRows += "|!" + cmd + "r";
                menuRows += formatSample;
                menuRows += "~<r>&lt;r>";
                menuRows += "|!" + cmd + "b";
                menuRows += formatSample;
                menuRows += "~<b>&lt;b> ";
                menuRows += "|!" + cmd + "i";
                menuRows += formatSample;
                menuRows += "~<i>&lt;i>";
                menuRows += "|!" + cmd + "u";
                menuRows += formatSample;
                menuRows += "~<u>&lt;u>";
                menuRows += "|!" + cmd + "a";
                menuRows += formatSample;
                menuRows += "~<+12>&lt;+12>";
                menuRows += "|!" + cmd + "6";
                menuRows += formatSample;
                menuRows += "~<+6>&lt;+6>";
                menuRows += "|!" + cmd + "5";
                menuRows += formatSample;
                menuRows += "~<+5>&lt;+5>";
                menuRows += "|!" + cmd + "4";
                menuRows += formatSample;
                menuRows += "~<+4>&lt;+4>";
                menuRows += "|!" + cmd + "3";
                menuRows += formatSample;
                menuRows += "~<+3>&lt;+3>";
                menuRows += "|!" + cmd + "2";
                menuRows += formatSample;
                menuRows += "~<+2>&lt;+2>";
                menuRows += "|!" + cmd + "1";
                menuRows += formatSample;
                menuRows += "~<+1>&lt;+1>";
                menuRows += "|!" + cmd + "0";
                menuRows += formatSample;
                menuRows += "~<+0> &lt;+0> normal size";
                menuRows += "|!" + cmd + "7";
                menuRows += formatSample;
                menuRows += "~<-1>&lt;-1>";
                menuRows += "|!" + cmd + "8";
                menuRows += formatSample;
                menuRows += "~<-2>&lt;-2>";
                menuRows += "|!" + cmd + "9";
                menuRows += formatSample;
                menuRows += "~<-3>&lt;-3>";
                menuRows += "|!" + cmd + "c";
                menuRows += formatSample;
                menuRows += "~<-4>&lt;-4>";
                menuRows += "|!" + cmd + "d";
                menuRows += formatSample;
                menuRows += "~<-5>&lt;-5>";
                menuRows += "|!" + cmd + "f";
                menuRows += formatSample;
                menuRows += "~<-6>&lt;-6>";
                menuRows += "}";
                return menuRows;
            } else {
                return "{;}"; // append and don't pick on refresh
            }
        } else {
            prefix.charAt(offset);
        }
        return returnString;
    }

    /**
     * Handles the hide and disable example. Commands with nothing after the offset get the full
     * screen or, on refresh, the current item states. Every action command changes state and then
     * gets the current item states back.
     */
    public final String buildHideDisableDemo(String prefix, int offset) {
        String cmd = prefix.substring(0, offset);
        String menuRows;
        if (prefix.length() == offset) {
            if (!isRefresh()) {
                menuRows = "{,";
                menuRows += title;
                menuRows += "~<b>Examples of Hiding and Disabling buttons and sliders";
                menuRows += "~" + version;
                // The toggle's value is the inverse of hidden: "0" when hidden, "1" when shown.
                // The "b" item gains a "-" after its command while hidden.
                menuRows += "|" + cmd + "H<bg bl><b><+2>`" + (hidden ? "0" : "1");
                menuRows += "~~ Button~Unhide\\Hide~t";
                menuRows += "|" + cmd + "b" + (hidden ? "-" : "");
                menuRows += "~<b><i>Button to be hidden";
                // "E" gets "!" when not disabled, while "D" and "S" get it when disabled, so "E"
                // and "D" always carry opposite marks. The languages screen's text calls
                // "!"-marked buttons disabled.
                menuRows += "|" + cmd + "E<bg bl>" + (!disabled ? "!" : "");
                menuRows += "~<b><+2>Enable</b><-3>\nButton and Slider ";
                menuRows += "|" + cmd + "D<bg bl>" + (disabled ? "!" : "");
                menuRows += "~<b><+2>Disable</b><-3>\nButton and Slider ";
                menuRows += "|" + cmd + "S<bg bl>" + (disabled ? "!" : "");
                // The slider shows sliderValue with 100 as its limit.
                menuRows += "`" + sliderValue + "`100";
                menuRows += "~<+1>Slider ~%~100";
                menuRows += "}";
                return menuRows;
            } else {
                menuRows = buildHideDisableRows(cmd);
                menuRows += "}";
                return menuRows;
            }
        } else {
            char c = prefix.charAt(offset);
            // "E" and "D" change state without reading an argument. "H" flips hidden on each press
            // without reading an argument. Only "S" reads a value. Unknown characters still get
            // the current items back.
            if ('E' == c) {
                disabled = false;
            } else if ('D' == c) {
                disabled = true;
            } else if ('S' == c) {
                sliderValue = readInt();
            } else if ('H' == c) {
                hidden = !hidden;
            }
            menuRows = buildHideDisableRows(cmd);
            menuRows += "}";
            return menuRows;
        }
    }

    /**
     * Returns an open "{;" message with all five items in their current state. Both callers append
     * the closing brace.
     */
    public final String buildHideDisableRows(String cmd) {
        String menuRows = "{;";
        menuRows += "|" + cmd + "H`" + (hidden ? "0" : "1");
        menuRows += "|" + cmd + "b" + (hidden ? "-" : "");
        menuRows += "|" + cmd + "E" + (!disabled ? "!" : "");
        menuRows += "|" + cmd + "D" + (disabled ? "!" : "");
        menuRows += "|" + cmd + "S" + (disabled ? "!" : "");
        menuRows += "`" + sliderValue;
        return menuRows;
    }

    /**
     * Returns a complete update carrying only the fan item's value.
     */
    public final String buildFanRow(String cmd) {
        String menuRows = "{;|" + cmd + "o" + "`" + fanSpeed;
        menuRows += "}";
        return menuRows;
    }

    /**
     * Text shown on the text-input screen and replaced by each accepted entry. reset() restores
     * the two-line sample.
     */
    public String sampleText;

    /**
     * Fields of the power supply example. supplySetpoint is the raw slider value. sliderShown is
     * the simulated output that moves towards the target. measuredValue is that output plus noise.
     */
    public int supplySetpoint;
    public int measuredValue;
    public int sliderShown;
    public boolean supplyOn;
    public int fanSpeed;

    /**
     * Returns a complete update with the on/off item, the setpoint slider and the measured value.
     * The first two repeat the colour choices used in the full screen.
     */
    public final String buildSupplyRow(String cmd) {
        StringBuilder menuRows = new StringBuilder("{;");
        menuRows.append("|").append(cmd).append("o").append(supplyOn ? "<bg g>" : "<bg 404040>").append(supplyOn ? "<r>" : "<w>").append("`").append(supplyOn ? "1" : "0");
        menuRows.append("|").append(cmd).append("s").append(supplyOn ? "<bg g>" : "<bg 404040>").append("`").append(supplySetpoint);
        menuRows.append("|").append(cmd).append("v`").append(measuredValue);
        menuRows.append("}");
        return menuRows.toString();
    }

    /**
     * Hide/disable example state. sliderValue starts at 50 from the constructor. hidden and
     * disabled start false and are not touched by reset().
     */
    public int sliderValue;
    public boolean hidden;
    public boolean disabled;
    public String multiSelectValues;
    public int singleSelection;

    /**
     * Set by the clear command and consumed by the next "c" request in buildColourPicker.
     */
    public boolean redrawPending;
    /**
     * Increments once for each line drawn and supplies that line's repeat field.
     */
    public int messageCounter;
    public int touchRow;
    public int touchCol;
    /**
     * Start point for drawn lines, replaced only on action-1 touches.
     */
    public int lastTouchX;
    public int lastTouchY;
    public char pickerChar;

    public int colourOffsetB;
    public int colourOffsetC;
    public int colourOffsetD;
    public int colourOffsetE;
    public int colourOffsetF;
    public int colourOffsetG;
    public int colourOffsetH;

    /**
     * Every reply is built into response and returned wrapped in a ViewStateAdapter. parseCommand
     * must run before command is read, and the first character of command selects the area.
     */
    @Override
    public final ViewStateAdapter processMessage(byte[] payload) {
        String returnString = "{}";
        response = returnString;
        // Set on every message, so every screen built below carries this version text.
        version = "V361";
        parseCommand(payload);
        String start = command;
        char c = start.charAt(0);
        if ('@' == c) {
            // Answers with the current time formatted through timestampFormat.
            response = "{@~" + timestampFormat.format(new Date()) + "`0}";
        } else if ('.' == c) { // initial display or return to main screen
            // Returning to the main screen restarts both Demo Info pages, so their next visit
            // sends the full page again.
            infoVisits = 0;
            pfodVisits = 0;
            if (!isRefresh()) {
                returnString = "{," + screenKey + "~<+1><b>pfodApp Demo\n</+1><-3>These screens' contents, including the colors are completely controlled by the code in the device you connect to.\nYour micro-processor code determines the text, buttons, colors. This one pfodApp works with all pfodDevices.\n~" + version;
                // Each item's command letter is the first character the dispatch below checks, so
                // choosing an item sends the matching branch its one-character command.
                returnString += "|l" + (menusShown ? visitedMark : unvisitedMark) + "~Menus & Lists";
                returnString += "|u" + (dataLoggingShown ? visitedMark : unvisitedMark) + "~Data Logging";
                returnString += "|x" + (numberInputShown ? visitedMark : unvisitedMark) + "~Number Input";
                returnString += "|T" + (textInputShown ? visitedMark : unvisitedMark) + "~Text Input";
                returnString += "|a" + (languagesShown ? visitedInfoMark : unvisitedInfoMark) + "~Languages\nExamples";
                returnString += "|d" + (infoShown ? visitedInfoMark : unvisitedInfoMark) + "~Demo Info}";
            } else {
                // refresh only sends the state of each item
                returnString = "{;|l" + (menusShown ? visitedMark : unvisitedMark);
                returnString += "|u" + (dataLoggingShown ? visitedMark : unvisitedMark);
                returnString += "|x" + (numberInputShown ? visitedMark : unvisitedMark);
                returnString += "|T" + (textInputShown ? visitedMark : unvisitedMark);
                returnString += "|a" + (languagesShown ? visitedInfoMark : unvisitedInfoMark);
                returnString += "|d" + (infoShown ? visitedInfoMark : unvisitedInfoMark);
                returnString += "}";
            }
            response = returnString;
        } else if ('l' == c) {
            menusShown = true;
            response = buildMenuDemo(start);
        } else if ('u' == c) {
            // Data Logging Examples screens
            dataLoggingShown = true;
            String prefix = start.substring(0, 1);
            if (start.length() == 1) {
                if (!isRefresh()) {
                    returnString = "{," + title + "~pfodApp provides\ndata logging and plotting\nagainst date and time.";
                    returnString += "~" + version;
                    returnString += "|" + prefix + "d" + footer + "~Plot Temp/RH v date/time\n<-2>using YMD timestamps";
                    returnString += "|" + prefix + "t" + footer + "~Plot Temp/RH v date/time\n<-2>using ms timestamps";
                    returnString += "|" + prefix + "m" + footer + "~Plot Motor RPM, Drive PWM versus Time(mm:ss)";
                    returnString += "|" + prefix + "r" + footer + "~Show Raw Data readings";
                    returnString += "|" + prefix + "i" + footer + "~More Information on Data Logging";
                    returnString += "}";
                } else {
                    returnString = "{;}"; // return append and no pick
                }
            } else {
                char c1 = start.charAt(1);
                if ('r' == c1) {
                    // Each choice returns a "{=" message, which the info page's own text calls the
                    // Raw Data message. For the date, ms and motor plots, the column names after
                    // each "|" follow the CSV header that nextLogLine sends for that stream.
                    returnString = "{=" + screenKey + "Raw Data Readings\n Intermixed Temp/RH\nand Motor Drive Readings.}";
                } else if ('d' == c1) {
                    returnString = "{=" + screenKey + "Temp ℃ / RH% with YMD`150~E MMM/dd HH:mm UTC|Date|Temp ℃~32~17|RH%~82~40}";
                } else if ('t' == c1) {
                    returnString = "{=" + screenKey + "Temp ℃ / RH% with ms timestamps`150~E HH:mm:ss|Date|Temp ℃~32~17|RH%~82~40|}";
                } else if ('p' == c1) {
                    returnString = "{=" + screenKey + "GPS Position`250|||Postion`1~51.7159~51.71575~Latitude|`0~8.7438~8.7434~Longitude|}";
                } else if ('c' == c1) {
                    returnString = "{=Distance against time(sec)||Time(sec)|||Distance(m)}";
                } else if ('m' == c1) {
                    returnString = "{=Motor Parameters`220~mm:ss|Time(mm:ss)`0|RPM Setpoint`2|Drive RPM`2~5000~0~rpm|Drive PWM`1~254~0||}";
                } else if ('i' == c1) {
                    if (!isRefresh()) {
                        // fresh screen
                        returnString = "{," + title + "~ <+6><b>Raw Data</+6>\n <-3>Any data that is not a pfod message is Raw Data.\n When the pfodDevice sends the Raw Data msg, <b>{=</b> ... , the screen shows the most recent raw data, either as text or as a plot, depending on what the pfodDevice requests.\n\n As with other screens, what is shown is completely controlled by your Arduino or micro.\n\n A log file is also opened to start saving the raw data.\n You can also access the Raw Data text screen from the mobile's menu.~";
                        returnString += version;
                        returnString += "}";
                    } else {
                        returnString = "{;}";
                    }
                }
            }
            response = returnString;
        } else if ('x' == c) {
            // The screen shows numberInputValue as its current value, with 254 and 0 as bounds. An
            // accepted value arrives as "xy" and is only stored, so the reply to it stays "{}".
            numberInputShown = true;
            String prefix = start.substring(0, 1);
            if (start.length() == 1) {
                // init display
                returnString = "{#" + prefix + "y~" + screenKey;
                returnString += "<-1><b>Example Number input screen.</-1>\n<-3>The pfodDevice message has limited the return value to be between 0 and 254 (inclusive) but because of the scaling and offset specified in the message, the user can only enter numbers between 0 and 100\n";
                returnString += "For display and user input purposes, the message has specified \n";
                // With scale 0.3937 and offset 0, the upper bound 254 displays as 254 * 0.3937,
                // about 100. This matches the prompt's statement that users can enter only 0 to
                // 100.
                returnString += "a scaling of 0.3937 an offset of 0 and units of %\n The Accept button sends an integer number (between 0 and 254) back to the pfodDevice.\n The mobile's back button returns to the previous screen without send back any value.\n Use the mobile's menu button to access the Debug View to see the message that created this screen and the message sent when you click Accept.`" + numberInputValue + "`" + 254 + "`" + 0 + "~%~0.3937~0}";
                response = returnString;
            } else {
                char c1 = start.charAt(1);
                if ('y' == c1) {
                    numberInputValue = readInt();
                }
            }
        } else if ('T' == c) {
            textInputShown = true;
            String prefix = start.substring(0, 1);
            if (start.length() == 1) {
                // init display
                returnString = "{'" + prefix + "T`25~" + screenKey;
                returnString += "<+1><b>Example Text Input screen.</+1>\n";
                returnString += "<-1>The pfodDevice controls this prompt and the text shown.\n";
                returnString += "The pfodDevice message has set the maximum length of text to\n 25 bytes\n";
                returnString += "Your device can set the length upto 250 bytes\n";
                returnString += "The Accept button sends your edited text back to the pfodDevice.\n";
                returnString += "The mobile's back button returns to the previous screen without send any text back.";
                returnString += "|" + sampleText;
                returnString += "}";
                response = returnString;
            } else {
                char c1 = start.charAt(1);
                if ('T' == c1) {
                    // The new text is stored and shown the next time the screen opens. The reply
                    // itself stays "{}".
                    sampleText = readString();
                }
            }
        } else if ('a' == c) {
            // Language Examples screen
            languagesShown = true;
            if (!isRefresh()) {
                // fresh screen
                returnString = "{," + title + "~<+1><b>Languages Examples</+1><-3>\n You can code your pfodDevice (Arduino or micro) to send screens in your own language (using UTF-8) and pfodApp will displayed them if your mobile has the necessary font.\n<b>All buttons, except the first, are disable.~";
                returnString += version;
                // Only the first item, ".", lacks "!". "." is the command this method treats as
                // the main screen, so that button returns there.
                returnString += "|." + footer + "~Back to Main Screen|a!" + footer + "~Zurück zur Hauptseite|b!" + footer + "~回到主画面|c!" + footer + "~Πίσω στην κύρια οθόνη|d!" + footer + "~メイン画面に戻る|e!" + footer + "~메인 화면으로 돌아|f!" + footer + "~Обратно в главное меню";
                returnString += "}";
            } else {
                returnString = "{;}"; // return append and no pick
            }
            response = returnString;
        } else if ('d' == c) {
            // Info demo pfodDevice screen(s)
            infoShown = true;
            String prefix = start.substring(0, 1);
            if (start.length() == 1) {
                // The first arrival sends the full page. Later arrivals, until "." zeroes the
                // counter, send an update with a value of 0 that resends only the next-page item.
                infoVisits++;
                if (infoVisits == 1) {
                    returnString = "{," + title;
                    returnString += "~<+1>" + MainActivity.defaultTitle + "</+1>\n\n<-2>pfodApp V2.0.\nThe pfodApp is like a micro-browser that displays the micro-pages served by a pfodDevice.\nConnects via Bluetooth, Bluetooth LE (Low Energy), Wifi or SMS.\nWiFi and SMS connections can be secured with 128bit security.";
                    returnString += "`" + (1000);
                    returnString += "|" + prefix + "n-" + footer + "~Press for next page ...}";
                } else {
                    returnString = "{;`0|" + prefix + "n}";
                }
                // return changed screen
                response = returnString;
            } else {
                char c1 = start.charAt(1);
                if ('n' == c1) {
                    // Pre-increment makes the first press count as 1, so only that press sends the
                    // full page. Later presses get the short update until "." resets the count.
                    if (++pfodVisits == 1) {
                        returnString = "{," + title + "~<+1><b>pfod</b></+1>\nstands for\n<+1>Protocol for Operations Discovery</+1>\n\n <-2>The full specification, with examples of all the messages and screens, is available from \nwww.protocol-spec.example\n The mobile's menu button gives you access to the Debug View and Raw Data Sceen";
                        returnString += "`" + (1000);
                        returnString += "|." + "-" + footer + "~Back to front screen}";
                    } else {
                        returnString = "{;`0|.}";
                    }
                    response = returnString;
                }
            }
        }
        // Commands that match no branch, or only store a value, still get a ViewStateAdapter
        // holding "{}".
        return new ViewStateAdapter(response);
    }

    /**
     * Returns the demo to its first-connection state. The log cursors go back to -1 so nextLogLine
     * resends each header, the visited flags clear, and the sample values return to their
     * defaults. Date, fan, slider, hide/disable, drawing and colour-offset fields and the static
     * sequence are left unchanged.
     */
    @Override
    public final void reset() {
        rawRow = -1;
        msRow = -1;
        msTime = 0;
        motorRow = -1;
        motorCycle = 0;

        infoShown = false;
        dataLoggingShown = false;
        languagesShown = false;
        textInputShown = false;
        numberInputShown = false;
        menusShown = false;
        formattingShown = false;
        response = "";
        sampleText = "Hello World\n你好 世界";
        multiSelectValues = "";
        singleSelection = -1;
        sliderShown = 0;
        measuredValue = 0;
        supplyOn = false;
        red = 100;
        green = 120;
        blue = 140;
        numberInputValue = 140;
        oxygenLevel = 209;
        valveOn = false;
    }

}
