/*
 * Drives a six-room house screen where each room has a light that toggles when its key is
 * reported. A non-refresh 'b' lays out all six rooms with buildRoom on a 20-by-10 grid. 'w' reads
 * a key and a button number, flips that room's lightOn flag, and replies with a single entry from
 * buildLightButton. The six lightOn fields are the only state kept between messages. Room "a"
 * answers button 2 with a sub-menu instead of toggling.
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.screen.ScreenBase;

import java.util.Random;

@SuppressWarnings({"ConstantConditions", "UtilityClassWithoutPrivateConstructor"})
public final class SmartHouseProcessor extends ScreenBase {

    // Grid size sent in the 'b' header.
    public final int width = 20;
    public final int height = 10;
    // Room positions form two columns at x 5 and 15 and three rows at y 1, 4 and 7.
    public final int roomX = 5;
    public final int kitchenX = 15;
    public final int livingX = 5;
    public final int diningX = 15;
    public final int bedroomX = 5;
    public final int kidsX = 15;
    public final int roomY = 1;
    public final int kitchenY = 1;
    public final int livingY = 4;
    public final int diningY = 4;
    public final int bedroomY = 7;
    public final int kidsY = 7;
    // buildRoom attaches these keys to the rooms, and processW matches them.
    public final String roomA = "a";
    public final String roomB = "b";
    public final String roomC = "c";
    public final String roomD = "d";
    public final String roomE = "e";
    public final String roomF = "f";
    // Each flag holds 0 or 1. A toggle sets it to 0 only when it is exactly 1.
    public int lightOnA = 0;
    public int lightOnB = 0;
    public int lightOnC = 0;
    public int lightOnD = 0;
    public int lightOnE = 0;
    public int lightOnF = 0;
    public String toSend;

    public SmartHouseProcessor() {
        // the seeded generator is created but not kept
        new Random(5L);
    }

    // Adds an entry 7 by 2.2 starting 3.5 left of x, a label at (x, y), and a keyed entry over the
    // same area. For the Kitchen at (15, 1) the entries start at 11.5~1.0, and the keyed one is
    // "|~a~b~11.5~1.0~7~2.2".
    public static String buildRoom(int x, int y, String key, String roomName) {
        float moveX = 3.5f;
        String str = "|w~RR~" + (x - moveX) + "~" + (float) y + "~7~2.2";
        StringBuilder sb = new StringBuilder(str);
        sb.append("|bk~t~");
        sb.append((float) x).append("~").append((float) y);
        sb.append("~<+3>");
        sb.append(roomName);
        return sb.append("|~a~").append(key).append("~").append(x - moveX).append("~").append((float) y).append("~7~2.2").toString();
    }

    // "|l" marks off and "|bk" marks on. The entry sits 1.1 below y, so the lit Reception light
    // gives "|bk~C~5.0~2.1~1".
    public static String buildLightButton(int x, int y, int light) {
        StringBuilder sb11 = new StringBuilder(light == 0 ? "|l" : "|bk");
        sb11.append("~C~").append((float) x).append("~").append(1.1f + y).append("~1");
        return sb11.toString();
    }

    private String processW() {
        // The key is read first, then the button, after processMessage has already parsed the
        // message.
        String key = readString();
        int button = readInt();
        toSend = "{}";
        if (roomA.equals(key)) {
            // Button 2 on room "a" opens the sub-menu and leaves lightOnA unchanged.
            if (2 == button) {
                toSend = "{,|S~sub-menu}";
            } else {
                toSend = "{+";
                if (lightOnA == 1) {
                    lightOnA = 0;
                } else {
                    lightOnA = 1;
                }
                toSend += buildLightButton(roomX, roomY, lightOnA);
                toSend += "}";
            }
        } else if (roomB.equals(key)) {
            toSend = "{+";
            if (lightOnB == 1) {
                lightOnB = 0;
            } else {
                lightOnB = 1;
            }
            toSend += buildLightButton(kitchenX, kitchenY, lightOnB);
            toSend += "}";
        } else if (roomC.equals(key)) {
            toSend = "{+";
            if (lightOnC == 1) {
                lightOnC = 0;
            } else {
                lightOnC = 1;
            }
            toSend += buildLightButton(livingX, livingY, lightOnC);
            toSend += "}";
        } else if (roomD.equals(key)) {
            toSend = "{+";
            if (lightOnD == 1) {
                lightOnD = 0;
            } else {
                lightOnD = 1;
            }
            toSend += buildLightButton(diningX, diningY, lightOnD);
            toSend += "}";
        } else if (roomE.equals(key)) {
            toSend = "{+";
            if (lightOnE == 1) {
                lightOnE = 0;
            } else {
                lightOnE = 1;
            }
            toSend += buildLightButton(bedroomX, bedroomY, lightOnE);
            toSend += "}";
        } else if (roomF.equals(key)) {
            toSend = "{+";
            if (lightOnF == 1) {
                lightOnF = 0;
            } else {
                lightOnF = 1;
            }
            toSend += buildLightButton(kidsX, kidsY, lightOnF);
            toSend += "}";
        }
        // An unknown key returns "{}".
        return toSend;
    }

    private String processB() {
        // The value is read before the refresh check, so it is consumed in both cases.
        readInt();
        toSend = "{}";
        // A refresh has nothing to update, so it returns "{}".
        if (isRefresh()) {
            // update
            return toSend;
        }
        // All six rooms are redrawn on every non-refresh 'b'. The light states are not part of
        // this reply.
        toSend = "{+bl~`" + width + "`";
        toSend += height + "~";
        toSend += buildRoom(roomX, roomY, roomA, "Reception");
        toSend += buildRoom(kitchenX, kitchenY, roomB, "Kitchen");
        toSend += buildRoom(livingX, livingY, roomC, "Living");
        toSend += buildRoom(diningX, diningY, roomD, "Dining");
        toSend += buildRoom(bedroomX, bedroomY, roomE, "Bedroom");
        toSend += buildRoom(kidsX, kidsY, roomF, "Kids");
        toSend += "}";
        return toSend;
    }

    @Override
    public final ViewStateAdapter processMessage(byte [] command) {
        // Commands other than '.', 'w' and 'b' reply "{}".
        toSend = "{}";
        parseCommand(command);
        if (".".equals(this.command)) {
            // start DISPLAY a screen
            toSend = "{,~SMART HOUSE|+w~b}";
        } else if ("w".equals(this.command)) {
            toSend = processW();

        } else if ("b".equals(this.command)) {
            toSend = processB();

        }

        return new ViewStateAdapter(toSend);

    }
}
