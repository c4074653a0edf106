/*
 * Keeps an LED colour as three channel values and answers each received command with a text
 * describing three sliders and a colour swatch. processMessage hands the bytes to the inherited
 * parseCommand and uses the first character of command to choose between sending the whole menu
 * and updating one channel. Both paths rebuild the full text from the current fields. The fields
 * persist between calls, so an update shows in every later reply.
 */
package app.screen;

import app.connection.PfodAppUtils;
import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class LedColourScreen extends ScreenBase
{
	/**
	 * Each channel is cast to byte before hex conversion, so a value above 255 wraps: 256 gives
	 * the same hex as 0.
	 */
	public int red;
	public int green;
	public int blue;

	/**
	 * Starting colour before any update arrives.
	 */
	public LedColourScreen()
	{
		this.red = 200;
		this.green = 202;
		this.blue = 143;
	}

	@Override
	public final ViewStateAdapter processMessage(final byte[] b)
	{
		parseCommand(b);
		final char ch = command.charAt(0);
		String s;
		// '.' asks for the whole menu. That reply opens with "{." and update replies open with
		// "{:", which is the only difference between the two builds.
		if ('.' == ch)
		{
			final int redValue = this.red;
			final int greenValue = this.green;
			final int blueValue = this.blue;

			// One-byte arrays let toHex render each channel separately, and concatThree then joins
			// the three results in red, green, blue order.
			final byte[] redBytes = { (byte) redValue };
			final String redHex = PfodAppUtils.toHex(redBytes);
			final byte[] greenBytes = { (byte) greenValue };
			final String greenHex = PfodAppUtils.toHex(greenBytes);
			final byte[] blueBytes = { (byte) blueValue };
			final String blueHex = PfodAppUtils.toHex(blueBytes);
			final String colourHex = FragmentUtils.concatThree(redHex, greenHex, blueHex);

			// Each slider item carries the channel's current value followed by `255`0 and
			// ~%~0.3922~0; 255 × 0.3922 is about 100, matching the % unit.
			StringBuilder builder = new StringBuilder("{.<bg 000040><+4>Set Led Colour</+4>\n<-2>Back button returns to previous menu.\n" + '|' + "r~<bg ff0000><w>Red `" + this.red + "`255`0~%~0.3922~0"
					+ '|' + "g~<bg 00ff00><bk>Green `" + this.green + "`255`0~%~0.3922~0" + '|' + "b~<bg 0000ff><w>Blue `");

			// The helper appends the blue value and opens the swatch item, whose background is
			// colourHex.
			FragmentUtils.appendIntStringStringString(builder, this.blue, "`255`0~%~0.3922~0" + '|' + "c~<bg ", colourHex, "><+2><w>Colour &lt;");

			builder.append(colourHex);
			builder.append("></w>\n<bk>Colour &lt;");
			builder.append(colourHex);
			builder.append("></bk>}");

			s = builder.toString();
		}
		else
		{
			// A letter other than r, g or b changes no channel but still gets a full update reply.
			if ('r' == ch)
				this.red = readInt();
			else if ('g' == ch)
				this.green = readInt();
			else if ('b' == ch)
				this.blue = readInt();

			final int redValue = this.red;
			final int greenValue = this.green;
			final int blueValue = this.blue;

			final byte[] redBytes = { (byte) redValue };
			final String redHex = PfodAppUtils.toHex(redBytes);
			final byte[] greenBytes = { (byte) greenValue };
			final String greenHex = PfodAppUtils.toHex(greenBytes);
			final byte[] blueBytes = { (byte) blueValue };
			final String blueHex = PfodAppUtils.toHex(blueBytes);
			final String colourHex = FragmentUtils.concatThree(redHex, greenHex, blueHex);

			StringBuilder builder = new StringBuilder("{:<bg 000040><+4>Set Led Colour</+4>\n<-2>Back button returns to previous menu.\n"
					+ '|' + "r~<bg ff0000><w>Red `" + this.red + "`255`0~%~0.3922~0" + '|' + "g~<bg 00ff00><bk>Green `" + this.green + "`255`0~%~0.3922~0" + '|' + "b~<bg 0000ff><w>Blue `");

			FragmentUtils.appendIntStringStringString(builder, this.blue, "`255`0~%~0.3922~0" + '|' + "c~<bg ", colourHex, "><+2><w>Colour &lt;");

			builder.append(colourHex);
			builder.append("></w>\n<bk>Colour &lt;");
			builder.append(colourHex);
			builder.append("></bk>}");

			s = builder.toString();
		}

		return new ViewStateAdapter(s);

	}
}
