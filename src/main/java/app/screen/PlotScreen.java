/*
 * Builds the reply text for a plot screen in one of three forms, chosen by variant. Variants 0 and
 * 1 return a fixed menu prefixed with the plotTitleLong style string. The default variant keeps
 * its reply in currentScreen: '.' gets a menu or a refresh, 'A' gets a plot definition chosen by
 * key, and 'z' gets data rows built through ConstraintUtil from the Scale, CharGlyph and
 * NotationBuilder objects. Each constructor fills the format fields with the types that its
 * variants cast them to.
 */
package app.screen;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.CharGlyph;
import app.circuit.parts.Scale;
import app.circuit.scene.NotationBuilder;
import app.screen.ScreenBase;

public final class PlotScreen extends ScreenBase {
    /**
     * Reply under construction for the default variant; it is reset to empty on each call there.
     */
    public String currentScreen;

    public final Object axisFormat;
    public final Object seriesFormat;
    public final Object legendFormat;
    public final Object plotTitle;
    public final Object plotTitleLong;
    /**
     * Selects the branch in processMessage: 0 and 1 give fixed menus, and any other value gives
     * the plot exchange.
     */
    public final int variant;

    /**
     * Default-variant setup: two Scale objects with their text and levels set, two CharGlyph
     * titles built with 'D' and 'W', and the shared NotationBuilder instance.
     */
    public PlotScreen() {
        variant = 2;

        this.axisFormat = NotationBuilder.instance;
        this.seriesFormat = new Scale(2);
        this.legendFormat = new Scale(1);
        this.plotTitle = new CharGlyph('D', 0);
        this.plotTitleLong = new CharGlyph('W', 0);

        ((Scale) this.seriesFormat).text = "";
        ((Scale) this.legendFormat).text = "RH\n";
        ((Scale) this.legendFormat).setLevel(105);
        ((Scale) this.seriesFormat).setLevel(300);
        ((CharGlyph) this.plotTitle).text = "Plot of Last 36 hrs";
        ((CharGlyph) this.plotTitleLong).text = "Plot of Last 10 days";
    }

