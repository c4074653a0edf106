/*
 * Serves a 256-colour picker as reply strings. Each processMessage call parses the incoming bytes
 * into command, builds a text reply and wraps it in a ViewStateAdapter. The '.' command lists
 * eight groups A to H. A lowercase group letter returns that group's numbered grid of swatches,
 * and the matching uppercase letter turns a touched cell's column and row back into its colour
 * number. The grid builders and the uppercase decoders must use the same start value and row width
 * for each group, or the number shown after a touch will not match the swatch that was drawn.
 */
package app.display;

import app.screen.ScreenBase;
import app.bluetooth.ViewStateAdapter;

public final class ColourPickerScreen extends ScreenBase {
	/**
	 * Rebuilt from scratch on each message; its final value becomes the reply.
	 */
	public String response;
	/**
	 * Running counter shared by the grid loops; each lowercase command resets it to its group's
	 * first colour and post-increments it once per cell.
	 */
	public int nextColour;
	// First colour number of the groups C to H
	public final int startC = 52;
	/**
	 * Each start is the previous one plus 36, since groups C to G are six by six grids: 52 + 36 =
	 * 88, 88 + 36 = 124, and so on up to 232.
	 */
	public final int startD = 88;
	public final int startE = 124;
	public final int startF = 160;
	public final int startG = 196;
	/**
	 * Group H holds only 232 to 255, 24 colours, so its grid has four rows of six instead of six
	 * rows.
	 */
	public final int startH = 232;
	
	public ColourPickerScreen() {}

