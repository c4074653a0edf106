/*
 * Edits a pulse setting and an interval of up to 49 days, 23:59:59.9, and returns the whole panel
 * as a reply string on every message. Command A sets the pulse mode, B the unit, and C to J each
 * set one digit field, after which intervalMillis is rebuilt from all eight digits. formatInterval
 * must run before buildControls. While a pulse is selected it splits intervalMillis back into the
 * digit fields that buildControls then prints.
 */
package app.display;

import app.screen.ScreenBase;
import app.fragment.FragmentUtils;
import app.bluetooth.ViewStateAdapter;

public final class PulseIntervalScreen extends ScreenBase {
	public String response = "";
	// 0 none, 1 low, 2 high
	public int pulseMode;
	// 0 seconds, 1 minutes, 2 hours, 3 days
	public int intervalUnit;
	/**
	 * Digit fields of the interval, shown by buildControls with maxima of 9 for ones and tenths, 5
	 * for tens of seconds and minutes, 23 for hours and 4 for tens of days.
	 */
	public int tenths;
	public int secondOnes;
	public int secondTens;
	public int minuteOnes;
	public int minuteTens;
	public int hours;
	public int dayOnes;
	public int dayTens;
	/**
	 * Interval in milliseconds, rebuilt from the digits after each digit command.
	 */
	public long intervalMillis;
	
	public PulseIntervalScreen() {
		pulseMode = 0;
		intervalUnit = 0;
		tenths = 0;
		secondOnes = 0;
		secondTens = 0;
		minuteOnes = 0;
		minuteTens = 0;
		hours = 0;
		dayOnes = 0;
		dayTens = 0;
		intervalMillis = 0;
	}
	
	public static String pulseLabel(int cState) {
		// Builds the pulse selector from the current mode index, followed by the three option
		// labels separated by backslashes.
		String tmpLabel = FragmentUtils.concatInt("|A~\u0080`", cState);
		tmpLabel = tmpLabel + "~~";
		tmpLabel = tmpLabel + "No Pulse\\";
		tmpLabel = tmpLabel + " Pulse Low (▕▁▏)\\";
		tmpLabel = tmpLabel + "Pulse High (▕▔▏)"; 
		return tmpLabel;
	}
	
	@Override
	public final ViewStateAdapter processMessage(byte[] bArr) {
		response = "{}";
		parseCommand(bArr);
		// The first request opens with '{.' while every change answers with '{:' and the same
		// content.
		if (".".equals(command)) {
			response = "{." + formatInterval();
			response = response + pulseLabel(pulseMode);
			response = response + buildControls();
			response = response + "}";
		} else if ("A".equals(command)) {
			// Changing mode or unit leaves intervalMillis as it is.
			pulseMode = readInt();
			response = "{:";
			response = response + formatInterval();
			response = response + pulseLabel(pulseMode);
			response = response + buildControls();
			response = response + "}";
		} else if ("B".equals(command)) {
			intervalUnit = readInt();
			response = "{:";
			response = response + formatInterval();
			response = response + pulseLabel(pulseMode);
			response = response + buildControls();
			response = response + "}";
		} else {
			// At most one digit is replaced, then the interval is recomputed from all eight. An
			// unmatched command still recomputes and replies with the full panel.
			if ("C".equals(command)) {
				tenths = readInt();
			} else if ("D".equals(command)) {
				secondOnes = readInt();
			} else if ("E".equals(command)) {
				secondTens = readInt();
			} else if ("F".equals(command)) {
				minuteOnes = readInt();
			} else if ("G".equals(command)) {
				minuteTens = readInt();
			} else if ("H".equals(command)) {
				hours = readInt();
			} else if ("I".equals(command)) {
				dayOnes = readInt();
			} else if ("J".equals(command)) {
				dayTens = readInt();
			}
			// Example: tenths 5, seconds 23 and minutes 1 give 500 + 23000 + 60000 = 83500 ms.
			intervalMillis = (long) (tenths * 100) + (secondTens * 10 + secondOnes) * 1000;
			intervalMillis = intervalMillis + (minuteTens * 10 + minuteOnes) * 60000 + hours * 3600000;
			// The day term uses a long multiplier because 49 days is 4233600000 ms, beyond the int
			// range.
			intervalMillis = intervalMillis + (dayTens * 10 + dayOnes) * 86400000L;
			response = "{:";
			response = response + formatInterval();
			response = response + pulseLabel(pulseMode);
			response = response + buildControls();
			response = response + "}";
		}
		ViewStateAdapter adapt = new ViewStateAdapter(response);
		return adapt;
	}