    /**
     * Stores style prefix strings; with this constructor only variants 0 and 1 work, because the
     * default branch casts the fields to Scale, CharGlyph and NotationBuilder.
     */
    public PlotScreen(int variant) {
        this.variant = variant;

        currentScreen = "<bg bl>";
        this.axisFormat = "<bg bl><w>";
        this.seriesFormat = "<bg w><b><w>";
        this.legendFormat = "<bg bl><w>";
        this.plotTitle = "<bg w><bk><b>";
        this.plotTitleLong = "<bg 000040>";
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] dxValue) {
        char cmd;
        String screenValues;
        switch (variant) {
            case 0:
                parseCommand(dxValue);
                cmd = command.charAt(0);


                // A '.' command gets the full menu; anything else gets the empty screen "{}".
                if ('.' == cmd) {
                    screenValues = "{,";
                    // The cast to String requires the int constructor.
                    screenValues += (String) plotTitleLong;
                    screenValues += "<+4>~IR Temp Sensor</+4>\nClick Average IR Temp to reset it\n|g<bg bl>~<w>Average IR Temp\n<+4><r>65.08℃|b<bg bl>~<w><-2>Instantaneous IR Temp</-2>\n64.98℃|r<bg g>~<w><-1>Switch to Fahrenheit (℉)|c<bg r>~<w><-1>Set number of readings to average}";
                } else
                    screenValues = "{}";
                break;

            case 1:
                parseCommand(dxValue);
                cmd = command.charAt(0);

                // Follows the same pattern as case 0, with a different fixed menu.
                if ('.' == cmd) {
                    screenValues = "{,";
                    screenValues += (String) plotTitleLong;
                    screenValues += "~<+2>Knight Rider\nScanner|^g<bg bl>~<w>Scan BK|^b<bg bl>~<w>Scan FWD|^r<bg g>~<w>Speed UP|^u<bg r>~<w>Speed DN|^d<bg w>~<bk>Favorite\nScans|s<bg n>~<w><-1>Scanner Setup|h<bg n>~<w><-1>Help}";
                } else
                    screenValues = "{}";
                break;

            default:
                // Starting from empty keeps an earlier call's text out of this reply, so a command
                // matching none of the branches below replies with an empty string.
                currentScreen = "";
                parseCommand(dxValue);
                cmd = command.charAt(0);
                // The menu embeds 'A' and 'z' after "|+", and the same letters are the commands
                // handled below.
                char param = '.';
                char param2 = 'A';
                char param3 = 'z';

                if (param == cmd) {
                    // A first request gets the full menu; a refresh gets only "{;|A}" from the
                    // appends below.
                    if (!isRefresh()) {
                        currentScreen += "{,";

                        currentScreen += "<bg w>~<+2><r><b>Temperature</r>\n <-2>and</-2> <bl><b>Rel Humidity`0";
                        // Traced: appends "|+A~", then "z", then "}", so the menu ends with
                        // "|+A~z}".
                        currentScreen += "|+" + param2 + "~";
                        currentScreen += param3;
                        currentScreen += "}";
                    } else {
                        currentScreen += "{;";
                        currentScreen += "|";
                        currentScreen += (param2);
                        currentScreen += "}";
                    }

                } else if (param2 == cmd) {
                    // Compares the key character with the symbols of the two title glyphs to pick
                    // the 36-hour or the 10-day plot definition; an unmatched key gets the footer.
                    char title = getKeyChar();

                    if (title == ((CharGlyph) this.plotTitle).getSymbol()) {
                        currentScreen += "{=36hr Temperature / RH|time (Hrs)|Temp C~35~-2.5~deg C|RH %~95~25~%}";
                    } else if (title == ((CharGlyph) this.plotTitleLong).getSymbol()) {
                        currentScreen += "{=10 day Temperature / RH|time (Hrs)|Temp C~35~-2.5~deg C|RH %~95~25~%}";
                    } else {
                        appendFooter();
                    }
                } else if (param3 == cmd) {
                    // Builds the data reply in a fixed order: a header, then formatted numbers and
                    // an axis value, each rendered format object followed by an axis state with
                    // "|z", and a closing "}". Every step wraps the text so far in a new
                    // StringBuilder and reassigns currentScreen, so the call order is the field
                    // order in the reply.
                    if (!isRefresh()) {
                        currentScreen = NotationBuilder.writeHeaderWith(50, 60,
                                15, false);
                        currentScreen = ConstraintUtil.appendFormattedDouble(35, 22, 1.5, new StringBuilder().append(currentScreen));
                        currentScreen += ((Scale) this.legendFormat).render();
                        currentScreen = ConstraintUtil.appendAxisState((NotationBuilder) axisFormat, new StringBuilder().append(currentScreen), "|z");
                        currentScreen = ConstraintUtil.appendAxisValue((NotationBuilder) axisFormat, 18, 33, new StringBuilder().append(currentScreen));
                        currentScreen += ((Scale) this.seriesFormat).render();
                        currentScreen = ConstraintUtil.appendAxisState((NotationBuilder) axisFormat, new StringBuilder().append(currentScreen), "|z");
                        currentScreen = ConstraintUtil.appendFormattedDouble(25, 43, 0.9, new StringBuilder().append(currentScreen));
                        currentScreen += ((CharGlyph) this.plotTitle).render();
                        currentScreen = ConstraintUtil.appendAxisState((NotationBuilder) axisFormat, new StringBuilder().append(currentScreen), "|z");
                        currentScreen = ConstraintUtil.appendFormattedDouble(25, 54, 0.9, new StringBuilder().append(currentScreen));
                        currentScreen += ((CharGlyph) this.plotTitleLong).render();
                        currentScreen = ConstraintUtil.appendAxisState((NotationBuilder) axisFormat, new StringBuilder().append(currentScreen), "|z");
                        currentScreen = ConstraintUtil.appendStateWith((NotationBuilder) axisFormat, new StringBuilder().append(currentScreen), "}");
                    } else {
                        // On a refresh, the footer replaces the text instead.
                        appendFooter();
                    }
                }

                screenValues = this.currentScreen;
                break;
        }

        return new ViewStateAdapter(screenValues);
    }

    /**
     * Replaces currentScreen rather than appending to it: an opened block, the tick text of both
     * Scales, then the closing "}" through appendStateWith. It needs the field types set by the
     * no-arg constructor.
     */
    public final void appendFooter() {
        currentScreen = NotationBuilder.writeOpenBlock(false);
        currentScreen += ((Scale) this.legendFormat).buildTicks();
        currentScreen += ((Scale) this.seriesFormat).buildTicks();
        currentScreen = ConstraintUtil.appendStateWith((NotationBuilder) axisFormat, new StringBuilder().append(currentScreen), "}");
    }
}
