/*
 * Serves three screen variants picked by kind. Kind 2 also streams sample rows. processMessage
 * lets ScreenBase.parseCommand fill command from the raw bytes, picks a reply by comparing that
 * command, and wraps the reply in a ViewStateAdapter; unmatched commands get "{}". nextLogLine is
 * called repeatedly and, only for kind 2, returns a header line and then one
 * SampleTables.timestamps row per call, using page as its cursor.
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.sampledata.SampleTables;
import app.screen.ScreenBase;
import app.fragment.FragmentUtils;

public final class DatePlotScreen extends ScreenBase {

    /** Which screen variant this instance renders. */
    public final int kind;
    public String text = "";
    /**
     * Row cursor that only nextLogLine reads and advances, and only for kind 2. -1 means the
     * header is still due, 0 to 12 index the next timestamps row, and 13 or more ends the output.
     */
    public int page = 56;

    public DatePlotScreen(int which) {
        super();
        kind = which;
        switch (which) {
            case 0:
                text = "";
                page = 56;
                break;
            case 1:
                text = "";
                page = 56;
                break;
            case 2:
                text = "DatePlot_1";
                // Begin one below the first row, so the first nextLogLine call emits the header
                // and moves page to 0.
                page = -1;
                break;
            default:
                text = "";
                page = 56;
        }
    }

    @Override
    public final void reset() {
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] input) {
        switch (kind) {
            case 0:
                text = "{}";
                parseCommand(input);
                if (".".equals(this.command)) {
                    text = "{,|H<bg bl>`0~<b><+3>~ Button~Hide\\Unhide}";
                }
                return new ViewStateAdapter(text);
            case 1:
                text = "{}";
                parseCommand(input);
                if (".".equals(this.command)) {
                    text = "{,|S~sub-menu}";
                } else if ("S".equals(this.command)) {
                    text = "{,|B~button}";
                } else if ("B".equals(this.command)) {
                    text = "{}";
                }
                return new ViewStateAdapter(text);
            default:
                String screenText = "{}";
                parseCommand(input);
                // Only the first character is compared, so any command starting with 'p' or 'r'
                // selects that view.
                char ch = this.command.charAt(0);
                if ('.' == ch) {
                    screenText = "{.DatePlot 1 data.|p~Plot|r~Show Raw Data readings}";
                } else if ('r' == ch) {
                    screenText = "{=Raw Data Readings\n}";
                } else if ('p' == ch) {
                    screenText = "{=Example Date Plot~C~MMM/dd E|date|value}";
                }
                return new ViewStateAdapter(screenText);
        }
    }

    @Override
    public final String nextLogLine() {
        String text = "";
        switch (kind) {
            case 0:
                text = "";
                break;
            case 1:
                text = "";
                break;
            case 2:
                // Trace for kind 2: call 1 returns the header and sets page to 0. Calls 2 to 14
                // return timestamps[0] to timestamps[12], each with a newline. From call 15 on,
                // page is 13 and the result is "".
                if (page==-1) {
                    page++;
                    text = "date time,value,time\n";
                } else if (page < 13) {
                    text = FragmentUtils.concatStrings(SampleTables.timestamps[page++], "\n");
                }
                break;
            default:
        }
        return text;
    }

}