	public final String buildControls() {
		String mK;
		mK = "";
		if (pulseMode == 0) {
			// Without a pulse the title and hint texts are left out, but every element is still
			// sent.
			mK = mK + "|x~";
		} else {
			mK = mK + "|x~<-2>" + "Pulse Interval" + "<ex i>" + "<bg bl>" + "\nSet the <i>days hh:mm:ss.s<i>";
		}
		mK = mK + "|B" + "~";
		if (pulseMode == 0) {
			mK = mK + "";
		} else {
			mK = mK + "<-2>" + "<i>" + "Set the " + "</i>";
		}
		mK = mK + " `" + intervalUnit;
		mK = mK + "~";
		mK = mK + "~";
		mK = mK + "Seconds" + "\\" + "Minutes" + "\\" + "Hours" + "\\" + "Days";
		mK = mK + "|" + "z" + "~";
		if (pulseMode == 0) {
			mK = mK + "";
		} else {
			mK = mK + "<-2>" + "<ex i>";
			if (intervalUnit == 0) {
				mK = mK + "Seconds";
			} else if (intervalUnit == 1) {
				mK = mK + "Minutes";
			} else if (intervalUnit == 2) {
				mK = mK + "Hours";
			} else {
				mK = mK + "Days";
			}
			mK = mK + "<bg bl>" + "\u0080";
		}
		mK = mK + "|C" + "~";
		if (intervalUnit == 0 && pulseMode != 0) {
			mK = mK + "\u0080";
		}
		mK = mK + "`" + tenths;
		mK = mK + "`" + 9;
		mK = mK + "~" + " sec (1/10's)" + "~" + "0.1";
		mK = mK + "|D" + "~";
		if (intervalUnit == 0 && pulseMode != 0) {
			mK = mK + "\u0080";
		}
		mK = mK + "`" + secondOnes;
		mK = mK + "`" + 9;
		mK = mK + "~" + " sec" + "~" + "1";
		mK = mK + "|E" + "~";
		if (intervalUnit == 0 && pulseMode != 0) {
			mK = mK + "\u0080";
		}
		mK = mK + "`" + secondTens;
		mK = mK + "`" + 5;
		mK = mK + "~" + " sec (10's)" + "~" + "10";
		mK = mK + "|F" + "~";
		if (intervalUnit == 1 && pulseMode != 0) {
			mK = mK + "\u0080";
		}
		mK = mK + "`" + minuteOnes;
		mK = mK + "`" + 9;
		mK = mK + "~" + " min";
		mK = mK + "|G" + "~";
		if (intervalUnit == 1 && pulseMode != 0) {
			mK = mK + "\u0080";
		}
		mK =	mK + "`" + minuteTens;
		mK = mK + "`" + 5;
		mK = mK + "~" + " min (10's)" + "~" + "10";
		mK = mK + "|H" + "~";
		if (intervalUnit == 2 && pulseMode != 0) {
			mK = mK + "\u0080";
		}
		mK = mK + "`" + hours;
		mK = mK + "`" + 23;
		mK = mK + "~" + " hr";
		mK = mK + "|I" + "~";
		if (intervalUnit == 3 && pulseMode != 0) {
			mK = mK + "\u0080";
		}
		mK = mK + "`" + dayOnes;
		mK = mK + "`" + 9;
		mK = mK + "~" + " days";
		mK = mK + "|J" + "~";
		if (intervalUnit == 3 && pulseMode != 0) {
			mK = mK + "\u0080";
		}
		mK = mK + "`" + dayTens;
		mK = mK + "`" + 4;
		mK = mK + "~" + " days (10's)" + "~" + "10";
		return mK; 
	}

	// Splits the interval into its digit fields and formats it as d h:m:s
	public final String formatInterval() {
		String mK;
		if (pulseMode == 0) {
			mK = "";
			mK = mK + "Set Pulse to None, Low or High";
			mK = mK + "\n";
			mK = mK + "then the set the pulse interval";
		} else {
			mK = "";
			mK = mK + "Pulse Interval (d h:m:s)";
			mK = mK + "\n";
			long unsignedVar = intervalMillis;
			if (unsignedVar < 0) {
				unsignedVar = 0;
			}
			long unsignedVar2 = 86400000;
			// Whole days are taken off before the cap, so a value over 49 days still shows its
			// true hours, minutes and seconds.
			dayOnes = (int) (unsignedVar / unsignedVar2);
			unsignedVar = unsignedVar - dayOnes * unsignedVar2;
			if (dayOnes > 49) {
				dayOnes = 49; // Number of days is capped to 49
			}
			dayTens = dayOnes / 10;
			dayOnes = dayOnes - dayTens * 10;
			long unsignedVar3 = 3600000;
			hours = (int) (unsignedVar / unsignedVar3);
			unsignedVar = unsignedVar - hours * unsignedVar3;
			unsignedVar3 = 60000;
			minuteOnes = (int) (unsignedVar / unsignedVar3);
			unsignedVar = unsignedVar - minuteOnes * unsignedVar3;
			minuteTens = minuteOnes / 10;
			minuteOnes = minuteOnes - minuteTens * 10;
			unsignedVar3 = 1000;
			secondOnes = (int) (unsignedVar / unsignedVar3);
			unsignedVar = unsignedVar - secondOnes * unsignedVar3;
			secondTens = secondOnes / 10;
			secondOnes = secondOnes - secondTens * 10;
			unsignedVar3 = 100;
			tenths = (int) (unsignedVar / unsignedVar3);
			// Example: 90061500 ms splits into 1 day, 1 hour, 1 minute, 1 second and 5 tenths and
			// is written as " 1d  1:01:01.5".
			if (dayTens == 0) {
				mK = mK + " ";
			}
			mK = mK + (dayTens * 10 + dayOnes);
			mK = mK + "d ";
			if(hours < 10) {
				mK = mK + " ";
			}
			mK = mK + hours;
			mK = mK + ":";
			// Zero padding tests only the tens digit, so 5 minutes prints as 05.
			if(minuteTens == 0) {
				mK = mK + "0";
			}
			mK = mK + (minuteTens * 10 + minuteOnes);
			mK = mK + ":";
			if(secondTens == 0) {
				mK = mK + "0";
			}
			mK = mK + (secondTens * 10 + secondOnes);
			mK = mK + ".";
			mK = mK + tenths;
			mK = mK + "";
		}
		return mK;
	}
	
}
