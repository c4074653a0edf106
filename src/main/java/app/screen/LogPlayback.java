/*
 * Plays back fixed sample tables as comma-separated log lines and answers commands with menus and
 * plot descriptions that match those tables. The mode chosen at construction selects the same data
 * set in both nextLogLine and processMessage, so the plots offered line up with the columns
 * logged. rowIndex starts at -1 and each nextLogLine call advances it. Once a table is used up,
 * nextLogLine returns an empty string.
 */
package app.screen;

import app.bluetooth.ViewStateAdapter;
import app.sampledata.SampleTables;
import app.screen.ScreenBase;

public final class LogPlayback extends ScreenBase
{
	/**
	 * Mode 0 reads SampleData.samples, 1 reads singleValues, 2 reads quadValues, and any other
	 * value reads coordinates.
	 */
	public final int mode;
	/**
	 * -1 means the header has not been sent yet.
	 */
	public int rowIndex = -1;

	public LogPlayback(final int mode)
	{
		this.mode = mode;
	}

	/**
	 * Without an argument the single-value table is played.
	 */
	public LogPlayback()
	{
		this.mode = 1;
	}

	// Returns the next line of the selected data set; the first call returns its header line.
	@Override
	public final String nextLogLine()
	{
		int i, j;
		String r = "";

		switch (this.mode)
		{
		case 0:
			// In modes 0 and 2, r already holds the header, so the -1 branch only advances
			// rowIndex and returns that header.
			r = "time,setpoint_rpm,current_rpm,power_pwm\n";
			if (this.rowIndex == -1)
			{
				++this.rowIndex;
			}
			else if (this.rowIndex < SampleData.samples.length)
			{
				// A row {2.0, 1500.0, 1480.0, 120.0} becomes "motor
				// values,2.0,1500.0,1480.0,120.0\n". Middle values each get a trailing comma, and
				// the last is appended without one. A one-element row gives just its value.
				final double[] row = SampleData.samples[this.rowIndex++];
				r = "motor values," + row[0];
				if (row.length > 1)
				{
					r += ",";
					for (i = 1; i < (row.length - 1); i++)
						r += row[i] + ",";
					r += row[row.length - 1];
				}
				r += "\n";
			}
			else
			{
				r = "";
			}
			break;
		case 1:
			r = "";
			if (this.rowIndex == -1)
			{
				++this.rowIndex;
				r = "data\n";
			}
			else if (this.rowIndex < 226)
			{
				// Rows are read while rowIndex is below 226, a fixed count rather than the table's
				// length.
				final double[] row = SampleTables.singleValues[this.rowIndex++];
				r = "" + row[0];
				if (row.length > 1)
				{
					r += ",";
					for (i = 1; i < (row.length - 1); i++)
						r += row[i] + ",";
					r += row[row.length - 1];
				}
				r += "\n";
			}
			break;

		case 2:
			r = "time,setpoint_rpm,current_rpm,power_pwm\n";
			if (this.rowIndex == -1)
			{
				++this.rowIndex;
			}
			else if (this.rowIndex < 229)
			{
				// The fixed limit here is 229 rows.
				final double[] row = SampleTables.quadValues[this.rowIndex++];
				r = "motor values," + row[0];
				if (row.length > 1)
				{
					r += ",";
					for (j = 1; j < (row.length - 1); j++)
						r += row[j] + ",";
					r += row[row.length - 1];
				}
				r += "\n";
			}
			else
			{
				r = "";
			}
			break;

		default:
			r = "";
			if (this.rowIndex == -1)
			{
				++this.rowIndex;
				r = "time,latitude,longitude\n";
			}
			else if (this.rowIndex < 1992)
			{
				// Up to 1992 rows are read. These lines have no "motor values," prefix, unlike
				// modes 0 and 2.
				final double[] row = SampleTables.coordinates[this.rowIndex++];
				r = "" + row[0];
				if (row.length > 1)
				{
					r += ",";
					for (i = 1; i < (row.length - 1); i++)
						r += row[i] + ",";
					r += row[row.length - 1];
				}
				r += "\n";
			}
			break;
		}
		return r;
	}

