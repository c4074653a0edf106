/*
 * Drives several demo screens picked by kind through processMessage, which lets
 * ScreenBase.parseCommand fill command and wraps the chosen reply in a ViewStateAdapter. Kind 0 is
 * a three-button menu. Kinds 1 and 2 show a fan control whose value readInt stores in fanSpeed
 * between calls. The remaining kinds assemble a drawing through the NotationBuilder kept in
 * device. In that path each ConstraintUtil or FragmentUtils helper is handed a builder seeded with
 * the text so far, and its returned string replaces text.
 */
package app.display;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.scene.LineNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.screen.ScreenBase;
import app.fragment.FragmentUtils;

public final class DemoScreen extends ScreenBase {

    /** Which screen variant this instance renders. */
    public final int kind;
    /**
     * Reply being built for the drawing kinds, and the prefix that buildFanText starts from. The
     * one-argument constructor sets it to "2000" for every kind but 3.
     */
    public String text;
    /**
     * Holds either a String or, for kind 3, NotationBuilder.instance. Kind 0 keeps its reply here
     * and buildFanText inserts it; every drawing call casts it back to NotationBuilder.
     */
    public Object device;

    /**
     * Value shown by kinds 1 and 2, replaced from readInt on an "m" command; kind 3 starts it at 1
     * and uses it as the offset of its text nodes.
     */
    public int fanSpeed;

    /**
     * Starts with fanSpeed 0 and with both text and device empty.
     */
    public DemoScreen(int which, int useFan) {
        super();
        kind = which;
        fanSpeed = 0;
        text = "";
        device = "";
    }

