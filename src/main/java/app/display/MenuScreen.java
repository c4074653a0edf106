/*
 * Serves five canned screens picked by kind. processMessage resets text to "{}", lets parseCommand
 * read the command, and replaces text only on an exact match, so unknown commands get "{}". Kind 3
 * and the default kind keep a selection in selectedCharts. An "M" command stores the ints sent
 * with it, and later list replies repeat them after "{*M".
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.screen.ScreenBase;

public final class MenuScreen extends ScreenBase {

    /** Which screen variant this instance renders. */
    public final int kind;
    /**
     * Values last sent with an "M" command. It starts empty, so the first list reply carries no
     * selections.
     */
    public int[] selectedCharts = new int[0];
    public String text = "";

    public MenuScreen(int which) {
        super();
        kind = which;
        // Every case assigns the values the field initializers already hold, so the variants
        // differ only by kind.
        switch (which) {
            case 0:
                selectedCharts = new int[0];
                text = "";
                break;
            case 1:
                selectedCharts = new int[0];
                text = "";
                break;
            case 2:
                selectedCharts = new int[0];
                text = "";
                break;
            case 3:
                selectedCharts = new int[0];
                text = "";
                break;
            case 4:
                selectedCharts = new int[0];
                text = "";
                break;
            default:
        }
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] input) {
        switch (kind) {
            case 0:
                text = "{}";
                parseCommand(input);
                // The chain runs Top Menu to A, B, C and D, and D links back to B, so navigation
                // can loop among B, C and D.
                if (".".equals(this.command)) {
                    text = "{,~Top Menu|A~SubMenu A}";
                } else if ("A".equals(this.command)) {
                    text = "{,~SubMenu A|B~SubMenu B}";
                } else if ("B".equals(this.command)) {
                    text = "{,~SubMenu B|C~SubMenu C}";
                } else if ("C".equals(this.command)) {
                    text = "{,~SubMenu C|D~SubMenu D}";
                } else if ("D".equals(this.command)) {
                    text = "{,~SubMenu D|B~Back to SubMenu B}";
                }
                return new ViewStateAdapter(text);
            case 1:
                text = "{}";
                parseCommand(input);
                if (".".equals(this.command)) {
                    text = "{!Hall light is ON}";
                }
                return new ViewStateAdapter(text);
            case 2:
                text = "{}";
                parseCommand(input);
                if (".".equals(this.command)) {
                    text = "{.Geiger Counter\u2622";
                    text += "|A~<ex f>RATE \u00b5v/h\n";
                    text += "000.003|B~<ex s>DOSE \u00b5Sv\n";
                    text += "<y>003.328|C~<ex a>O\u2082\n";
                    text += "`25`100~%|D~<ex w><bg r>CO\u2082\n";
                    text += "`900`1000~PPM";
                    text += "}";
                }
                return new ViewStateAdapter(text);
            case 3:
                text = "{}";
                parseCommand(input);
                if (".".equals(this.command)) {
                    text = "{*M";
                    // Example: with selectedCharts {0, 3} the reply is "{*M`0`3~Choose the Charts
                    // to Include|Temps - Inside|...|Run Status} ", trailing space included.
                    for (int chartNumber : selectedCharts) {
                        text += "`" + chartNumber;
                    }
                    text = text + "~Choose the Charts to Include|Temps - Inside|Temps - Outside|Temps - Plenum|Moisture|Run Status} ";
                } else if ("M".equals(this.command)) {
                    // The array is sized by argCount() and filled by that many readInt calls in
                    // order, replacing the old selection. The reply stays "{}".
                    selectedCharts = new int[argCount()];
                    for (int i = 0; i < selectedCharts.length; i++) {
                        selectedCharts[i] = readInt();
                    }
                }
                return new ViewStateAdapter(text);
            default:
                text = "{}";
                parseCommand(input);
                if (".".equals(this.command)) {
                    // When isRefresh() is true, "." and "A" answer "{;}" instead of a new menu.
                    if (!isRefresh())
                        text = "{,~~1|A~A}";
                    else
                        text = "{;}";
                } else if ("A".equals(this.command)) {
                    if (!isRefresh())
                        text = "{,~~1|B~B}";
                    else
                        text = "{;}";
                } else if ("B".equals(this.command)) {
                    // Same selection list as kind 3, offering a, b and c.
                    text = "{*M";
                    for (int chartNumber : selectedCharts) {
                        text += "`" + chartNumber;
                    }
                    text = text + "~Choice|a|b|c} ";
                } else if ("M".equals(this.command)) {
                    selectedCharts = new int[argCount()];
                    for (int i = 0; i < selectedCharts.length; i++) {
                        selectedCharts[i] = readInt();
                    }
                }
                return new ViewStateAdapter(text);
        }
    }

}