	@Override
	public final ViewStateAdapter processMessage(byte[] data) {
		// Any command matching no branch below is answered with this empty block.
		response = "{}";
		parseCommand(data);
		if (".".equals(command)) {
			response = "{,";
			response = response + "<bw>~256 Colour Picker";
			response = response + "\nClick colour to choose.";
			response = response + "|!Al~<-3><bw>Colours 0 to 15|+A<bg gy>~a";
			response = response + "|!Bl~<-3><bw>Colours 16 to 51|+B<bg gy>~b";
			// The upper bound of each range is the next group's start minus one, so C reads 52 to
			// 87.
			response = response + "|!Cl~<-3><bw>Colours " + startC + " to " + (startD-1) + "|+C<bg gy>~c";
			response = response + "|!Dl~<-3><bw>Colours " + startD + " to " + (startE-1) + "|+D<bg gy>~d";
			response = response + "|!El~<-3><bw>Colours " + startE + " to " + (startF-1) + "|+E<bg gy>~e";
			response = response + "|!Fl~<-3><bw>Colours " + startF + " to " + (startG-1) + "|+F<bg gy>~f";
			response = response + "|!Gl~<-3><bw>Colours " + startG + " to " + (startH-1) + "|+G<bg gy>~g";
			// H has no following start value, so its upper bound is written out as 255.
			response = response + "|!Hl~<-3><bw>Colours " + startH + " to " + "255" + "|+H<bg gy>~h";
			response = response + "}";
		} else if ("a".equals(command)) {
			// The grid is only sent when the first integer read is zero; any other value gets the
			// empty block.
			if (readInt() == 1 - 1) {
				nextColour = 0;
				// The two numbers after the plus match the loop bounds, eight columns then two
				// rows, giving colours 0 to 15.
				response = "{+`8`2~";
				response = response + version;
				response = response + "~bk";
				for (int r = 0; r < 2; ++r) {
					for (int c = 0; c < 8; ++c) {
						response = response + "|";
						// Each cell is written as number`column`row with the column varying
						// fastest, so colour 9 sits at column 1, row 1.
						response = response + (nextColour++);
						response = response + "`";
						response = response + c;
						response = response + "`";
						response = response + r;
					}
				}
				response = response + "}";
			} else {
				response = "{}";
			}
		} else if ("A".equals(command)) {
			// Reads column, then row, then a third integer that is read and discarded.
			int cX = readInt();
			int cY = readInt();
			readInt();
			// Row width here is 8 to match the grid of group a; column 3, row 1 gives 8 + 3 = 11.
			int colour = 0 + 8 * cY + cX;
			response = "{;";
			response = response + "<bg " + colour + ">";
			response = response + "~256 Colour Picker";
			response = response + "\n" + "Colour No " + colour;
			response = response + "}";
		} else if ("b".equals(command)) {
			if (readInt() == 1 - 1) {
				nextColour = 16;
				// Six columns by six rows from 16 gives 36 colours, 16 to 51.
				response = "{+`6`6~";
				response = response + version;
				response = response + "~bk";
				for (int r = 0; r < 6; ++r) {
					for (int c = 0; c < 6; ++c) {
						response = response + "|";
						response = response + (nextColour++);
						response = response + "`";
						response = response + c;
						response = response + "`";
						response = response + r;
					}
				}
				response = response + "}";
			} else {
				response = "{}";
			}
		} else if ("B".equals(command)) {
			int cX = readInt();
			int cY = readInt();
			readInt();
			// Width 6 matches group b's grid; the last cell, column 5, row 5, gives 16 + 30 + 5 =
			// 51.
			int colour = 16 + 6 * cY + cX;
			response = "{;";
			response = response + "<bg " + colour + ">";
			response = response + "~256 Colour Picker";
			response = response + "\n" + "Colour No " + colour;
			response = response + "}";
		} else if ("c".equals(command)) {
			if (readInt() == 1 - 1) {
				nextColour = startC;
				response = "{+`6`6~";
				response = response + version;
				response = response + "~bk";
				for (int r = 0; r < 6; ++r) {
					for (int c = 0; c < 6; ++c) {
						response = response + "|";
						response = response + (nextColour++);
						response = response + "`";
						response = response + c;
						response = response + "`";
						response = response + r;
					}
				}
				response = response + "}";
			} else {
				response = "{}";
			}
		} else if ("C".equals(command)) {
			int cX = readInt();
			int cY = readInt();
			readInt();
			// For example column 2, row 3 gives 52 + 18 + 2 = 72.
			int colour = startC + 6 * cY + cX;
			response = "{;";
			response = response + "<bg " + colour + ">";
			response = response + "~256 Colour Picker";
			response = response + "\n" + "Colour No " + colour;
			response = response + "}";
		} else if ("d".equals(command)) {
			if (readInt() == 1 - 1) {
				nextColour = startD;
				response = "{+`6`6~";
				response = response + version;
				response = response + "~bk";
				for (int r = 0; r < 6; ++r) {
					for (int c = 0; c < 6; ++c) {
						response = response + "|";
						response = response + (nextColour++);
						response = response + "`";
						response = response + c;
						response = response + "`";
						response = response + r;
					}
				}
				response = response + "}";
			} else {
				response = "{}";
			}
		} else if ("D".equals(command)) {
			int cX = readInt();
			int cY = readInt();
			readInt();
			int colour = startD + 6 * cY + cX;
			response = "{;";
			response = response + "<bg " + colour + ">";
			response = response + "~256 Colour Picker";
			response = response + "\n" + "Colour No " + colour;
			response = response + "}";
		} else if ("e".equals(command)) {
			if (readInt() == 1 - 1) {
				nextColour = startE;
				response = "{+`6`6~";
				response = response + version;
				response = response + "~bk";
				for (int r = 0; r < 6; ++r) {
					for (int c = 0; c < 6; ++c) {
						response = response + "|";
						response = response + (nextColour++);
						response = response + "`";
						response = response + c;
						response = response + "`";
						response = response + r;
					}
				}
				response = response + "}";
			} else {
				response = "{}";
			}
		} else if ("E".equals(command)) {
			int cX = readInt();
			int cY = readInt();
			readInt();
			int colour = startE + 6 * cY + cX;
			response = "{;";
			response = response + "<bg " + colour + ">";
			response = response + "~256 Colour Picker";
			response = response + "\n" + "Colour No " + colour;
			response = response + "}";
		} else if ("f".equals(command)) {
			if (readInt() == 1 - 1) {
				nextColour = startF;
				response = "{+`6`6~";
				response = response + version;
				response = response + "~bk";
				for (int r = 0; r < 6; ++r) {
					for (int c = 0; c < 6; ++c) {
						response = response + "|";
						response = response + (nextColour++);
						response = response + "`";
						response = response + c;
						response = response + "`";
						response = response + r;
					}
				}
				response = response + "}";
			} else {
				response = "{}";
			}
		} else if ("F".equals(command)) {
			int cX = readInt();
			int cY = readInt();
			readInt();
			int colour = startF + 6 * cY + cX;
			response = "{;";
			response = response + "<bg " + colour + ">";
			response = response + "~256 Colour Picker";
			response = response + "\n" + "Colour No " + colour;
			response = response + "}";
		} else if ("g".equals(command)) {
			if (readInt() == 1 - 1) {
				nextColour = startG;
				response = "{+`6`6~";
				response = response + version;
				response = response + "~bk";
				for (int r = 0; r < 6; ++r) {
					for (int c = 0; c < 6; ++c) {
						response = response + "|";
						response = response + (nextColour++);
						response = response + "`";
						response = response + c;
						response = response + "`";
						response = response + r;
					}
				}
				response = response + "}";
			} else {
				response = "{}";
			}
		} else if ("G".equals(command)) {
			int cX = readInt();
			int cY = readInt();
			readInt();
			int colour = startG + 6 * cY + cX;
			response = "{;";
			response = response + "<bg " + colour + ">";
			response = response + "~256 Colour Picker";
			response = response + "\n" + "Colour No " + colour;
			response = response + "}";
		} else if ("h".equals(command)) {
			if (readInt() == 1 - 1) {
				nextColour = startH;
				// Only four rows here, so the grid ends exactly at 255 with no numbers above it.
				response = "{+`6`4~";
				response = response + version;
				response = response + "~bk";
				for (int r = 0; r < 4; ++r) {
					for (int c = 0; c < 6; ++c) {
						response = response + "|";
						response = response + (nextColour++);
						response = response + "`";
						response = response + c;
						response = response + "`";
						response = response + r;
					}
				}
				response = response + "}";
			} else {
				response = "{}";
			}
		} else if ("H".equals(command)) {
			int cX = readInt();
			int cY = readInt();
			readInt();
			// With rows 0 to 3 the largest result is 232 + 18 + 5 = 255.
			int colour = startH + 6 * cY + cX;
			response = "{;";
			response = response + "<bg " + colour + ">";
			response = response + "~256 Colour Picker";
			response = response + "\n" + "Colour No " + colour;
			response = response + "}";
		}
		// Every branch, including the empty default, ends here in one adapter.
		ViewStateAdapter adapt = new ViewStateAdapter(response);
		return adapt;
	}

}
