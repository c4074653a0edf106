/*
 * Serves one of three fixed test layouts chosen by testNo, answering each command with
 * brace-wrapped text; the reply stays "{}" when no branch applies. Any testNo other than 0 or 1
 * uses the "b" command: a full load sends an 11-cell grid of gy strips, and a refresh adds three
 * random odd-position tiles. Tests 0 and 1 use the "c" command, sending fixed g points on a full
 * load and random tiles on a refresh, and only test 0 answers "A". All tile helpers share rand, so
 * each call advances the same sequence.
 */
package app.display;

import app.screen.ScreenBase;

import java.util.Random;

public final class PlotScreen extends ScreenBase {

    public final int testNo;
    public final Random rand;
    public String s;

    /**
     * testNo 2 seeds with 5, so the tile sequence repeats for every new instance; other values
     * seed from the current time.
     */
    public PlotScreen(int testNo) {
        this.testNo = testNo;
        if (testNo == 2) {
            rand = new Random(5);
        } else {
            rand = new Random(new java.util.Date().getTime());
        }
    }

    /**
     * The color is 0 to 255 and both coordinates are 0 to 49.
     */
    public final String randomTile() {
        int g = rand.nextInt(50);
        int h = rand.nextInt(50);
        int color = rand.nextInt(256);
        return "|" + color + "`" + g + "`" + h;
    }

    /**
     * Uses the same ranges and draw order as randomTile and serves test 1.
     */
    public final String randomTileAlt() {
        int g = rand.nextInt(50);
        int h = rand.nextInt(50);
        int color = rand.nextInt(256);
        return "|" + color + "`" + g + "`" + h;
    }

    public final String randomOddTile() {
        // nextInt(5) * 2 + 1 gives only the odd values 1, 3, 5, 7 or 9; for example, a draw of 3
        // becomes 7.
        int g = rand.nextInt(5) * 2 + 1;
        int h = rand.nextInt(5) * 2 + 1;
        int color = rand.nextInt(256);
        return "|" + color + "`" + g + "`" + h;
    }

    @Override
    public final app.bluetooth.ViewStateAdapter processMessage(byte[] inDat) {
        s = "{}";
        parseCommand(inDat);
        String s3a = command;
        if (".".equals(s3a)) {
            // Tests 0 and 1 send the same "Test 2" menu.
            if (testNo == 0) {
                s = "{,";
                s = s + "~Test 2";
                s = s + "|+A<bg gy>";
                s = s + "~c}";
            } else if (testNo == 1) {
                s = "{,";
                s = s + "~Test 2";
                s = s + "|+A<bg gy>";
                s = s + "~c}";
            } else {
                s = "{,";
                s = s + "~Mower Plot";
                s = s + "|+w<bg w><bk>~b~";
                s = s + " |+!x<bg w><bk>~b~";
                s = s + " |!+y<bg w><bk>~b~";
                s = s + " }";
            }
        } else if ("A".equals(s3a)) {
            if (testNo == 0) {
                s = "{;";
                s = s + "|A}";
            }
        } else if ("b".equals(s3a)) {
            // Only testNo values other than 0 and 1 answer "b"; for them, vd and the refresh flag
            // choose between the header, the points and an empty reply.
            if (testNo != 0 && testNo != 1) {
                long vd = readInt();
                if (isRefresh()) {
                    // A refresh with vd 0 resends the `50`50 size along with three new
                    // odd-position tiles.
                    if (vd == 0) {
                        s = "{+";
                        s = s + "`50`50";
                        s = s + randomOddTile();
                        s = s + randomOddTile();
                        s = s + randomOddTile();
                        s = s + "}";
                    } else {
                        s = "{}";
                    }
                } else {
                    if (vd == 0) {
                        s = "{+";
                        int z = 11;
                        // Twelve gy entries follow at offsets 0, 2, … 10: six vary the first
                        // coordinate with `1`11, and six vary the second with `11`1.
                        s = s + "`" + z + "`" + z + "~" + version;
                        s = s + "~m";
                        s = s + "|gy`0`0`1`11";
                        s = s + "|gy`2`0`1`11";
                        s = s + "|gy`4`0`1`11";
                        s = s + "|gy`6`0`1`11";
                        s = s + "|gy`8`0`1`11";
                        s = s + "|gy`10`0`1`11";
                        s = s + "|gy`0`0`11`1";
                        s = s + "|gy`0`2`11`1";
                        s = s + "|gy`0`4`11`1";
                        s = s + "|gy`0`6`11`1";
                        s = s + "|gy`0`8`11`1";
                        s = s + "|gy`0`10`11`1";
                        s = s + "}";
                    } else if (vd == -1) {
                        s = "{+";
                        s = s + "|g`1`1";
                        s = s + "|g`5`5";
                        s = s + "}";
                    } else {
                        s = "{}";
                    }
                }
            }
        } else if ("c".equals(s3a)) {
            if (testNo == 0) {
                long vd = readInt();
                // For test 0 on a refresh, vd 0 and vd -1 both add one random tile, and any other
                // vd gives "{}".
                if (isRefresh()) {
                    if (vd == 0) {
                        s = "{+";
                        s = s + "~m";
                        s = s + randomTile();
                        s = s + "}";
                    } else if (vd == -1) {
                        s = "{+";
                        s = s + "~m";
                        s = s + randomTile();
                        s = s + "}";
                    } else {
                        s = "{}";
                    }
                } else {
                    // On a full load, vd 0 sends the r`50`50 header with version and a point at
                    // 25,15, and vd -1 sends a point at 10,31.
                    if (vd == 0) {
                        s = "{+";
                        s = s + "r`50`50~" + version;
                        s = s + "~m|g`25`15}";
                    } else if (vd == -1) {
                        s = "{+";
                        s = s + "~m|g`10`31|}";
                    } else {
                        s = "{}";
                    }
                }
            } else if (testNo == 1) {
                long vd = readInt();
                // Test 1 differs from test 0 here: a refresh with vd 0 adds three tiles, and any
                // other vd still sends an empty ~m block rather than "{}".
                if (isRefresh()) {
                    if (vd == 0) {
                        s = "{+";
                        s = s + "~m";
                        s = s + randomTileAlt();
                        s = s + randomTileAlt();
                        s = s + randomTileAlt();
                        s = s + "}";
                    } else {
                        s = "{+";
                        s = s + "~m";
                        s = s + "}";
                    }
                } else {
                    if (vd == 0) {
                        s = "{+";
                        s = s + "r`50`50~" + version;
                        s = s + "~m}";
                    } else if (vd == -1) {
                        s = "{+";
                        // vd -1 sends both fixed points that test 0 splits between vd 0 and vd -1.
                        s = s + "~m|g`10`31|g`25`15}";
                    } else {
                        s = "{+";
                        s = s + "~m";
                        s = s + "}";
                    }
                }
            }
        }
        return new app.bluetooth.ViewStateAdapter(s);
    }
}
