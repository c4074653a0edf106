/*
 * Acts as a simulated pfod device. processMessage has the inherited parser split a raw command,
 * then dispatches on its first one to four characters, either building a screen message string or
 * storing a value the user sent back, and returns the result wrapped in a ViewStateAdapter. The
 * public fields carry the demo's state between calls (visited flags, text, selections, slider
 * levels, the supply control loop, the date and the oxygen simulation), so later screens echo
 * earlier inputs. dateSelector, fanControlScreen, oxygenScreen and updateDaysInMonth are helpers
 * that processMessage calls to build or adjust parts of those messages. nextLogLine separately
 * serves a CSV header followed by DataTable rows, and reset restores most of the state to its
 * starting values.
 */
package app.bluetooth;

import android.util.Log;

import app.connection.MainActivity;
import app.connection.PfodAppUtils;
import app.screen.ScreenBase;

import java.util.Random;

/**
 * Parsing relies on the inherited parseCommand, command, readInt, readString, argCount and
 * isRefresh; the fields below are what carries the demo's state from one message to the next.
 */
public final class DemoMessageProcessor extends ScreenBase {
  
  /**
   * A value of -1 means the CSV header has not been served yet; otherwise it is the index of the
   * next DataTable entry nextLogLine returns.
   */
  public int dataIndex = -1;
  /**
   * Counts bare "d" requests; the main menu sets it back to 0, so the about sequence restarts with
   * its first variant.
   */
  public int aboutVisits = 0;
  /**
   * Counts "dn" requests; it is cleared together with aboutVisits on the main menu.
   */
  public int pfodVisits = 0;
  /**
   * The visited flags are set when their section is entered and cleared by reset.
   */
  public boolean infoVisited = false;
  public boolean dataLoggingVisited = false;
  public boolean languagesVisited = false;
  public boolean textInputVisited = false;
  public boolean numberInputVisited = false;
  public boolean menusVisited = false;
  public boolean formattingVisited = false;

  /**
   * Toggled by "loA"; while true, each oxygen request adds 4 to the level as long as the level is
   * below 310.
   */
  public boolean oxygenAlarm = false;
  /**
   * Changed on every oxygen request; the thresholds 195 and 235 pick which display branch is used.
   */
  public int oxygenLevel = 209;
  
  public int year = 2014;
  /**
   * Month is 0-based, so updateDaysInMonth switches on month+1.
   */
  public int month = 6; // July 0..11
  public int day = 6;
  /**
   * Recomputed by updateDaysInMonth, which also clamps day to it.
   */
  public int maxDay = 31;
  public int fanSpeed = 0;
  /**
   * The message the current processMessage call returns; it is set to "{}" at the start of every
   * call.
   */
  public String pendingScreen = "";
    /**
     * Source of the noise added to measuredOutput.
     */
    public final Random random = new Random();

    public String textValue = "";
  public String multiSelection = "";
  public int singleSelection = -1;
  /**
   * The simulated supply output, moved toward a target derived from setpoint on each "llp"
   * request.
   */
  public int pidState = 5;
  public int measuredOutput = 0;
  public int setpoint = 20;
  public boolean supplyOn = false;
  public int redLevel = 100;
  public int greenLevel = 120;
  public int blueLevel = 140;
  public int numberValue = 140;
  
  /**
   * Sets pidState to 0, overriding its field initializer of 5, so a new instance starts the same
   * way reset leaves it.
   */
  public DemoMessageProcessor() {
	  pendingScreen = "";
	  textValue = "";
	  multiSelection = "";
	  singleSelection = -1;
	  pidState = 0;
	  measuredOutput=0;
	  supplyOn=false;
	  redLevel = 100;
	  greenLevel = 120;
	  blueLevel = 140;
	  numberValue = 140;

      System.currentTimeMillis();
  }
    
