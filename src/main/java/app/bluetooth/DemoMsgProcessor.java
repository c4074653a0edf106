/*
 * Serves a menu-driven demo for the pfodApp protocol by answering each incoming command with a
 * reply string and producing simulated log lines. processMessage is the single entry point: it
 * parses the bytes through the inherited parseCommand, branches on the first one to four
 * characters of the command, updates the public state fields from any arguments read with readInt
 * or readString, and builds the reply either inline or through helpers such as supplyItems,
 * colourSelector, dateItems and oxygenScreen. Because all screens share one instance, the fields
 * keep each screen's values between requests, and reset returns most of them to their start
 * values. nextLogLine is independent of the command flow and walks two data tables to emit CSV
 * rows.
 */
package app.bluetooth;

import android.util.Log;

import app.connection.MainActivity;
import app.connection.PfodAppUtils;
import app.drawing.RectDwgItem;
import app.screen.ScreenBase;

import java.util.Random;

public final class DemoMsgProcessor extends ScreenBase
{
  /**
   * Running colour number written into each cell while a colour picker band is emitted; it is
   * overwritten every time a band is built.
   */
  public int colourIndex;
  /**
   * Counts front-page visits to the info screen; reset to 0 whenever the main menu '.' is served,
   * so only the first visit after that gets the full page.
   */
  public int pageCount = 0;
  /**
   * Counts "next page" presses on the info screen, reset together with pageCount by the main menu.
   */
  public int listPageCount = 0;
  public String response = "";
  public String inputText = "";
  public String selectedItems = "";
  public int selectedIndex = -1;
  /**
   * Simulated power supply output in slider units, moved toward the target on each "llp" request;
   * the constructor and reset set it to 0, replacing this initial 5.
   */
  public int sliderValue = 5;
  /**
   * sliderValue plus random noise, recomputed on each "llp" request and shown as the measured
   * output.
   */
  public int measuredValue = 0;
  /**
   * Setpoint received from the supply setpoint slider; with the supply on, it scales to the output
   * target as 903 * supplySetpoint / 20 + 5.
   */
  public int supplySetpoint = 20;
  public boolean supplyOn = false;
  public int redValue = 100;
  public int greenValue = 120;
  public int blueValue = 140;
  public int numberValue = 140;

  public boolean buttonHidden = false;
  public boolean pfodInfoShown = false;
  public boolean dataLoggingShown = false;
  public boolean languagesShown = false;
  public boolean textInputShown = false;
  public boolean numberInputShown = false;
  public boolean examplesShown = false;
  public boolean formattingShown = false;

  /**
   * Index of the next GPS row for nextLogLine; -1 means the CSV header has not been sent yet.
   */
  public int dataLineIndex = -1;
  /**
   * Index of the next motor data row; -1 means the plot header is still to be sent.
   */
  public int plotIndex = -1;
  /**
   * Number of times the motor table has been restarted; each pass shifts the time column by 220
   * seconds.
   */
  public int plotRepeat = 0;
  public boolean buttonEnabled = true;

  public int sliderScale = 50;
  /**
   * Grid width for the interactive drawing, derived from RectDwgItem.defaultValue shifted right by
   * four bits; used as the bound for random column positions.
   */
  public final int pickerSpan = RectDwgItem.defaultValue >> 4;
  /**
   * Grid height, equal to the width so the drawing grid is square.
   */
  public final int pickerCount = pickerSpan;
  public final Random randomSource = new Random();
  /**
   * When set, the next "lic" request sends the grid header instead of random cells; "lin" sets it
   * again to clear the image.
   */
  public boolean regenerateColours = true;
  public float imageScale = 1f;
  /**
   * Image scaling slider value in percent; imageScale is this divided by 100, so 75 gives 0.75.
   */
  public int imageScalePercent = 75;
  public boolean oxygenAlarm = false;
  /**
   * Simulated oxygen level in tenths of a percent, which drifts on each oxygen screen request; 209
   * is inside the 195 to 235 band treated as normal.
   */
  public int oxygenLevel = 209;
  public int dateYear = 2014;
  /**
   * Month is zero based; clampDay adds one before choosing the month length.
   */
  public int dateMonth = 6;
  public int dateDay = 6;
  /**
   * Largest day allowed for the current year and month, kept by clampDay and used as the day
   * slider maximum.
   */
  public int dateMaxDay = 31;

  /**
   * First colour number of each 36-cell band in the 256 colour picker; each band is 6 by 6, so
   * 0x10 (16) covers colours 16 to 51 and the next band starts at 0x34 (52).
   */
  public final int band0Start = 0x10;
  public final int band1Start = 0x34;
  public final int band2Start = 0x58;
  public final int band3Start = 0x7C;
  public final int band4Start = 0xA0;
  public final int band5Start = 0xC4;
  /**
   * 0xE8 is 232, and 4 rows of 6 give colours 232 to 255, which ends the 256 colour range.
   */
  public final int band6Start = 0xE8; // only 4 rows

  public int fanSpeed = 0;
  /**
   * Source of the -5 to +4 noise added to the measured supply output.
   */
  public final Random noiseRandom;

  /**
   * Sets the starting screen values; sliderValue is set to 0 here, replacing its field
   * initializer.
   */
  public DemoMsgProcessor()
  {
    noiseRandom = new Random();
    response = "";
    inputText = "";
    selectedItems = "";
    selectedIndex = -1;
    sliderValue = 0;
    measuredValue = 0;
    supplyOn = false;
    redValue = 100;
    greenValue = 120;
    blueValue = 140;
    numberValue = 140;
    System.currentTimeMillis();
  }