    public DemoScreen(int which) {
        super();
        kind = which;
        switch (which) {
            // Only kind 3 gets a NotationBuilder, which appendClock and the drawing branch need.
            case 3:
                device = NotationBuilder.instance;
                fanSpeed = 1;
                break;
            default:
                text = "2000";
                device = "";
                fanSpeed = 215;
        }
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] input) {
        switch (kind){
            case 0: {
                device = "{}";
                parseCommand(input);
                // Keep at most the first character, so longer commands still match. An empty
                // command stays empty, matches nothing and leaves the "{}" reply.
                String data = this.command.length()==0 ? this.command :  this.command.substring(0,1);
                if(".".equals(data)) {
                    // With max at 215 this builds "{,~Client 1 Test`0~V1|A215~Button 1|B215~Button
                    // 2|X215~MainMenu}", the same text the "X" branch sends.
                    int max = 215;
                    this.device = "{,~Client 1 Test" +
                            "`0~V1" +
                            "|A"+max+"~Button 1" +
                            "|B"+max+"~Button 2" +
                            "|X"+max+"~MainMenu" +
                            "}";
                }
                else if("A".equals(data)){
                    this.device = "{;|A215~Button 1\nPressed}";
                }
                else if("B".equals(data)){
                    this.device = "{;|B215~Button 2\nPressed}";
                }
                else if("X".equals(data)){
                    this.device = "{,~Client 1 Test" +
                            "`0~V1" +
                            "|A215~Button 1" +
                            "|B215~Button 2" +
                            "|X215~MainMenu" +
                            "}";
                }
                return new ViewStateAdapter((String)device);
            }
            case 1: {
                parseCommand(input);
                // With fanSpeed 215 the text before wrapping is "~<-2>Fan Speed
                // Selector\n|m`215`-10`10~Slider is ~%~100~0". It is then wrapped with "{," and
                // "}".
                if (".".equals(this.command)) {
                    String text = "~<-2>Fan Speed Selector\n|m" +
                            "`"+fanSpeed+"`-10`10~Slider is "
                            + "~%~100~0";
                    text = FragmentUtils.concatStrings("{,"+text,"}");
                    return new ViewStateAdapter(text);
                }
                // Store the new value before rebuilding, so the "{;" reply already shows it. Any
                // other command also gets that reply, with fanSpeed unchanged.
                if("m".equals(this.command)){
                    this.fanSpeed = readInt();
                }
                String text = "~<-2>Fan Speed Selector\n|m" +
                        "`"+fanSpeed+"`-10`10~Slider is "
                        + "~%~100~0" ;
                text = FragmentUtils.concatStrings("{;"+text,"}");
                return new ViewStateAdapter(text);
            }
            case 2: {
                parseCommand(input);
                // Same flow as kind 1, but the text comes from buildFanText and the wrappers are
                // "{." for "." and "{:" for every other command.
                if (".".equals(this.command)) {
                    String text1 = buildFanText();
                    text1 = FragmentUtils.concatStrings("{."+text1,"}");
                    return new ViewStateAdapter(text1);
                }
                if("m".equals(this.command)){
                    this.fanSpeed = readInt();
                }
                String text1 = buildFanText();
                text1 = FragmentUtils.concatStrings("{:"+text1,"}");
                return new ViewStateAdapter(text1);
            }
            default: {
                this.text = "";
                parseCommand(input);
                char ch = this.command.charAt(0);
                if ('.' == ch) {
                    // Without a refresh the reply is built from "{,", "~`0", "|+A~z" and "}" in
                    // that order; with one, from "{;", "|A" and "}". text was set to "" above, so
                    // the pieces do not follow an old reply.
                    if (!isRefresh()){
                        this.text = FragmentUtils.appendTwoStrings(new StringBuilder(), this.text, "{,");
                        this.text = FragmentUtils.appendTwoStrings(new StringBuilder(), this.text, "~`0");
                        this.text = FragmentUtils.appendTwoStrings(new StringBuilder(), this.text, "|+A~z");
                        this.text = FragmentUtils.appendTwoStrings(new StringBuilder(), this.text, "}");
                    }
                    else {
                        this.text = FragmentUtils.appendTwoStrings(new StringBuilder(), this.text, "{;");
                        this.text = FragmentUtils.appendTwoStrings(new StringBuilder(), this.text, "|A");
                        this.text = FragmentUtils.appendTwoStrings(new StringBuilder(), this.text, "}");
                    }
                } else if ('A' == ch) {
                    // NotationBuilder.reset() runs first, then appendClock replaces text entirely.
                    NotationBuilder.reset();
                    appendClock();
                } else if ('z' == ch) {
                    // A full drawing is written only when isRefresh() is false. Order matters
                    // throughout, because each step appends after the text the previous step
                    // returned.
                    if (!isRefresh()){
                        LineNode lineNode;
                        RectNode rectNode;
                        TextNode textNode;

                        // The header uses 4*6, i.e. 24, for both arguments, and its result starts
                        // text afresh rather than appending to it.
                        this.text = ((NotationBuilder)device).writeHeader(4*6,4*6);
                        this.text = ConstraintUtil.appendAxisValue((NotationBuilder)device, 7, 2,
                                new StringBuilder().append(this.text));

                        // Grid of horizontal and vertical lines
                        for (int index = 0; index < 10; index++) {
                            // Each pass adds two line nodes, both with uppercase 11. One has range
                            // 10 to 0 at secondary offset index; the other has range 0 to 10 at
                            // primary offset index. Index 0 to 9 gives 20 lines in all.
                            lineNode = ConstraintUtil.newLineNodeFrom((NotationBuilder)device);
                            lineNode.rangeStart = 10.0;
                            lineNode.rangeEnd = 0.0;
                            double position = index;
                            lineNode.primaryOffset = 0.0;
                            lineNode.secondaryOffset = position;
                            lineNode.uppercase = 11;
                            this.text = FragmentUtils.appendLineNodeLabel(lineNode, new StringBuilder().append(this.text));

                            lineNode = ConstraintUtil.newLineNodeFrom((NotationBuilder)device);
                            lineNode.rangeStart = 0.0;
                            lineNode.rangeEnd = 10.0;
                            lineNode.primaryOffset = position;
                            lineNode.secondaryOffset = 0.0;
                            lineNode.uppercase = 11;
                            this.text = FragmentUtils.appendLineNodeLabel(lineNode, new StringBuilder().append(this.text));
                        }

                        this.text = ConstraintUtil.appendAxisValue((NotationBuilder)device, 5, 5,
                                new StringBuilder().append(this.text));

                        // One more line node follows the 5,5 axis value: range 20 to 0, primary
                        // offset -10, uppercase 9.
                        lineNode = ConstraintUtil.newLineNodeFrom((NotationBuilder)device);
                        lineNode.rangeStart = 20.0;
                        lineNode.rangeEnd = 0.0;
                        lineNode.primaryOffset = -10.0;
                        lineNode.secondaryOffset = 0.0;
                        lineNode.uppercase = 9;
                        this.text = FragmentUtils.appendLineNodeLabel(lineNode, new StringBuilder().append(this.text));

                        // This rectangle's range ends at 4.0, while the second set's ends at 10.0.
                        // The text node after it takes fanSpeed as its offset.
                        rectNode = ((NotationBuilder)device).newRectNode();
                        rectNode.scale = 1;
                        rectNode.uppercase = 1;
                        rectNode.rangeStart = 20.0;
                        rectNode.rangeEnd = 4.0;
                        this.text = ConstraintUtil.appendRectNode(rectNode, new StringBuilder().append(this.text));

                        textNode = ((NotationBuilder)device).newTextNode();
                        textNode.label = "HyHailgH";
                        textNode.offset = fanSpeed;
                        this.text = ConstraintUtil.appendTextNode(textNode, new StringBuilder().append(this.text));

                        // appendAxisState with "|z" is applied twice, ending the first set before
                        // the second starts at axis value 7,13.
                        this.text = ConstraintUtil.appendAxisState((NotationBuilder)device, new StringBuilder().append(this.text), "|z");

                        this.text = ConstraintUtil.appendAxisState((NotationBuilder)device, new StringBuilder().append(this.text), "|z");

                        this.text = ConstraintUtil.appendAxisValue((NotationBuilder)device, 7, 13,
                                new StringBuilder().append(this.text));

                        // The second set repeats the grid, line, rectangle and text steps of the
                        // first, with its own values.
                        for (int index = 0; index < 10; index++) {
                            lineNode = ConstraintUtil.newLineNodeFrom((NotationBuilder)device);
                            lineNode.rangeStart = 10.0;
                            lineNode.rangeEnd = 0.0;
                            double position = index;
                            lineNode.primaryOffset = 0.0;
                            lineNode.secondaryOffset = position;
                            lineNode.uppercase = 11;
                            this.text = FragmentUtils.appendLineNodeLabel(lineNode, new StringBuilder().append(this.text));

                            lineNode = ConstraintUtil.newLineNodeFrom((NotationBuilder)device);
                            lineNode.rangeStart = 0.0;
                            lineNode.rangeEnd = 10.0;
                            lineNode.primaryOffset = position;
                            lineNode.secondaryOffset = 0.0;
                            lineNode.uppercase = 11;
                            this.text = FragmentUtils.appendLineNodeLabel(lineNode, new StringBuilder().append(this.text));
                        }

                        this.text = ConstraintUtil.appendAxisValue((NotationBuilder)device, 5, 5,
                                new StringBuilder().append(this.text));

                        lineNode = ConstraintUtil.newLineNodeFrom((NotationBuilder)device);
                        lineNode.rangeStart = 20.0;
                        lineNode.rangeEnd = 0.0;
                        lineNode.primaryOffset = -10.0;
                        lineNode.secondaryOffset = 0.0;
                        lineNode.uppercase = 9;
                        this.text = FragmentUtils.appendLineNodeLabel(lineNode, new StringBuilder().append(this.text));

                        rectNode = ((NotationBuilder)device).newRectNode();
                        rectNode.scale = 1;
                        rectNode.uppercase = 1;
                        rectNode.rangeStart = 20.0;
                        rectNode.rangeEnd = 10.0;
                        this.text = ConstraintUtil.appendRectNode(rectNode, new StringBuilder().append(this.text));

                        textNode = ((NotationBuilder)device).newTextNode();
                        textNode.label = "HyaHigH\nyHHiHlg";
                        textNode.offset = fanSpeed;
                        this.text = ConstraintUtil.appendTextNode(textNode, new StringBuilder().append(this.text));

                        this.text = ConstraintUtil.appendAxisState((NotationBuilder)device, new StringBuilder().append(this.text), "|z");

                        this.text = ConstraintUtil.appendAxisState((NotationBuilder)device, new StringBuilder().append(this.text), "|z");

                        // The closing "}" is added once, after both sets.
                        this.text = ConstraintUtil.appendStateWith((NotationBuilder)device, new StringBuilder().append(this.text), "}");

                    }
                    else {
                        // With isRefresh() true, 'z' only rewrites the clock block, without
                        // calling NotationBuilder.reset().
                        appendClock();
                    }
                }
                return new ViewStateAdapter(this.text);
            }
        }
    }

    /**
     * Builds text + "<-2>Fan Speed Selector\n|m~" + device + "Fan is <b>`", then lets
     * appendIntAndString add fanSpeed and the Off, Low, Medium and High labels. text itself is
     * left unchanged. device must hold a String for the cast.
     */
    public final String buildFanText() {
        return ConstraintUtil.appendIntAndString(new StringBuilder().append(text).append("<-2>Fan Speed Selector\n|m~")
                .append((String) device).append("Fan is <b>`"), fanSpeed, "~~Off\\Low\\Medium\\High");
    }

    /**
     * Replaces text with the builder's open block followed by "}". device must be the
     * NotationBuilder, which only kind 3 sets.
     */
    public final void appendClock(){
        text = ((NotationBuilder)device).writeOpenBlock( false);
        text = ConstraintUtil.appendStateWith((NotationBuilder)device, new StringBuilder().append(text), "}");
    }

}