    /**
     * Serves the log one line per call: first the CSV header, then DataTable.dateLabels entries 0
     * to 102, each with a newline, then an empty string on every later call until reset sets
     * dataIndex back to -1. For example, calls 1, 2 and 104 return the header, entry 0 and entry
     * 102.
     */
    @Override
    public final String nextLogLine() {
        String row;
        if (dataIndex == -1) {
            // first call returns the csv header
            dataIndex++;
            row = "date,temp,Rh\n";
        } else {
            // The index is not advanced here, so every call after the 103rd row keeps returning an
            // empty string.
            if (dataIndex >= 103) {
                return "";
            }
            // The post-increment reads the current entry and then moves to the next one.
            row = "" + DataTable.dateLabels[dataIndex++];
            row+= "\n"; // add newline to end of each reading to separate
        }
        return row;
    }

    /**
     * The first character picks the section, the second the sub-screen, and the third and fourth
     * the item. A command exactly as long as its prefix asks for a screen, while a longer one
     * carries a user value read with readInt or readString.
     */
    @Override
    public final ViewStateAdapter processMessage(byte[] data) {
    // Commands that only store a value, or whose letters match no branch, return this "{}".
    String returnMsg = "{}";
    pendingScreen = returnMsg;
    // parseCommand must run before command is read.
    parseCommand(data);
    String cmdStr = command;
    // An empty command makes charAt(0) throw StringIndexOutOfBoundsException.
    char firstChar = cmdStr.charAt(0); 
    
    if ('.' == firstChar) {
        // main menu
        aboutVisits = 0;
        pfodVisits = 0;
        // Each item pairs a command letter with its label; the letters l, u, x, T, a and d are
        // handled by the branches below.
        pendingScreen = "{^<bg 000040><+1><b>pfodApp Demo\n</+1><-2>These screens' contents, including the colors and color updates on selection are completely controlled by the code in the device you connect to.\nYour micro-processor code chooses the text, buttons, colorsThe one pfodApp works with all pfodDevices.|l~"
                + (menusVisited ? "" : "") + "Menus & Lists|u~"
                + (dataLoggingVisited ? "" : "") + "Data Logging|x~"
                + (numberInputVisited ? "" : "") + "Number Input|T~"
                + (textInputVisited ? "" : "") + "Text Input|a~"
                + (languagesVisited ? "" : "") + "Languages\nExamples|d~"
                + (!infoVisited ? "" : "") + "Demo Info}";
    } else if ('d' == firstChar) {
    	// about screens
    	infoVisited = true;
    	String reqNum = cmdStr.substring(0,1);
        // The first bare "d" after the main menu builds the page without a next link; the second
        // and later ones append an item that sends "dn".
        if (1 == cmdStr.length()) {
        	aboutVisits++;
        	if (1 == aboutVisits) {
            	String valStr = "" + MainActivity.defaultTitle + "</+1>\n\n<-2>pfodApp V1.2.\nThe pfodApp is like a micro-browser that displays the micro-pages served by a pfodDevice.\nConnects via Bluetooth, Wifi or SMS.\nWiFi and SMS connections can be secured with 128bit security.";
            	pendingScreen = "{." + valStr + "" + reqNum + "";
        	} else {
            	String valStr = "" + MainActivity.defaultTitle + "</+1>\n\n<-2>pfodApp V1.2.\nThe pfodApp is like a micro-browser that displays the micro-pages served by a pfodDevice.\nConnects via Bluetooth, Wifi or SMS.\nWiFi and SMS connections can be secured with 128bit security.";
            	pendingScreen = "{." + valStr + "`0|" + reqNum + "n~<bg bl>Press for next page ...}";
        	}
        } else {
        	// Only 'n' is handled, so any other second letter returns "{}".
        	char md = cmdStr.charAt(1); // should be 'n'
        	if ('n' == md) {
            	pfodVisits++;
            	// The first "dn" page has no back item; later ones add "Back to front screen".
            	if (1 == pfodVisits) {
            		String valStr = "{.<bg 000040><+1><b>pfod</b></+1>\nstands for\n<+1>Protocol for Operations Discovery</+1>\n\n <-2>The full specification, with examples of all the messages and screens, is available from \nwww.protocol-spec.example\n The mobile's menu button gives you access to the Debug View and Raw Data Sceen`1000|.}";
            		pendingScreen = valStr;
            	} else {
            		String valStr = "{.<bg 000040><+1><b>pfod</b></+1>\nstands for\n<+1>Protocol for Operations Discovery</+1>\n\n <-2>The full specification, with examples of all the messages and screens, is available from \nwww.protocol-spec.example\n The mobile's menu button gives you access to the Debug View and Raw Data Sceen`1000|.~<bg bl>Back to front screen}";
            		pendingScreen = valStr;
            	}
        	} 
        }
    } else if ('x' == firstChar) {
    	// number input screens
    	numberInputVisited = true;
    	String reqNum = cmdStr.substring(0,1);
        // A bare "x" shows the current numberValue (140 at start); "xy" stores readInt, and the
        // next bare "x" shows the stored number.
        if (1 == cmdStr.length()) {
            String valStr  = "{#" + reqNum+ "y~<bg 000040><-1><b>Example Number input screen.</-1>\n<-3>The pfodDevice message has limited the return value to be between 0 and 254 (inclusive) but because of the scaling and offset specified in the message, the user can only enter numbers between 0 and 100\nFor display and user input purposes, the message has specified \na scaling of 0.3937 an offset of 0 and units of %\n The Accept button sends an integer number (between 0 and 254) back to the pfodDevice.\n The mobile's back button returns to the previous screen without send back any value.\n Use the mobile's menu button to access the Debug View to see the message that created this screen and the message sent when you click Accept.`" + Integer.toString(numberValue) + "";
            pendingScreen = valStr;
    	} else if ('y' == cmdStr.charAt(1)) {
	  		numberValue = readInt();
	  	}
    } else if ('T' == firstChar) {
    	// string input screens
    	textInputVisited = true;
    	String reqNum = cmdStr.substring(0,1);
    	// A bare "T" shows textValue inside the screen; "TT" replaces it with readString.
    	if (1 == cmdStr.length()) {
    		String valStr = "{'" + reqNum + "T`25~<bg 000040><+1><b>Example Text Input screen.</+1>\n<-1>The pfodDevice controls this prompt and the text shown.\nThe pfodDevice message has set the maximum length of text to\n 25 bytes\nYour device can set the length upto 250 bytes\nThe Accept button sends your edited text back to the pfodDevice.\nThe mobile's back button returns to the previous screen without send any text back.|" + textValue + "}";
    		pendingScreen = valStr;
    	} else if ('T' == cmdStr.charAt(1)) {
			textValue = readString();
		}
    } else if ('a' == firstChar) {
    	// languages examples
    	languagesVisited = true;
        // This section only marks itself visited.
        pendingScreen = "";
    } else if ('u' == firstChar) {
    	// data logging and plotting screens
    	dataLoggingVisited = true;
    	String reqNum = cmdStr.substring(0,1);
    	// A bare "u" lists five items, each sending "u" followed by p, c, m, r or i; any other
    	// second letter returns "{}".
    	if (1 == cmdStr.length()) {
    		String valStr = "{.<bg 000040>pfodApp provides data logging and plotting.|" + reqNum + "p~<bg bl>Plot GPS data|" + reqNum + "c~<bg bl>Plot GPS Distance(m) versus Time(sec)|" + reqNum + "m~<bg bl>Plot Motor RPM, Drive PWM versus Time(sec)|" + reqNum + "r~<bg bl>Show Raw Data readings|" + reqNum + "i~<bg bl>More Information on Data Logging}";
    		pendingScreen =valStr;
    	} else {
			char c = cmdStr.charAt(1);
			if ('p' == c) {
	    		String valStr = "";
	    		pendingScreen = valStr;
			} else if ('c' == c) {
	    		String valStr = "{=Distance against time(sec)||Time(sec)|||Distance(m)}";
	    		pendingScreen = valStr;
			} else if ('m' == c) {
	    		String valStr = "";
	    		pendingScreen = valStr;
			} else if ('r' == c) {
	    		String valStr = "{=<bg 000040>Raw Data Readings\n Intermixed GPS Readings\nand Motor Drive Readings.}";
	    		pendingScreen = valStr;
			} else if ('i'==c) {
	    		String valStr = "{.<bg 000040> <+6><b>Raw Data</+6>\n <-3>Any data that is not a pfod message is Raw Data.\n When the pfodDevice sends the Raw Data msg, <b>{=</b> ... , the screen shows the most recent raw data, either as text or as a plot, depending on what the pfodDevice requests.\n\n As with other screens, what is shown is completely controlled by your Arduino or micro.\n\n A log file is also opened to start saving the raw data.\n You can also access the Raw Data text screen from the mobile's menu.}";
	    		pendingScreen = valStr;
	    	}
        }
    } else if ('l' == firstChar) {
        // menus and lists examples
        menusVisited = true;
        String menuNum = cmdStr.substring(0,1);
        if (1 == cmdStr.length()) {
            String valStr = "{.<bg 000040><-2><b>Examples of Menus, Single and Multi-selection screens and Formatting</b>\n\n <-1>Everything displayed here, including the flashing, is completely controlled by the messages sent from the pfodDevice (Arduino or other micro)|"
                    + menuNum + "l~<bg bl><-1>Menus with mixtures of\ntext and slider items|"
                    + menuNum + "s~<bg bl><-1>Single Selection Example|"
                    + menuNum + "m~<bg bl><-1>Multi-selection Example";
            // The formatting item's text differs until the "lf" screen has set formattingVisited.
            if (!formattingVisited) {
                valStr += "|" + menuNum + "f~<bg bl><ex f>Formatting Examples";
            } else {
                valStr += "|" + menuNum + "f~<bg bl>Formatting Examples";
            }
            valStr += "|" + menuNum + "o~<bg bl><-1>Oxygen Control Example\n<-1>(sound and flashing alerts)";
            pendingScreen = valStr + "}";
        } else {
            char sub = cmdStr.charAt(1);
            // Here reqNum is "ls": a bare "ls" shows the screen with the current singleSelection
            // (-1 at start), and "lsS" stores readInt.
            if ('s' == sub) {
    	// single selection list
    	String reqNum = cmdStr.substring(0,2);
		if (2 == cmdStr.length()) {
			String valStr = "{?" + reqNum + "`" + Integer.toString(singleSelection) + "~<bg 000040><b><+1>Single Selection Example Screen</b>\n\nThe pfodDevice determines what is displayed on this screen.  \n including the colours of the <g>Level 1</g>, <y>Level 2</y> and <r>Level 3</r>\nWhen you make your single selection it is sent back to the pfodDevice and the previous menu is displayed.\nThe mobile's back button returns to the previous screen without sending any selection.|<g>Level 1|<y>Level 2|<r>Level 3}";
			pendingScreen = valStr;
		} else if ('S' == cmdStr.charAt(2)) {
	  		int selection = readInt();
	  		singleSelection = selection;
	  	}
            } else if ('m' == sub) {
    	// multi selection list display and response msg
    	String reqNum = cmdStr.substring(0,2);
		if (2 == cmdStr.length()) {
			// multiSelection is appended after "lm", so the screen carries the choices last sent
			// back.
			String valStr = "{*" + reqNum+ multiSelection + "~<bg 000040><b><+1>Multi-selection Example Screen</b>\n\nThe pfodDevice determines what is displayed on this screen.  When you press the Accept button your selection is sent back to the pfodDevice and the previous menu is displayed.|Fade on/off|3 Levels|Flash|SOS}";
			pendingScreen = valStr;
		} else if ('M' == cmdStr.charAt(2)) {
		  	// reset current string
		  	multiSelection = "";
	  		for (int i=0; i<argCount(); i++ ) {
	  			multiSelection += ("`" + readString());
	  		}
	  	}
            } else if ('l' == sub) {
    	// a menu with slider items
    	String reqNum = cmdStr.substring(0,2);
		// A bare "ll" shows the slider menu; longer commands pick the item by their third
		// character.
		if (2 == cmdStr.length()) {
			String valStr = "{.<bg 000040><-3>This demo has a number of examples of mixed menus. The first an example of a menu that  could be used to control a power supply.\n"
			        +"The second is a color selector\n"
					+"The third is a date selector\n"
					+"The fourth is a 3 position fan control slider\n"
			        +"The sliders show text or scaled values plus units as specified by the pfodDevice message.\n The actual values sent and received by the pfodDevice are always integers"
					+"|"+reqNum+"p~<bg bl><bgw><bl>Power Supply Example|"
			        +reqNum+"l~<+1><bg w><r>Colour</r> <g>Selector</g> <bl>Example</bl>|"
			        +reqNum+""
			        +reqNum+"";
			pendingScreen = valStr;
		} else {
			char c = cmdStr.charAt(2);
			if ('p' == c) {
				// This step runs for every command starting "llp", so each screen request, toggle
				// or setpoint change advances the simulation one step. Target: with the supply on
				// and setpoint 20 it is 20*903/20+5 = 908; with the supply off it is 5.
				int ds;
				if (supplyOn) {
					ds = setpoint*903/20 + 5;
				} else {
					ds = 5;
				}
				// move the output towards the target
				int err = ds - pidState;
				// Three quarters of the error, truncated toward zero. For example, pidState 0 with
				// target 908 gives err 908, delta 454+227 = 681; the next step gives err 227,
				// delta 113+56 = 169, so pidState becomes 850.
				int delta = err/2+err/4;
				// Only an error of 1 or -1 truncates to a zero delta, so forcing plus or minus 1
				// lets pidState reach the target exactly.
				if ((0 == delta) && (0 != err)) {
					if (err > 0) {
						delta = 1;
					} else { 
						delta = -1;
					}
				}
				pidState += delta;
				// random.nextInt(10)-5 lies in -5..4; for example, pidState 908 gives a reading
				// between 903 and 912.
				measuredOutput = pidState + (random.nextInt(10) - 5);
				String itemNum = cmdStr.substring(0,3);
				// "llp" builds the full screen with "{."; "llpo" toggles the supply and sends a
				// "{:" update, "llps" stores the setpoint without building a message, and "llpv"
				// does nothing.
				if (3 == cmdStr.length()) {
					String valStr = "{.";
					valStr += "<bg 000040><-2>The mobile's back button returns to the previous menu.\n\nAlso see Number Input`1000|" + itemNum + "";
					valStr += (supplyOn ? "" : "");
					valStr += "<+6><b>Supply `";
					valStr += (supplyOn ? "1" : "0");
					valStr += "~~Off\\On|" + itemNum + "";
					valStr += (supplyOn ? "" : "");
					valStr += "<b><w>Supply Setpoint `";
					valStr += Integer.toString(setpoint);
					valStr += "" + itemNum + "v~<b><w><exi>Measured Output\n `" + Integer.toString(measuredOutput) + "";
					pendingScreen = valStr;
				} else {
					char c1;
					c1 = cmdStr.charAt(3);
					if ('o' == c1) {
						int resp = readInt();
						// Any nonzero response switches the supply on.
						if (0 == resp) {
							supplyOn = false;
						} else {
							supplyOn = true;
						}
						String valStr= "{:|";
						valStr += itemNum + "";
						valStr += (supplyOn ? "" : "");
						valStr += "<+6><b>Supply `";
						valStr += (supplyOn ? "1" : "0");
						valStr += "~~Off\\On|" + itemNum + "";
						valStr += (supplyOn ? "" : "");
						valStr += "<b><w><exi>Measured Output\n `" + Integer.toString(measuredOutput) + ""+itemNum + "";
						valStr += (supplyOn ? "" : "");
						valStr += "<b><w>Supply Setpoint `";
						valStr += Integer.toString(setpoint);
						pendingScreen = valStr;
					} else if ('v' == c1) {
						// do nothing
					} else if ('s' == c1) {
						int toSet = readInt();
						setpoint = toSet;
					}
				}
			} else if ('l' == c) {
				String itemNum = cmdStr.substring(0, 3);
				if (3 == cmdStr.length()) {
					// The byte cast keeps only the low 8 bits, so a level of 256 reaches toHex the
					// same as 0, and 140 is passed as -116.
					int r = redLevel;
					int g = greenLevel;
					int b = blueLevel;
					// colour as hex
					String rgbStr = PfodAppUtils.toHex(new byte[]{(byte) r})
							+ PfodAppUtils.toHex(new byte[]{(byte) g})
							+ PfodAppUtils.toHex(new byte[]{(byte) b});
					String valStr = "" + rgbStr + "><+3><bw>Colour &lt;" + rgbStr + ">\n<-6>\nBack button returns to previous menu.|" + itemNum + "";
					valStr += ""+Integer.toString(redLevel);
					valStr += "" + itemNum + "";
					valStr += ""+Integer.toString(greenLevel);
					valStr += "" + itemNum + "";
					valStr += ""+Integer.toString(blueLevel);
					valStr += "";
					pendingScreen = valStr;
				} else {
					// "llr", "llg" and "llb" store the sent level; any other fourth character
					// still rebuilds the screen with the levels unchanged.
					char c1 = cmdStr.charAt(3);
					if ('r' == c1) {
						int toSet = readInt();
						redLevel = toSet;
					} else if ('g' == c1) {
						int toSet = readInt();
						greenLevel = toSet;
					} else if ('b' == c1) {
						int toSet = readInt();
						blueLevel = toSet;
					}
					int r = redLevel;
					int g = greenLevel;
					int b = blueLevel;
					// colour as hex
					String rgbStr = PfodAppUtils.toHex(new byte[]{(byte) r})
							+ PfodAppUtils.toHex(new byte[]{(byte) g})
							+ PfodAppUtils.toHex(new byte[]{(byte) b});
					String valStr = "" + rgbStr + "><+3><bw>Colour &lt;" + rgbStr + ">\n<-6>\nBack button returns to previous menu.|" + itemNum + "";
					valStr += ""+Integer.toString(redLevel);
					valStr += "" + itemNum + "";
					valStr += ""+Integer.toString(greenLevel);
					valStr += "" + itemNum + "";
					valStr += ""+Integer.toString(blueLevel);
					valStr += "";
					pendingScreen = valStr;
				}
			} else if ('f' == c) {
				String itemNum = cmdStr.substring(0, 3);
				if (3 == cmdStr.length()) {
					// fanControlScreen closes the brace itself, so nothing is appended here;
					// "llfo" stores the speed and sends a "{:" update.
					String valStr = "{." + fanControlScreen(itemNum);
					pendingScreen = valStr;
				} else {
					char c1 = cmdStr.charAt(3);
					if ('o' == c1) {
						int toSet = readInt();
						fanSpeed = toSet;
						pendingScreen = "{:" + fanControlScreen(itemNum);
					} 
				}
			} else if ('d' == c) {
		    	// date selection sliders
				String itemNum = cmdStr.substring(0,3); 
				if (3 == cmdStr.length()) {
					// Run first so that maxDay and day match the stored year and month before the
					// selector is built.
					updateDaysInMonth(year, month);
					String valStr = dateSelector(itemNum);
					pendingScreen = "{." + valStr + "}";
				} else {
					char c1 = cmdStr.charAt(3);
					if ('y' == c1) { // year
						int toSet = readInt();
						year = toSet;
						// Year and month changes recompute maxDay and may clamp day; a day change
						// is stored as sent, without a check against maxDay.
						updateDaysInMonth(year, month);
					}  else if ('m' == c1) { // month
						int toSet = readInt();
						month = toSet;
						updateDaysInMonth(year, month);
					} else if ('d' == c1) { // day
						int toSet = readInt();
						day = toSet;
					} 
					// The "{:" update is rebuilt after any fourth character, including unmatched
					// ones.
					String valStr = dateSelector(itemNum);
					pendingScreen = "{:" + valStr + "}";
				}
			}
        }
            } else if ('f' == sub) {
    	// formatting example screen and response msg
        formattingVisited = true;
		// A bare "lf" shows the screen; longer "lf" commands build no message and return "{}".
		String reqNum = cmdStr.substring(0,2);
		if (2 == cmdStr.length()) {
			String valStr = "{.<bg 000040>\nFormatting Examples\n<-2>(scroll down for more)</-2>\n<-4>This illustrates some of the format codes available.\nEach of these have been disabled using\n<b><y>&lt;ex i></b> (ignore user input).\n Clicking them does nothing, use the mobile's back button to return to the previous menu|"+reqNum+"utxt~<exi><-6>The first row below is formatted as an empty spacer using\n<b>&lt;ex i>&#92;u0080</b>\nor in C code (i.e. Arduino sketches)\n<b>&lt;ex i>&#92;302&#92;200</b>\nadjust the spacer size using font size formatting|"
					+reqNum+""+reqNum+""+reqNum+""+reqNum+""+reqNum+""+reqNum+""+reqNum+""
					+reqNum+""+reqNum+""+reqNum+""+reqNum+""+reqNum+""+reqNum+""+reqNum+""
					+reqNum+"0~<exi><+0> &lt;+0> normal size|"
					+reqNum+""+reqNum+""+reqNum+""+reqNum+""+reqNum+""+reqNum+"";
			pendingScreen = valStr;
		} else {
			// nothing to do
			cmdStr.charAt(2);
		}
            } else if ('o' == sub) {
        String reqNum = cmdStr.substring(0, 2);
        // Each "lo..." request moves the level. With the alarm off it only drops by 2 while above
        // 90, so 209 becomes 207; with the alarm on it also gains 4 while below 310, so 209
        // becomes 211.
        if (oxygenLevel > 90) {
            oxygenLevel -= 2;
        }
        if (oxygenAlarm) {
            if (oxygenLevel < 310) {
                oxygenLevel += 4;
            }
        }
        String valStr;
        if (2 == cmdStr.length()) {
            // isRefresh chooses between a short "{:" update of the level and the full screen.
            if (isRefresh()) {
                valStr = "{:|" + reqNum + "";
                valStr += "";
                valStr += "";
                // Three ranges: below 195, above 235, or in between.
                if (oxygenLevel < 195) {
                    valStr += "";
                } else if (oxygenLevel > 235) {
                    valStr += "";
                } else {
                    valStr += "";
                }
                valStr += "\n`";
                valStr += Integer.toString(oxygenLevel);
            } else {
                valStr = oxygenScreen("{.<bg 000040><b><y>Keep the O\u00b2 in the <00e000>green</00e000>\nusing the Oxygen Valve</b>\n<-3>An alarm will sound and the display will start flashing if levels exceeded safe values.\n<-1>\nSee pfodAppForAndroidGettingStarted for how to change the sound`-1000", reqNum);
            }

            pendingScreen = valStr + "}";
        } else {
            // "loA" sets the alarm on for any nonzero response and sends a "{:" update; other
            // third characters return "{}".
            if ('A' == cmdStr.charAt(2)) {
                int resp = readInt();
                if (0 == resp) {
                    oxygenAlarm = false;
                } else {
                    oxygenAlarm = true;
                }
                valStr = oxygenScreen("{:", reqNum);
                pendingScreen = valStr + "}";
            }
        }
            }
        }
    }
	// Whatever pendingScreen holds at this point, "{}" included, is wrapped and returned.
	return new ViewStateAdapter(pendingScreen);
  }