  /**
   * Builds one log chunk per call: a GPS CSV line followed, when available, by a motor data line.
   * The first call returns both headers; later calls return the next GPS row plus the next motor
   * row. Once all 1992 GPS rows are used, an empty string is returned without any motor data, so
   * the GPS table also ends the motor output.
   */
  @Override
  public final String nextLogLine() {
    String s ="";
    if (dataLineIndex == -1) {
      dataLineIndex++;
      s = "GPS" + ",time,latitude,longitude,distance" + "\n";
    } else if (dataLineIndex < 1992 ) { // length of GPS
      // send GPSdata
      double[] d = DataTable.gpsData[dataLineIndex++];
      s = "GPS,";
      // Adding 0 keeps the value a double so it prints in the same form as the other columns.
      s += d[0]+0;
      s += ",";
      // Writes the middle columns each followed by a comma; the last column is written after the
      // loop so the line has no trailing comma.
      for (int j = 1; j < d.length-1; j++) {
        s += d[j];
        s += ",";
      }
      s += d[d.length-1];
      s += "\n";
    } else {
      return "";
    }
    if (plotIndex == -1) {
      s += "time(sec),RPM Setpoint,RPM,Motor Drive (pwm count)" + "\n";
      plotIndex++;
    } else if (plotIndex < 235) { // length of data table
      // send plot data
      double[] d = DataTable.motorData[plotIndex++];
      // Shifts the time by 220 seconds per completed pass so the repeated motor data keeps
      // increasing in time; with plotRepeat 2 a row at 5.0 seconds is written as 445.0.
      s += d[0]+plotRepeat*220;
      s += ",";
      for (int j = 1; j < d.length-1; j++) {
        s += d[j];
        s += ",";
      }
      s += d[d.length-1];
      s += "\n";
      // After the last of the 235 rows the table restarts, up to 10 restarts; after that plotIndex
      // stays at 235 and no more motor rows are appended.
      if(plotIndex >= 235 && plotRepeat < 10) {
        // now start again
        plotIndex = 0;
        plotRepeat++;
      }
    }
    return s;
  }

