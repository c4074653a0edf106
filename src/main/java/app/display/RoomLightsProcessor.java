/*
 * Shows a room-lights screen with one button that can be moved and toggled by touch. '.' returns
 * the opening string. 'z' draws the grid, a rectangle and mark around (buttonX, buttonY), and the
 * lights from buildLights. 'A' reacts to the key character and the touch action. lightOn and the
 * button position are the state kept between messages. A touch on offChar stores touchX and touchY
 * as the new position. A touch on onChar either flips lightOn and redraws the lights, or draws
 * touch entries at the stored position.
 */
package app.display;

import androidx.activity.j_2;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

@SuppressWarnings({"ConstantConditions", "UtilityClassWithoutPrivateConstructor"})
public final class RoomLightsProcessor extends ScreenBase {
    // The one shared builder instance is used for the curve and builder helpers.
    public final NotationBuilder painter = NotationBuilder.instance;

    public final int gridSize=10;
    public final String key="w";
    // The button position starts at (2, 2) and is replaced by the touch point on an offChar touch.
    public int buttonX=2;
    public int buttonY=2;
    // Holds only 0 or 1. buildLights uses it to pick the two curves' indexes.
    public int lightOn=0;
    public String toSend;
    // buttonSize is set in the constructor, and buttonBlank is one larger.
    public final int buttonSize;
    public final int buttonBlank;
    public final char onChar ='a';
    public final char offChar='m';

    public RoomLightsProcessor(){
        buttonSize = j_2.l1(4);
        buttonBlank = buttonSize+1;
    }

    private String processA(byte[] message){
        toSend = "{}";
        parseCommand(message);
        // Returns straight away, so the shared return below is never reached for '.'.
        if(".".equals(this.command)) {
            // start
            toSend = "{,<bg 0000ff>~<+4>Room Lights";
            toSend += "|+A~";
            toSend += "z}";
            return toSend;
        } else if ("A".equals(this.command)) {
            // Only offChar and onChar are handled. Any other key replies "{}".
            char button = getKeyChar();
            toSend="{}";
            // Moving the button only records the position. The reply "{;|A}" does not include a
            // redraw.
            if(offChar == button) {
                buttonX=touchX;
                buttonY=touchY;
                toSend="{;|A}";

            } else if(onChar == button){
                // Only touch actions 8 and 16 produce content. Any other value replies "{}".
                int touch = touchAction;
                if (touch == 8) {
                    if(lightOn != 0){
                        lightOn=0;
                    } else {
                        lightOn=1;
                    }
                    toSend= "{+";
                    toSend=toSend+buildLights();
                    toSend+="}";
                } else if (touch == 16) {
                    toSend= "{+";
                    // The "{+" prefix is kept so the built entries can be placed after it.
                    String start = toSend;
                    int x = buttonX;
                    int y = buttonY;
                    // The builder starts with an "|e~a" entry followed by the formatted triple (0,
                    // 0, 1.0).
                    StringBuilder sb = new StringBuilder(ConstraintUtil.appendFormattedDouble(0, 0, 1.0,
                            ConstraintUtil.newBuilderWith("|e~"+onChar, painter)));
                    // The mark shows offChar, with both ranges set to gridSize (10).
                    MarkNode mark = NotationBuilder.newMarkNode();
                    mark.setText(offChar);
                    mark.rangeEnd = mark.rangeStart = gridSize;
                    mark.suffixCount = 256;
                    sb = new StringBuilder(FragmentUtils.appendMarkNodeLabel(mark, sb));
                    // The ExNode is keyed to offChar and wraps a curve with offsets 65534 and
                    // 65532.
                    ExNode kView = NotationBuilder.newExNode();
                    kView.key = offChar;
                    NotationNode touchArea = new CurveNode();
                    touchArea.index = 12;
                    touchArea.scale = buttonBlank;
                    touchArea.scale = 1.0;
                    touchArea.primaryOffset = 65534.0;
                    touchArea.secondaryOffset = 65532.0;
                    kView.child = touchArea;
                    sb = new StringBuilder(FragmentUtils.appendExNodeLabel(kView, sb));
                    // This marker sits at the stored button position and is appended through its
                    // own toString.
                    NotationNode marker = new CurveNode();
                    marker.index = 12;
                    marker.scale = buttonBlank;
                    marker.uppercase = 1;
                    marker.scale = 1.0;
                    marker.primaryOffset = x;
                    marker.secondaryOffset = y;
                    toSend = start+sb.append(marker.toString()).toString();
                    toSend+="}";
                }else {
                    toSend="{}";
                }
            } else {
                toSend="{}";
            }
        } else if ("z".equals(this.command)) {
            // The value read for 'z' is discarded.
            readInt();
            // The header uses key "w" and the 10-by-10 grid. The button position is then appended
            // with 0.3.
            toSend= "{+"+key+"`"+gridSize+"`"+gridSize;
            toSend=ConstraintUtil.appendFormattedDouble(buttonX,buttonY,0.3,new StringBuilder().append(toSend));
            String start = toSend;
            // The 5-by-5 rectangle is offset by -2.5, half its size. The 4-by-4 mark below is
            // offset by -2.0 in the same way.
            RectNode rect = NotationBuilder.newRectNode();
            rect.index = 0;
            rect.uppercase = 1;
            rect.rangeStart = 5.0;
            rect.rangeEnd = 5.0;
            rect.primaryOffset = -2.5;
            rect.secondaryOffset = -2.5;
            StringBuilder sb = new StringBuilder(ConstraintUtil.appendRectNode(rect, new StringBuilder("")));
            MarkNode mark = NotationBuilder.newMarkNode();
            mark.setText(onChar);
            mark.rangeStart = 4.0;
            mark.rangeEnd = 4.0;
            mark.primaryOffset = -2.0;
            mark.secondaryOffset = -2.0;
            mark.suffixCount = 24;
            // The order is header, position, rectangle, mark, then the lights.
            toSend =start+new StringBuilder(FragmentUtils.appendMarkNodeLabel(mark, sb)).append(buildLights()).toString();
            toSend =toSend+ "}";
            return toSend;

        }
        return toSend;
    }

    // Two curves get opposite indexes from lightOn. When lightOn is 1 the first gets 2 and the
    // second gets 0; when it is 0 they swap. Both end with scale buttonSize. The second curve is
    // wrapped in an ExNode keyed to onChar.
    public final String buildLights(){
        String str ="";
        CurveNode iView = ConstraintUtil.newCurveNode(painter);
        iView.uppercase=1;
        if(lightOn!=0){
            iView.index =2;
        } else {
            iView.index =0;
        }
        iView.scale=2.0;
        iView.scale = buttonSize;
        str = ConstraintUtil.appendCurveNode(iView, new StringBuilder(str));
        ExNode kView = NotationBuilder.newExNode();
        kView.key =onChar;
        CurveNode iView2 = new CurveNode();
        iView2.uppercase=1;
        if(lightOn==0){
            iView2.index =2;
        } else {
            iView2.index =0;
        }
        iView2.scale=2.2;
        iView2.scale = buttonSize;
        kView.child =iView2;
        return FragmentUtils.appendExNodeLabel(kView,new StringBuilder(str));
    }

    @Override
    public final ViewStateAdapter processMessage(byte [] message) {
        String toSend = processA(message);
        return new ViewStateAdapter(toSend);
    }
}