    /**
     * Builds the selector body without braces; callers add "{." or "{:" and the closing "}". The
     * month names are listed in order, matching the 0-based month field. maxDay is appended after
     * the day, so updateDaysInMonth must have run for the current year and month first.
     */
    public String dateSelector(String reqNum) {
        String valStr = "<bg 000040><-2>Use the mobile's menu button to open the debug view to see the message that generated this display.\n<-3>The mobile's back button returns to the previous menu.|" + reqNum + "";
        valStr += Integer.toString(year);
        valStr += "" + reqNum + "";
        valStr +=  Integer.toString(month);
        valStr +=  "~~January\\February\\March\\April\\May\\June\\July\\August\\September\\October\\November\\December|"+reqNum+"";
        valStr +=  Integer.toString(day);
        valStr += "`";
        valStr +=  Integer.toString(maxDay);
        valStr += "`1";
        return valStr;
    }

    /**
     * The fanSpeed value is followed by the labels Off, Low and High. Unlike the other helpers,
     * this string ends with "}".
     */
    public String fanControlScreen(String reqNum) {
        String valStr2 = "<bg 000040><+5>Fan Control\n<-4>Off, Low or High<-4>\nBack button returns to previous menu.|" + reqNum + "";
        valStr2 += fanSpeed+"";
        valStr2 += "~~Off\\Low\\High}";
        return valStr2;
    }