  /**
   * Parses the incoming message, dispatches on the command characters and returns the reply
   * wrapped in a ViewStateAdapter. Any command or sub-command that no branch handles leaves the
   * reply at "{}". Sub-command branches that only store a value (for example 'x' followed by 'y',
   * or 'l', 's', 'S') also reply "{}" after updating the field.
   */
  @Override
  public final ViewStateAdapter processMessage(byte[] bBuf) {
    // This local shadows the field; the field is assigned the final reply at the end of the
    // method.
    String response = "{}";
    this.response = response;
    // parseCommand fills the inherited command field and the argument state that readInt,
    // readString and argCount consume later.
    parseCommand(bBuf);
    String cmdMsg = command;
    char cmd = cmdMsg.charAt(0);
    if ('.' == cmd) {
      // Returning to the main menu resets the info page counters, so the next visit to the info
      // screen shows its first page again.
      pageCount = 0;
      listPageCount = 0;
      // A refresh request gets a short update message, while a first display gets the full menu
      // with text and colours.
      if (isRefresh()) {
        response = "" + (examplesShown ? "" : "");
        response += "" + (dataLoggingShown ? "" : "");
        response += (numberInputShown ? "" : "");
        response += (textInputShown ? "" : "");
        response += "" + (languagesShown ? "" : "");
        response += "" + (pfodInfoShown ? "" : "");
        response += "}";
      } else {
        response = "{,<bg 000040>~<+1><b>pfodApp Demo\n</+1><-3>These screens' contents, including the colors are completely controlled " +
          "by the code in the device you connect to.\nYour micro-processor code determines the text, buttons, colors. This one pfodApp works with all pfodDevices.\n"
          + "~" + version;
        response += "" + (examplesShown ? "" : "") + "~Menus & Lists|^u";
        response += (dataLoggingShown ? "" : "") + "~Data Logging|^x";
        response += (numberInputShown ? "" : "") + "~Number Input|^T";
        response += (textInputShown ? "" : "") + "~Text Input|^a";
        response += "" + (languagesShown ? "" : "") + "~Languages\nExamples|d";
        response += "" + (pfodInfoShown ? "" : "") + "~Demo Info}";
      }
    } else if ('l' == cmd) {
      examplesShown = true;
      // pmt is the command prefix so far; appending one more character to it forms the command
      // sent back when a menu item is chosen, such as "l" plus "s" giving "ls".
      String pmt = cmdMsg.substring(0, 1);
      if (cmdMsg.length() == 1) {
        if (isRefresh()) {
          response = "{;";
          if (!formattingShown) {
            response += "|" + pmt + "";
          } else {
            response += "|" + pmt + "";
          }
          response += "}";
        } else {
          response = "{,<bg 000040>~<-2><b>Examples of Menus, Single and Multi-selection screens and Formatting</b>\n" +
            " <-1>Everything displayed here, including the flashing, is completely controlled by the messages sent "+
            "from the pfodDevice (Arduino or other micro)" + "~" + version;
          response += "|" + pmt + "l" + "<bg bl>~<-1>Menus with mixtures of\ntext and slider items";
          response += "|" + pmt + "s" + "<bg bl>~<-1>Single Selection Example";
          response += "|" + pmt + "m" + "<bg bl>~<-1>Multi-selection Example";
          if (!formattingShown) {
            response += "|" + pmt + "f+" + "<bg bl>~Formatting Examples";
          } else {
            response += "|" + pmt + "f<bg bl>~"  + "Formatting Examples";
          }
          response += "|"  + pmt + "i" + "<bg bl>~<-1>Interactive Drawing";
          response += "|"  + pmt + "o" + "<bg bl>~<-1>Oxygen Control Example\n<-1>(sound and flashing alerts)";
          response += "|"  + pmt + "e" + "<bg bl>~<-1>Enable, Disable, Hide and Unhide Menu items";
          response += "}";
        }
      } else {
        char cmd2 = cmdMsg.charAt(1);
        if ('s' == cmd2) {
          String pmt2 = cmdMsg.substring(0, 2);
          if (cmdMsg.length() == 2) {
            // Sends the previously stored selectedIndex so the screen opens with the last
            // selection marked; it starts at -1.
            response = "{?" + pmt2 + "`" + selectedIndex;
            response += "~<bg 000040><b><+1>Single Selection Example Screen</b>\n" +
              "\nThe pfodDevice determines what is displayed on this screen.  \n including the colours of the " +
              "<g>Level 1</g>, <y>Level 2</y> and <r>Level 3</r>" +
              "\nWhen you make your single selection it is sent back to the pfodDevice and the previous menu is displayed." +
              "\nThe mobile's back button returns to the previous screen without sending any selection." +
              "|<g>Level 1|<y>Level 2|<r>Level 3}";
          } else {
            char cmd3 = cmdMsg.charAt(2);
            // 'S' after "ls" carries the user's choice, which is stored for the next time the
            // screen is shown.
            if ('S' == cmd3) {
              int value = readInt();
              selectedIndex = value;
            }
          }
        } else if ('m' == cmd2) {
          String pmt2 = cmdMsg.substring(0, 2);
          if (cmdMsg.length() == 2) {
            // selectedItems already holds a backquote before each item, so it can be appended
            // directly to the screen prefix.
            response = "{*" + pmt2 + selectedItems;
            response += "~<bg 000040><b><+1>Multi-selection Example Screen</b>\n" +
              "\nThe pfodDevice determines what is displayed on this screen.  " +
              "When you press the Accept button your selection is sent back to the pfodDevice and the previous menu is displayed." +
              "|Fade on/off|3 Levels|Flash|SOS}";

          } else {
            char cmd3 = cmdMsg.charAt(2);
            if ('M' == cmd3) {
              // Rebuilds the selection from scratch from every argument in the message; arguments
              // "0" and "2" give "`0`2", and a message with no arguments clears the selection.
              selectedItems = "";
              for (int i = 0; i < argCount(); i++) {
                String selectedItem = readString();
                selectedItems += "`" + selectedItem;
              }
            }
          }
        } else if ('l' == cmd2) {
          String pmt2 = cmdMsg.substring(0, 2);
          if (cmdMsg.length() == 2) {
            if (isRefresh()) {
              response = "{;}";
            } else {
              response = "{,<bg 000040>~<-3>This demo has a number of examples of mixed menus. The first an example of a menu that " +
                " could be used to control a power supply.\nThe second is a color selector\nThe third is a date selector\nThe fourth is a 3 position fan control slider\n" +
                "The sliders show text or scaled values plus units as specified by the pfodDevice message.\n" +
                " The actual values sent and received by the pfodDevice are always integers" +
                "~" + version;
              response += "|" + pmt2 + "p" + "<bg w>~<bl>" + "Power Supply Example";
              response += "|" + pmt2 + "c" + "<bg w>~" + "<bl><+1>256 Colour Picker";
              response += "|" + pmt2 + "l" + "<bg w>~" + "<+1>RGB <r>Colour</r> <g>Selector</g> <bl>Example</bl>";
              response += "|" + pmt2 + "d" + "<bg w>~" + "<bl><+1>Date Selector";
              response += "|" + pmt2 + "";
            }
          } else {
            char cmd4 = cmdMsg.charAt(2);
            // Every command beginning with "llp", refreshes included, advances the simulated
            // supply one step before the reply is built.
            if ('p' == cmd4) {
              // move the output towards the setpoint
              int setpoint;
              if (supplyOn) {
                // Integer arithmetic: a setpoint of 10 gives 9030 / 20 = 451, plus 5, so 456; a
                // setpoint of 20 gives 908. With the supply off the target is 5.
                setpoint = 903 * supplySetpoint / 20 + 5;
              } else {
                setpoint = 5;
              }
              int diff = setpoint - sliderValue;
              // Moves three quarters of the gap each step, truncated toward zero; from 0 toward
              // 908 the output goes to 681 and then 850.
              int step = diff / 2 + diff / 4;
              // When the gap is too small for the fraction to reach 1 (for example a gap of 1 or
              // -1), a single unit step is forced so the output still reaches the target.
              if (step == 0) {
                if (diff > 0) {
                  step = 1;
                } else if (diff < 0) {
                  step = -1;
                }
              }
              sliderValue = sliderValue + step;

              setpoint = sliderValue;
              // nextInt(10) gives 0 to 9, so the noise is -5 to +4 around the current output.
              measuredValue = setpoint + noiseRandom.nextInt(10) - 5; // add -5 to +4 noise to current value
              String pmt3 = cmdMsg.substring(0, 3);
              if (cmdMsg.length() == 3) {
                if (isRefresh()) {
                  response = supplyItems(pmt3);
                } else {
                  response = "{,<bg 000040>~<-2>The mobile's back button returns to the previous menu.\n\n" +
                    "Also see Number Input" +
                    "`500" + "~" + version;
                  // power supply controls
                  response += "|" + pmt3 + "" + (supplyOn ? "" : "") + "" + (supplyOn ? "" : "") + "`" + (supplyOn ? "1" : "0") + "~<+6><b>Supply ~" +
                    "~" + "Off\\On";
                  response += "|" + pmt3 + "" + (supplyOn ? "" : "") + "`" + ("" + supplySetpoint) + "~<b><w>Supply Setpoint `22~ Volts~11.0";
                  response += "|!" + pmt3 + "" + ("" + measuredValue) + "~<b><w>Measured Output\n `994~ Volts~11.0~-0.05";
                  response += "}";
                }
              } else {
                // The fourth character selects the control that changed; after any of them the
                // supply items are resent so the screen shows the new state.
                char cmd5 = cmdMsg.charAt(3);
                if ('o' == cmd5) {
                  int value = readInt();
                  // Zero turns the supply off and any other value turns it on.
                  if (value == 0) {
                    supplyOn = false;
                  } else {
                    supplyOn = true;
                  }
                } else if ('v' == cmd5) {
                  // ignored
                } else if ('s' == cmd5) { // set point value updated
                  supplySetpoint = readInt();
                }
                response = supplyItems(pmt3);
              }
            } else if ('l' == cmd4) {
              String pmt3 = cmdMsg.substring(0, 3);
              if (cmdMsg.length() == 3) {
                if (isRefresh()) {
                  response = colourSelector(pmt3);
                } else {
                  // Each colour value is cast to a byte and converted to hex, so the three results
                  // form the colour code shown in the title and background.
                  String colorText = PfodAppUtils.toHex(new byte[]{(byte) redValue}) + PfodAppUtils.toHex(new byte[]{(byte) greenValue}) + PfodAppUtils.toHex(new byte[]{(byte) blueValue});
                  response = "" + colorText + ">~<+3><bw>Colour &lt;" + colorText + ">\n<-6>" +
                    "\nBack button returns to previous menu." +
                    "~" + version;
                  // red slider
                  response += "|" + pmt3 + "" + ("" + redValue) + "";
                  // green slider
                  response += pmt3 + "" + ("" + greenValue) + "";
                  // blue slider
                  response += pmt3 + "" + ("" + blueValue) + "";
                }
              } else {
                // 'r', 'g' or 'b' stores the matching slider value, and the selector is then
                // rebuilt with the new colour.
                char cmd5 = cmdMsg.charAt(3);
                if ('r' == cmd5) {
                  int value = readInt();
                  redValue = value;
                } else if ('g' == cmd5) {
                  int value = readInt();
                  greenValue = value;
                } else if ('b' == cmd5) {
                  int value = readInt();
                  blueValue = value;
                }
                response = colourSelector(pmt3);
              }
            } else if ('c' == cmd4) {
              // 256 colour picker
              String pmt3 = cmdMsg.substring(0, 3);
              if (cmdMsg.length() == 3) {
                // A first display lists the eight colour band rows; a refresh needs no change and
                // gets an empty update.
                if (!isRefresh()) {
                  response = "{,<bw>~256 Colour Picker\nClick colour to choose.~" + version;
                  response += "|!" + pmt3 + "Al~<-3><bw>Colours 0 to 15|+";
                  response += pmt3 + "" + pmt3 + "";
                  response += pmt3 + "Bl~<-3><bw>Colours 16 to 51|+";
                  response += pmt3 + "" + pmt3 + "";
                  response += pmt3 + "Cl~<-3><bw>Colours 52 to 87|+";
                  response += pmt3 + "" + pmt3 + "";
                  response += pmt3 + "Dl~<-3><bw>Colours 88 to 123|+";
                  response += pmt3 + "" + pmt3 + "";
                  response += pmt3 + "El~<-3><bw>Colours 124 to 159|+";
                  response += pmt3 + "" + pmt3 + "";
                  response += pmt3 + "Fl~<-3><bw>Colours 160 to 195|+";
                  response += pmt3 + "" + pmt3 + "";
                  response += pmt3 + "Gl~<-3><bw>Colours 196 to 231|+";
                  response += pmt3 + "" + pmt3 + "";
                  response += pmt3 + "Hl~<-3><bw>Colours 232 to 255|+";
                  response += pmt3 + "" + pmt3 + "";
                } else {
                  response = "{;}";
                }
              } else if ('a' == cmdMsg.charAt(3)) {
                int index = readInt();
                // The cell list is sent only for the first request, index 0; other index values
                // leave the reply at "{}".
                if (index == 0) { // only do first one
                  response = "" + version + "";
                  colourIndex = 0;
                  // The first band is 2 rows of 8 cells, numbering colours 0 to 15 left to right
                  // and top to bottom, with the column and row written after each colour number.
                  for (int r = 0; r < 2; r++) {
                    for (int c = 0; c < 8; c++) {
                      response += "|" + colourIndex + "`" + c + "`" + r;
                      colourIndex++;
                    }
                  }
                  response += "}";
                }
              } else if ('A' == cmdMsg.charAt(3)) {
                // The first two integer arguments are the clicked column and row, and the third is
                // read and dropped; column 3, row 1 gives colour 3 + 1 * 8 = 11.
                long c = readInt();
                long r = readInt();
                readInt();
                long colourNo = 0 + c + r * 8;
                response = "" + colourNo;
                response += ">~256 Colour Picker\nColour No " + colourNo;
                response += "}";
              } else if ('b' == cmdMsg.charAt(3)) {
                int index = readInt();
                if (index == 0) { // only do first one
                  response = "" + version + "";
                  colourIndex = band0Start;
                  for (int r = 0; r < 6; r++) {
                    for (int c = 0; c < 6; c++) {
                      response += "|" + colourIndex + "`" + c + "`" + r;
                      colourIndex++;
                    }
                  }
                  response += "}";
                }
              } else if ('B' == cmdMsg.charAt(3)) {
                long c = readInt();
                long r = readInt();
                readInt();
                // Bands after the first are 6 cells wide; column 2, row 3 in the 'B' band gives 16
                // + 2 + 3 * 6 = 36.
                long colourNo = band0Start + c + r * 6;
                response = "" + colourNo;
                response += ">~256 Colour Picker\nColour No " + colourNo;
                response += "}";
              } else if ('c' == cmdMsg.charAt(3)) {
                int index = readInt();
                if (index == 0) { // only do first one
                  response = "" + version + "";
                  colourIndex = band1Start;
                  for (int r = 0; r < 6; r++) {
                    for (int c = 0; c < 6; c++) {
                      response += "|" + colourIndex + "`" + c + "`" + r;
                      colourIndex++;
                    }
                  }
                  response += "}";
                }
              } else if ('C' == cmdMsg.charAt(3)) {
                long c = readInt();
                long r = readInt();
                readInt();
                long colourNo = band1Start + c + r * 6;
                response = "" + colourNo;
                response += ">~256 Colour Picker\nColour No " + colourNo;
                response += "}";
              } else if ('d' == cmdMsg.charAt(3)) {
                int index = readInt();
                if (index == 0) { // only do first one
                  response = "" + version + "";
                  colourIndex = band2Start;
                  for (int r = 0; r < 6; r++) {
                    for (int c = 0; c < 6; c++) {
                      response += "|" + colourIndex + "`" + c + "`" + r;
                      colourIndex++;
                    }
                  }
                  response += "}";
                }
              } else if ('D' == cmdMsg.charAt(3)) {
                long c = readInt();
                long r = readInt();
                readInt();
                long colourNo = band2Start + c + r * 6;
                response = "" + colourNo;
                response += ">~256 Colour Picker\nColour No " + colourNo;
                response += "}";
              } else if ('e' == cmdMsg.charAt(3)) {
                int index = readInt();
                if (index == 0) { // only do first one
                  response = "" + version + "";
                  colourIndex = band3Start;
                  for (int r = 0; r < 6; r++) {
                    for (int c = 0; c < 6; c++) {
                      response += "|" + colourIndex + "`" + c + "`" + r;
                      colourIndex++;
                    }
                  }
                  response += "}";
                }
              } else if ('E' == cmdMsg.charAt(3)) {
                long c = readInt();
                long r = readInt();
                readInt();
                long colourNo = band3Start + c + r * 6;
                response = "" + colourNo;
                response += ">~256 Colour Picker\nColour No " + colourNo;
                response += "}";
              } else if ('f' == cmdMsg.charAt(3)) {
                int index = readInt();
                if (index == 0) { // only do first one
                  response = "" + version + "";
                  colourIndex = band4Start;
                  for (int r = 0; r < 6; r++) {
                    for (int c = 0; c < 6; c++) {
                      response += "|" + colourIndex + "`" + c + "`" + r;
                      colourIndex++;
                    }
                  }
                  response += "}";
                }
              } else if ('F' == cmdMsg.charAt(3)) {
                long c = readInt();
                long r = readInt();
                readInt();
                long colourNo = band4Start + c + r * 6;
                response = "" + colourNo;
                response += ">~256 Colour Picker\nColour No " + colourNo;
                response += "}";
              } else if ('g' == cmdMsg.charAt(3)) {
                int index = readInt();
                if (index == 0) { // only do first one
                  response = "" + version + "";
                  colourIndex = band5Start;
                  for (int r = 0; r < 6; r++) {
                    for (int c = 0; c < 6; c++) {
                      response += "|" + colourIndex + "`" + c + "`" + r;
                      colourIndex++;
                    }
                  }
                  response += "}";
                }
              } else if ('G' == cmdMsg.charAt(3)) {
                long c = readInt();
                long r = readInt();
                readInt();
                long colourNo = band5Start + c + r * 6;
                response = "" + colourNo;
                response += ">~256 Colour Picker\nColour No " + colourNo;
                response += "}";
              } else if ('h' == cmdMsg.charAt(3)) {
                int index = readInt();
                if (index == 0) { // only do first one
                  response = "" + version + "";
                  colourIndex = band6Start;
                  for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 6; c++) {
                      response += "|" + colourIndex + "`" + c + "`" + r;
                      colourIndex++;
                    }
                  }
                  response += "}";
                }
              } else if ('H' == cmdMsg.charAt(3)) {
                long c = readInt();
                long r = readInt();
                readInt();
                long colourNo = band6Start + c + r * 6;
                response = "" + colourNo;
                response += ">~256 Colour Picker\nColour No " + colourNo;
                response += "}";
              }
            } else if ('d' == cmd4) {
              // date picker
              String pmt3 = cmdMsg.substring(0, 3);
              if (cmdMsg.length() == 3) {
                // The maximum day is recalculated before drawing so the day slider range fits the
                // current month and year.
                clampDay(dateYear, dateMonth);
                if (isRefresh()) {
                  response = dateItems(pmt3);
                  response = "{;" + response + "}";
                } else {
                  response = "<bg 000040>~<-2>Use the mobile's menu button to open the debug view to see the message " +
                    "that generated this display.\n" +
                    "<-3>The mobile's back button returns to the previous menu." +
                    "~" + version;
                  // The year, month and day sliders each show the current stored value; the day
                  // slider's limits use dateMaxDay.
                  response += "|" + pmt3 + "" + dateYear;
                  response += "~Year <b>`2018`2013";
                  response += "|" + pmt3 + "" + dateMonth;
                  response += "~Month <b>" + "~~" + "January\\February\\March\\April\\May\\June\\July\\August\\September\\October\\November\\December";
                  response += "|" + pmt3 + "" + dateDay;
                  response += "~Day <b>" + " ~`" + dateMaxDay + "`1~" + dateMaxDay + "~1";
                  response = "{," + response + "}";
                }
              } else {
                char cmd5 = cmdMsg.charAt(3);
                // A new year or month can change the month length, so clampDay runs after either
                // to keep the day valid; a day value is stored as read.
                if ('y' == cmd5) {
                  dateYear = readInt();
                  clampDay(dateYear, dateMonth);
                } else if ('m' == cmd5) {
                  dateMonth = readInt();
                  clampDay(dateYear, dateMonth);
                } else if ('d' == cmd5) {
                  dateDay = readInt();
                }
                response = dateItems(pmt3);
                response = "{;" + response + "}";
              }
            } else if ('f' == cmd4) {
              // Fan Control
              String pmt3 = cmdMsg.substring(0, 3);
              if (cmdMsg.length() == 3) {
                if (isRefresh()) {
                  response = fanControlItems(pmt3);
                } else {
                  response = "{," + "<bg 000040>~<+5>Fan Control" +
                    "\n<-4>Off, Low or High<-4>" +
                    "\nBack button returns to previous menu." +
                    "~" + version;
                  response += "|" + pmt3 + "" + "" + fanSpeed + "";
                }
              } else {
                // Only an 'o' sub-command is handled; it carries the new fan speed, and the fan
                // item is resent to show it.
                if ('o' == cmdMsg.charAt(3)) {
                  // command must be new fan Speed
                  fanSpeed = readInt();
                  response = fanControlItems(pmt3);
                }
              }
            }
          }
        } else if ('f' == cmd2) { // "lf"
          // Set whenever any "lf" command arrives, so later examples menus build the formatting
          // item from the other branch.
          formattingShown = true;
          String pmt2 = cmdMsg.substring(0, 2);
          if (cmdMsg.length() == 2) {
            if (!isRefresh()) {
              response = "{,<bg 000040>~\nFormatting Examples\n<-2>(scroll down for more)</-2>\n<-4>This illustrates some of the format codes available.\nSet the background colour by adding a " +
                "colour to the row's command\nSet flashing and sound by adding + and @ to the row's command\n" + "~" + version;
              response += "|!" + pmt2 + "" + "utxt~<-5>The first row below is formatted as an empty spacer using\n" +
                "<b>&#92;u0080</b> or in C code <b>&#92;302&#92;200</b>\n" +
                "adjust the spacer size using font size formatting|!" + pmt2;
              response += "" + pmt2 + "" + pmt2;
              response += "" + pmt2 + "" + pmt2;
              response += "" + pmt2 + "" + pmt2;
              response += "" + pmt2 + "" + pmt2;
              response += "" + pmt2 + "" + pmt2;
              response += "" + pmt2 + "" + pmt2;
              response += "0~<+0> &lt;+0> normal size|!" + pmt2 + "" + pmt2;
              response += "" + pmt2 + "" + pmt2;
              response += "" + pmt2 + "" + pmt2;
              response += "";
            } else {
              response = "{;}";
            }
          } else {
            // no sub commands are handled here
            cmdMsg.charAt(2);
          }
        } else if ('o' == cmd2) { // "lo"
          // The oxygen, enable/hide and drawing screens are handled by helpers that take the full
          // command and the index where their sub-command character would be.
          response = oxygenScreen(cmdMsg, 2);
        } else if ('e' == cmd2) { // "le"
          response = hideDisableScreen(cmdMsg, 2);
        } else if ('i' == cmd2) {
          response = imageScreen(cmdMsg, 2);
        }
      }
    } else if ('u' == cmd) {
      dataLoggingShown = true;
      response = dataLoggingMenu(cmdMsg);
    } else if ('x' == cmd) {
      // number input required
      String pmt = cmdMsg.substring(0, 1);
      numberInputShown = true;
      if (cmdMsg.length() == 1) {
        response = "{#" + pmt + "y";
        response += "~<bg 000040><-1><b>Example Number input screen.</-1>" +
          "\n<-3>The pfodDevice message has limited the return value to be between 0 and 254 (inclusive) " +
          "but because of the scaling and offset specified in the message, the user can only enter numbers between 0 and 100" +
          "\nFor display and user input purposes, the message has specified \na scaling of 0.3937 an offset of 0 and units of %" +
          "\n The Accept button sends an integer number (between 0 and 254) back to the pfodDevice." +
          "\n The mobile's back button returns to the previous screen without send back any value." +
          "\n Use the mobile's menu button to access the Debug View to see the message that created this screen " +
          "and the message sent when you click Accept.";
        response += "`" + numberValue;
        response += "";
      } else {
        char cmd2 = cmdMsg.charAt(1);
        if ('y' == cmd2) {
          // Stores the number sent back on Accept so the input screen starts from it next time.
          numberValue = readInt();
        }
      }
    } else if ('T' == cmd) {
      textInputShown = true;
      response = textInputScreen(cmdMsg);
    } else if ('a' == cmd) {
      languagesShown = true;
      if (!isRefresh()) {
        response = "{,<bg 000040>~<+1><b>Languages Examples</+1><-3>\n " +
          "You can code your pfodDevice (Arduino or micro) to send screens in your own language (using UTF-8) and pfodApp will displayed them " +
          "if your mobile has the necessary font.\n<b>All buttons, except the first, are disable.~" + version;
        response += "";
      } else {
        response = "{;}";
      }
    } else if ('d' == cmd) {
      pfodInfoShown = true;
      response = pfodInfoPage(cmdMsg);
    }
    this.response = response;
    return new ViewStateAdapter(this.response);
  }

  /**
   * Returns the log positions, screen-visited flags and most screen values to their start values;
   * fields such as fanSpeed, the date, sliderScale, supplySetpoint and the image settings keep
   * their current values.
   */
  @Override
  public final void reset() {
    dataLineIndex = -1;
    plotIndex = -1;
    plotRepeat = 0;
    pfodInfoShown = false;
    dataLoggingShown = false;
    languagesShown = false;
    textInputShown = false;
    numberInputShown = false;
    examplesShown = false;
    formattingShown = false;
    response = "";
    inputText = "";
    selectedItems = "";
    selectedIndex = -1;
    sliderValue = 0;
    measuredValue = 0;
    supplyOn = false;
    redValue = 100;
    greenValue = 120;
    blueValue = 140;
    numberValue = 140;
    oxygenLevel = 209;
    oxygenAlarm = false;
  }

  /**
   * Builds the update items for the year, month and day sliders from the current date fields and
   * dateMaxDay, without the surrounding braces, which the caller adds.
   */
  public final String dateItems(String pmt3) {
    String response = "|" + pmt3 + "";
    response += "" + dateYear + "|";
    response += "" + pmt3 + "";
    response += "" + dateMonth + "|";
    response += "" + pmt3 + "";
    response += "" + dateDay + "~~`" + dateMaxDay + "~" + dateMaxDay;
    return response;
  }

  /**
   * Builds the colour selector update: the hex colour code from the three bytes in the title,
   * followed by the red, green and blue items, closed with a brace.
   */
  public final String colourSelector(String pmt3) {
    String colorText = PfodAppUtils.toHex(new byte[]{(byte) redValue}) + PfodAppUtils.toHex(new byte[]{(byte) greenValue}) + PfodAppUtils.toHex(new byte[]{(byte) blueValue});
    String response = "" + colorText + ">~<+3><bw>Colour &lt;" + colorText + ">\n<-6>" +
      "\nBack button returns to previous menu.";
    response += "|" + pmt3 + "";
    response += "" + ("" + redValue) + "|" + pmt3 + "";
    response += "" + ("" + greenValue) + "|" + pmt3 + "";
    response += "" + ("" + blueValue) + "" + "}";
    return response;
  }

  /**
   * Builds the data logging menu and its sub-screens; an unknown sub-command gives "{}", and a
   * refresh of the top menu or of the 'i' screen gives "{;}".
   */
  public final String dataLoggingMenu(String cmdMsg) {
    String return_msg = "{;}";
    String pmt = cmdMsg.substring(0, 1);
    if (cmdMsg.length() == 1) {
      if (!isRefresh()) {
        return_msg = "{,<bg 000040>~pfodApp provides data logging and plotting.~" + version;
        return_msg += "|" + pmt + "p" + "<bg bl>~" + "Plot GPS data";
        return_msg += "|" + pmt + "c" + "<bg bl>~" + "Plot GPS Distance(m) versus Time(sec)";
        return_msg += "|" + pmt + "m" + "<bg bl>~" + "Plot Motor RPM, Drive PWM versus Time(sec)";
        return_msg += "|" + pmt + "r" + "<bg bl>~" + "Show Raw Data readings";
        return_msg += "|" + pmt + "i" + "<bg bl>~" + "More Information on Data Logging";
        return_msg += "}";
      }
    } else {
      char cmd2 = cmdMsg.charAt(1);
      if ('r' == cmd2) {
        // raw data screen
        return_msg = "{=<bg 000040>Raw Data Readings\n Intermixed GPS Readings\n" +
          "and Motor Drive Readings.}";
      } else if ('p' == cmd2) {
        // plot gps x y
        return_msg = "";
      } else if ('c' == cmd2) {
        // plot time(sec), distance(m)
        return_msg = "{=Distance against time(sec)||Time(sec)|||Distance(m)}";
      } else if ('m' == cmd2) {
        // plot time(sec), motor rpm, pwm
        return_msg = "";
      } else if ('i' == cmd2) {
        if (!isRefresh()) {
          return_msg = "{,<bg 000040>~ <+6><b>Raw Data</+6>" +
            "\n <-3>Any data that is not a pfod message is Raw Data." +
            "\n When the pfodDevice sends the Raw Data msg, <b>{=</b> ... , " +
            "the screen shows the most recent raw data, " +
            "either as text or as a plot, depending on what the pfodDevice requests." +
            "\n\n As with other screens, what is shown is completely controlled by your Arduino or micro." +
            "\n\n A log file is also opened to start saving the raw data." +
            "\n You can also access the Raw Data text screen from the mobile's menu.~" + version;
          return_msg += "}";
        }
      } else {
        return_msg = "{}";
      }
    }
    return return_msg;
  }

  /**
   * Serves a two-page information screen. The first front-page visit since the last main menu gets
   * the full page with a next-page item; later visits only get the prefix. A second-page request
   * builds its page only on the first press counted in listPageCount.
   */
  public final String pfodInfoPage(String cmdMsg) {
    String pmt = cmdMsg.substring(0, 1);
    String ret_msg = "{}";
    if (cmdMsg.length() == 1) {
      pageCount++;
      if (pageCount == 1) {
        ret_msg = "";
        String zz = "" + MainActivity.defaultTitle + "</+1>" + "\n\n" +
          "<-2>pfodApp V2.0" +
          ".\nThe pfodApp is like a micro-browser that displays the micro-pages served by a pfodDevice." +
          "\nConnects via Bluetooth, Bluetooth LE (Low Energy), Wifi or SMS." +
          "\nWiFi and SMS connections can be secured with 128bit security.";
        ret_msg += zz + "`1000";
        ret_msg += "|" + pmt + "n-" + "<bg bl>~Press for next page ...}";
      } else {
        ret_msg = "" + pmt + "";
      }
    } else {
      char cmd2 = cmdMsg.charAt(1);
      if ('n' == cmd2) {
        // handle multiple pages
        listPageCount++;
        if (listPageCount == 1) {
          ret_msg = "{,<bg 000040>~<+1><b>pfod</b></+1>"
            + "\nstands for\n<+1>Protocol for Operations Discovery</+1>"
            + "\n\n <-2>The full specification, with examples of all the messages and screens, is available from "
            + "\nwww.protocol-docs.example"
            + "\n The mobile's menu button gives you access to the Debug View and Raw Data Sceen"
            + "`1000|.-<bg bl>~Back to front screen}";
        } else {
          ret_msg = "";
        }
      }
    }
    return ret_msg;
  }

  public final String imageScreen(String cmdMsg, int cmdPos) {
    // Recomputed on every call so imageScale always matches imageScalePercent before any item is
    // built.
    imageScale = ((float) (imageScalePercent * 1.0 / 100.0));
    String ret_msg = "{}";
    String pmt = cmdMsg.substring(0, cmdPos);
    if (cmdMsg.length() == cmdPos) {
      if (isRefresh()) {
        ret_msg = scaledItems(pmt);
      } else {
        ret_msg = "{,~<-2>Random Colours\nPress and drag finger or click to draw on image" + "`1000~" + version;
        ret_msg += "|+" + pmt + "" + pmt + "" + imageScale + "";
        ret_msg += "|" + pmt + "" + imageScalePercent + "~<b><w>Image Scaling `100`20~%";
        ret_msg += "|" + pmt + "n<bg bl><w>" + "~Clear Image";
        ret_msg += "}";
      }
    } else {
      char cmd = cmdMsg.charAt(cmdPos);
      if ('c' == cmd) {
        // A first display, or any request after the flag was set, sends the grid header with its
        // width and height and clears the flag; refreshes after that add 10 random cells with a
        // colour from 0 to 255 and a position inside the grid.
        if (!isRefresh() || regenerateColours) {
          regenerateColours = false;
          ret_msg = "{+`" + pickerSpan + "`" + pickerCount + "~" + version;
          ret_msg += "}";
        } else {
          ret_msg = "{+";
          for (int i = 0; i < 10; i++) {
            ret_msg += "|" + randomSource.nextInt(256) + "`" + randomSource.nextInt(pickerSpan) + "`" + randomSource.nextInt(pickerCount);
          }
          ret_msg += "}";
        }
      } else if ('s' == cmd) {
        int value = readInt();         // new scale value
        imageScalePercent = value;
        imageScale = ((float) (imageScalePercent * 1.0 / 100.0));
        ret_msg = scaledItems(pmt);
      } else if ('w' == cmd) {
        // The touch column and row are the first two arguments and a third is read and dropped;
        // the reply draws a 3 by 3 block at that point.
        int x = readInt();
        int y = readInt();
        readInt();
        ret_msg = "" + x + "`" + y + "`3`3";
        ret_msg += "}";
      } else if ('n' == cmd) {
        // Clearing only sets the flag, so the next "lic" request resends the grid header, which
        // replaces the random cells.
        regenerateColours = true;
        ret_msg = scaledItems(pmt);
      }
    }
    return ret_msg;
  }

  public final String hideDisableScreen(String cmdMsg, int cmdPos) {
    String ret_msg = "{}";
    String pmt = cmdMsg.substring(0, cmdPos);
    // With no sub-command, a refresh resends the item states and a first display builds the full
    // screen; every sub-command also ends by resending the item states.
    if (cmdMsg.length() == cmdPos) {
      if (isRefresh()) {
        ret_msg = hideDisableItems(pmt);
        ret_msg += "}";
      } else {
        // initial show
        ret_msg = "<bg 000040>~<b>Examples of Hiding and Disabling buttons and sliders" + "~" + version;

        ret_msg += "|" + pmt + "" + (buttonHidden ? "0" : "1") + "";
        ret_msg += "|" + pmt + "" + (buttonHidden ? "-" : "");

        ret_msg += "~<b><i>Button to be hidden";
        ret_msg += "|" + pmt + "" + (!buttonEnabled ? "!" : "") + "";
        ret_msg += "~<b><+2>Enable</b><-3>\nButton and Slider " ;
        ret_msg += "|" + pmt + "" + (buttonEnabled ? "!" : "") + "";
        ret_msg += "~<b><+2>Disable</b><-3>\nButton and Slider " ;

        ret_msg += "|" + pmt + "" + (buttonEnabled ? "!" : "") + "`" + sliderScale;
        ret_msg += "`100~<+1>Slider ~%~100" ;
        ret_msg += "}";
        ret_msg = "{,"+ret_msg;
      }
    } else {
      char cmd = cmdMsg.charAt(cmdPos);
      // 'E' clears buttonEnabled, 'D' sets it, 'S' stores the slider value, and 'H' switches
      // buttonHidden each time it is pressed.
      if ('E' == cmd) {
        // Enable pressed
        buttonEnabled = false;
      } else if ('D' == cmd) {
        // Disable pressed
        buttonEnabled = true;
      } else if ('S' == cmd) {
        int value = readInt();         // new slider value
        sliderScale = value;
      } else if ('H' == cmd) {
        // hide pressed
        buttonHidden = ! buttonHidden;
      }
      ret_msg = hideDisableItems(pmt);
      ret_msg += "}";
    }
    return ret_msg;
  }

  /**
   * Builds the update for the hidden button, the two enable/disable buttons and the slider from
   * buttonHidden, buttonEnabled and sliderScale; the caller adds the closing brace.
   */
  public final String hideDisableItems(String pmt) {
    String ret_val = "{;" + "|" + pmt + "" + (buttonHidden ? "0" : "1") + "";
    ret_val += "|" + pmt + "" + (buttonHidden ? "-" : "");
    ret_val += "|" + pmt + "" + (!buttonEnabled ? "!" : "") + "";
    ret_val += "|" + pmt + "" + (buttonEnabled ? "!" : "") + "";

    ret_val += "|" + pmt + "" + (buttonEnabled ? "!" : "") + "`" + sliderScale;
    return ret_val;
  }

  /**
   * Builds the complete update for the fan speed item from fanSpeed.
   */
  public final String fanControlItems(String pmt) {
    String ret_val = "{;";
    ret_val += "|" + pmt + "" + fanSpeed + "";
    ret_val += "}";
    return ret_val;
  }

  /**
   * Every call, refreshes included, moves the simulated level one step before building the reply:
   * it falls by 2 while above 90, and with the alarm control on it also rises by 4 while below
   * 310. From 209 with the control off the level becomes 207; with it on it becomes 211.
   */
  public final String oxygenScreen(String cmdMsg, int cmdPos) {
    String ret_msg = "{}";
    String pmt = cmdMsg.substring(0, cmdPos);

    // The falling step means the level keeps sinking on repeated requests until the control is
    // turned on.
    if (oxygenLevel > 90) {
      oxygenLevel = oxygenLevel - 2;
    }
    if (oxygenAlarm && oxygenLevel < 310) {
      oxygenLevel = oxygenLevel + 4;
    }

    if (cmdMsg.length() == cmdPos) {
      if (isRefresh()) {
        ret_msg = oxygenLevelItem(pmt);
        ret_msg += "|" + pmt + "" + (oxygenAlarm ? "1" : "0") + "";
        ret_msg += "}";
      } else {
        ret_msg = "{,<bg 000040>~<b><y>Keep the O² in the <00e000>green</00e000>\nusing the Oxygen Valve</b>\n" +
          "<-3>An alarm will sound and the display will start flashing if levels exceeded safe values.\n<-1>\nSee pfodAppForAndroidGettingStarted " +
          "for how to change the sound" + "~" + version;
        ret_msg += "`1000";
        ret_msg += "|!" + pmt + "" + "";
        // Below 195 and above 235 select the low and high bands of the display; values from 195 to
        // 235 get the normal band.
        if (oxygenLevel < 195) {
          ret_msg += "";
        } else if (oxygenLevel > 235) {
          ret_msg += "";
        } else {
          ret_msg += "";
        }
        ret_msg += "`" + oxygenLevel + "";
        if (oxygenLevel < 195) {
          ret_msg += "";
        } else if (oxygenLevel > 235) {
          ret_msg += "HIGH\n";
        } else {
          ret_msg += "\n";
        }
        ret_msg += "`270";
        ret_msg += "`150";
        ret_msg += "~%";
        ret_msg += "~27~15";
        ret_msg += "|" + pmt + "" + (oxygenAlarm ? "1" : "0") + "";
        ret_msg += "}";
      }
    } else {
      char cmd = cmdMsg.charAt(cmdPos);
      // Zero turns the control off and any other value turns it on; the level item and the control
      // state are then resent.
      if ('A' == cmd) {
        int value = readInt();         // new value
        if (value == 0) {
          oxygenAlarm = false;
        } else {
          oxygenAlarm = true;
        }
        ret_msg = oxygenLevelItem(pmt);
        ret_msg += "|" + pmt + "" + (oxygenAlarm ? "1" : "0") + "";
        ret_msg += "}";
      }

    }
    return ret_msg;
  }

  /**
   * Builds the oxygen level item with the same thresholds as the full screen: below 195, above 235
   * with "HIGH" added, or the normal band in between.
   */
  public final String oxygenLevelItem(String pmt) {
    String ret_val = "" + pmt + "";
    if (oxygenLevel < 195) {
      ret_val += "";
    } else if (oxygenLevel > 235) {
      ret_val += "";
    } else {
      ret_val += "";
    }
    ret_val += "`" + oxygenLevel + "";
    if (oxygenLevel < 195) {
      ret_val += "";
    } else if (oxygenLevel > 235) {
      ret_val += "HIGH\n";
    } else {
      ret_val += "\n";
    }
    return ret_val;
  }

  /**
   * Builds the update for the supply switch, the setpoint slider and the measured output item from
   * supplyOn, supplySetpoint and measuredValue.
   */
  public final String supplyItems(String pmt) {
    String ret_val = "{;|" + pmt + "" + (supplyOn ? "" : "") + "" + (supplyOn ? "" : "") + "`" + (supplyOn ? "1" : "0") + "";
    ret_val += "|" + pmt + "" + (supplyOn ? "" : "") + "`" + ("" + supplySetpoint) + "";
    ret_val += "|" + pmt + "" + ("" + measuredValue) + "";
    ret_val += "}";
    return ret_val;
  }

  /**
   * With no sub-command, returns the text input screen, with the last stored text filled in; a 'T'
   * sub-command stores the returned text, and the reply stays "{}".
   */
  public final String textInputScreen(String cmdMsg) {
    String return_msg = "{}";
    String pmt = cmdMsg.substring(0, 1);
    if (cmdMsg.length() == 1) {
      return_msg = "{'" + pmt + "T`25~<bg 000040><+1><b>Example Text Input screen.</+1>" +
        "\n<-1>The pfodDevice controls this prompt and the text shown." +
        "\nThe pfodDevice message has set the maximum length of text to\n 25 bytes" +
        "\nYour device can set the length upto 250 bytes" +
        "\nThe Accept button sends your edited text back to the pfodDevice." +
        "\nThe mobile's back button returns to the previous screen without send any text back.";
      return_msg += "|" + inputText;
      return_msg += "}";
    } else {
      char cmd2 = cmdMsg.charAt(1);

      if ('T' == cmd2) {
        inputText = readString();
      }
    }
    return return_msg;
  }

  /**
   * Builds the image and scaling slider update from imageScale and imageScalePercent, closed with
   * a brace.
   */
  public final String scaledItems(String pmt) {
    String ret_msg = "" + pmt + "" + pmt + "" + imageScale + "";
    ret_msg += "|" + pmt + "" +  imageScalePercent;
    ret_msg += "}";
    return ret_msg;
  }

  /**
   * Sets dateMaxDay for the given year and zero-based month and lowers dateDay if it is now too
   * large. For example, day 31 in month 3 (April) is lowered to 30.
   */
  public final void clampDay(int year, int month) {
    // month is zero based
    month = month + 1;
    switch (month) {
      case 2:
        // Any year that divides by 4 gets 29 days in February; 2016 gives 29 and 2015 gives 28.
        int rem = year % 4;
        Log.d("DemoMsgProcessor", "" + year + " = " + rem);
        if (rem == 0) {

          dateMaxDay = 29;
        } else {

          dateMaxDay = 28;
        }
        break;
      // After adding one, these are April, June, September and November, the 30-day months; every
      // other month gets 31.
      case 9:
      case 11:
      case 4:
      case 6:
        dateMaxDay = 30;
        break;
      default:
        dateMaxDay = 31;
        break;
    }
    // Only lowers the day; a day already within the month is left unchanged.
    if (dateDay > dateMaxDay) {
      dateDay = dateMaxDay;
    }

  }

}