	// Builds the menu or plot description answering the received command.
	@Override
	public final ViewStateAdapter processMessage(final byte[] b)
	{
		String msg = "";

		// Each branch parses the command and switches on its first character. A character no
		// branch matches leaves msg as "{}".
		switch (this.mode)
		{
		case 0:
			msg = "{}";
			parseCommand(b);
			final char ch0 = command.charAt(0);
			if ('.' == ch0)
			{
				// Mode 0 offers only the pwm/rpm plot and the raw data view.
				msg = "{.Plot 2 data.|f~Plot pwm,(rpm/setpoint) v time|r~Show Raw Data readings}";
			}
			else if ('r' == ch0)
			{
				msg = "{=Raw Data Readings\n Motor Drive Readings.\n}";
			}
			else if ('f' == ch0)
			{
				msg = "{=Motor Drive and RPM||sec`0|Setpoint~~~rpm`2|Motor`2|Drive PWM`1}";
			}
			break;

		case 1:
			msg = "{}";
			parseCommand(b);
			final char ch1 = command.charAt(0);
			if ('.' == ch1)
			{
				msg = "{.Plot 1 data.|e~Empty Plot (no bars)|f~Empty Plot (one bar with invalid plotNo and nothing else)|p~Plot rpm|2~Plot rpm (20 points)|i~Plot rpm (min 0)|0~Plot 0 (plotNo==0)" + '|' + "r~Show Raw Data readings}";
			}
			else if ('r' == ch1)
			{
				msg = "{=Raw Data Readings\n Intermixed GPS Readings\nand Motor Drive Readings.\n}";
			}
			else if ('e' == ch1)
			{
				msg = "{=Empty Plot`250}";
			}
			else if ('p' == ch1)
			{
				msg = "{=Example Plot|rpm}";
			}
			else if ('f' == ch1)
			{
				msg = "{=Example Plot|`0.1}";
			}
			else if ('0' == ch1)
			{
				msg = "{=Example Plot|`0}";
			}
			else if ('2' == ch1)
			{
				msg = "{=Example Plot`20|rpm}";
			}
			else if ('i' == ch1)
			{
				msg = "{=Example Plot|rpm~~0}";
			}

			break;
		case 2:
			msg = "{}";
			parseCommand(b);
			final char ch2 = command.charAt(0);
			if ('.' == ch2)
			{
				// Each menu letter corresponds to one of the plot descriptions below, which vary
				// the axis labels, units and ranges.
				msg = "{.Plot 2 data.|p~Plot rpm|s~Plot rpm v time|t~Plot rpm,setpoint v time|m~Plot rpm,setpoint(max min) v time|n~Plot (rpm,setpoint) v time|u~Plot (rpm,setpoint with units) v time" + '|' + "w~Plot (rpm,pwm) v time" + '|'
						+ "f~Plot pwm,(rpm/setpoint) v time" + '|' + "r~Show Raw Data readings}";
			}
			else if ('r' == ch2)
			{
				msg = "{=Raw Data Readings\n Intermixed GPS Readings\nand Motor Drive Readings.\n}";
			}
			else if ('p' == ch2)
			{
				msg = "{=Example Plot||||rpm|}";
			}
			else if ('s' == ch2)
			{
				msg = "{=Example Plot||time(sec)||rpm|}";
			}
			else if ('t' == ch2)
			{
				msg = "{=Example Plot||time(sec)|RPM Setpoint|rpm|}";
			}
			else if ('m' == ch2)
			{
				msg = "{=Example Plot||time(sec)|RPM Setpoint~4000~3000|rpm|}";
			}
			else if ('n' == ch2)
			{
				msg = "{=Example Plot||time(sec)`0|RPM Setpoint`1|rpm`1|}";
			}
			else if ('u' == ch2)
			{
				msg = "{=Example Plot||time~~~sec`0|Setpoint`1~~~rpm|Motor`1|}";
			}
			else if ('w' == ch2)
			{
				msg = "{=Motor||time(sec)||Motor rpm|Pwm}";
			}
			else if ('f' == ch2)
			{
				msg = "{=Example Plot||sec`0|Setpoint~~~rpm`2|Motor`2|Drive PWM`1}";
			}
			break;

		default:
			msg = "{}";
			parseCommand(b);
			final char ch3 = command.charAt(0);
			if ('.' == ch3)
			{
				msg = "{.Plot 3 data.|p~Plot GPS position|r~Show Raw Data readings}";
			}
			else if ('r' == ch3)
			{
				msg = "{=Raw Data Readings\n Intermixed GPS Readings\nand Motor Drive Readings.\n}";
			}
			else if ('p' == ch3)
			{
				// Both series carry a pair of numeric limits around the sampled latitude and
				// longitude values.
				msg = "{=GPS Position||Postion`1~51.7158~51.71575~Latitude|`0~8.7438~8.7434~Longitude}";
			}
			break;
		}

		return new ViewStateAdapter(msg);
	}

	/**
	 * The empty body leaves rowIndex where it is, so playback is not restarted.
	 */
	@Override
	public final void reset()
	{

	}
}