    /**
     * The prefix is "{." for a full screen or "{:" for an update; there is no closing brace, which
     * callers add. The level is placed using the same 195/235 ranges as the refresh path, and the
     * alarm appears as 1 or 0 followed by the Off and On labels.
     */
    public String oxygenScreen(String prefix, String reqNum) {
        String valStr = prefix;
        valStr += "|"+reqNum+"";
        valStr += "";
        if (oxygenLevel < 195) {
            valStr += "";
        } else if (oxygenLevel > 235) {
            valStr +=  "";
        } else {
            valStr +=  "";
        }
        valStr += "\n`";
        valStr +=  Integer.toString(oxygenLevel);
        valStr += "`270";
        valStr += "`150";
        valStr += "~%~0.1";
        valStr += "|"+reqNum+"";
        String alarm = oxygenAlarm?"1":"0";
        valStr += alarm;
        valStr += "~~Off\\On";
        return valStr;
    }


    /**
     * Leaves aboutVisits, pfodVisits, year, month, day, maxDay, fanSpeed and setpoint unchanged,
     * so these survive a reset.
     */
    @Override
    public void reset() {
      dataIndex = -1;
	  infoVisited = false;
	  dataLoggingVisited = false;
	  languagesVisited = false;
	  textInputVisited = false;
	  numberInputVisited = false;
	  menusVisited = false;
	  formattingVisited = false;
	  pendingScreen = "";
	  textValue = "";
	  multiSelection = "";
	  singleSelection = -1;
	  pidState = 0;
	  measuredOutput=0;
	  supplyOn=false;
	  redLevel = 100;
	  greenLevel = 120;
	  blueLevel = 140;
	  numberValue = 140;
      oxygenLevel = 209;
      oxygenAlarm = false;
  }

    /**
     * Sets maxDay from the 0-based month and clamps day to it. Only year % 4 decides February: a
     * remainder of 0 gives 29, and any other remainder, including a negative one from a negative
     * year, gives 28.
     */
    public void updateDaysInMonth(int year, int month) {
        switch (month+1) {
            case 2:
                int isLeapYear = year % 4;
                // Logs the year and its remainder under the tag DemoMsgProcessor.
                Log.d("DemoMsgProcessor", "" + year + " = " + isLeapYear);

                if (isLeapYear == 0) {
                    maxDay = 29;
                } else {
                    maxDay = 28;
                }
                break;
            // These are the 1-based months 4, 6, 9 and 11, which are 0-based months 3, 5, 8 and
            // 10.
            case 4: case 6: case 9:  case 11:
                maxDay = 30;
                break;
            // Every other value, including an out-of-range month such as 12, gives 31.
            default:
                maxDay = 31;
        }
        // For example, day 31 with the month changed to 3 gives maxDay 30, so day becomes 30.
        if (day > maxDay) {
            day = maxDay;
        }
    }

}
