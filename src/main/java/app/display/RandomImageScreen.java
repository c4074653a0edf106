/*
 * Answers a menu with entries w, n and x, joins touch points on "w" into line segments, and fills
 * the "c" and "d" images with random coloured points. Each "w" touch either starts a stroke or
 * draws a line from lastX, lastY through lineBetween, which returns the points as notation. The
 * "n" command sets reset1 and reset2 so that the next vd 0 request for "c" or "d" resends its
 * header even during a refresh.
 */
package app.display;

import android.graphics.Point;
import app.screen.ScreenBase;

import java.util.ArrayList;
import java.util.Random;

public final class RandomImageScreen extends ScreenBase {

    public final int cell = 50;
    public final Random rnd = new Random(new java.util.Date().getTime());
    /**
     * Set by "n" and cleared by the next vd 0 header for "c" (reset1) or "d" (reset2), which is
     * then sent even on a refresh.
     */
    public boolean reset1 = false;
    public boolean reset2 = false;
    /**
     * Last point drawn on "w", starting at -1; a first "w" with a vd other than 0 or 1 draws from
     * (-1, -1).
     */
    public int lastX = -1;
    public int lastY = -1;
    public String s;

    @Override
    public final app.bluetooth.ViewStateAdapter processMessage(byte[] inDat) {
        s = "{}";
        parseCommand(inDat);
        String s3a = command;
        try {
            Thread.sleep(0);
        } catch (Throwable t) {
        }
        if (".".equals(s3a)) {
            if (!isRefresh()) {
                s = "{,";
                s = s + "~Random Colours Image`1000~" + version;
                s = s + "|+w<bg w>~c";
                s = s + "|n<bg bl><w>~Clear Image";
                s = s + "|+!x<bg w>~c~4c";
                s = s + "}";
            } else {
                s = "{;|w|x}";
            }
        } else if ("n".equals(s3a)) {
            reset1 = true;
            reset2 = true;
            s = "{;|w|x}";
        } else if ("w".equals(s3a)) {
            int x = readInt();
            int y = readInt();
            int vd = readInt();
            // vd 0 or 1 starts a stroke with a single point, and other vd values extend it from
            // the last point.
            if (vd == 0 || vd == 1) {
                lastX = x;
                lastY = y;
                s = lineBetween(x, y, x, y);
            } else {
                s = lineBetween(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
            }
        } else if ("c".equals(s3a)) {
            long vd = readInt();
            if (vd == 0 && (!isRefresh() || reset1)) {
                reset1 = false;
                s = "{+";
                s = s + "`" + cell + "`" + cell + "~" + version;
                s = s + "}";
            } else if (vd > -2) {
                s = "{+";
                s = s + "~~m";
                for (int i = 0; i < 20; i++) {
                    s = s + randomPoint();
                }
                s = s + "}";
            } else {
                s = "{}";
            }
        } else if ("d".equals(s3a)) {
            long vd = readInt();
            if (vd == 0 && (!isRefresh() || reset2)) {
                reset2 = false;
                s = "{+";
                s = s + "`" + cell + "`" + cell + "~" + version;
                s = s + "}";
            } else if (vd > -2) {
                s = "{+";
                s = s + "~~m";
                for (int i = 0; i < 20; i++) {
                    s = s + randomPoint();
                }
                s = s + "}";
            } else {
                s = "{}";
            }
        }
        return new app.bluetooth.ViewStateAdapter(s);
    }

    // Bresenham line from (x1, y1) to (x2, y2), emitted as a list of points.
    public static String lineBetween(int x1, int y1, int x2, int y2) {
        // The start point is always added, so equal endpoints give a single point.
        ArrayList<Point> points = new ArrayList<Point>();
        int dy = y2 - y1;
        int dx = x2 - x1;
        int stepx;
        int stepy;
        int length;
        int x;
        int y;
        if (dy < 0) {
            dy = -dy;
            stepy = -1;
        } else {
            stepy = 1;
        }
        if (dx < 0) {
            dx = -dx;
            stepx = -1;
        } else {
            stepx = 1;
        }
        x = x1;
        y = y1;
        // Each error term starts at half of its own axis's span, so the minor-axis step falls near
        // the midpoint rather than at the end.
        int i1 = dx >> 1;
        int i2 = dy >> 1;
        points.add(new Point(x, y));
        // The longer axis steps on every iteration; for example, (0,0) to (4,2) starts i1 at 2 and
        // yields (0,0),(1,1),(2,1),(3,2),(4,2).
        if (dx >= dy) {
            length = dx;
            while (length-- > 0) {
                i1 += dy;
                if (i1 >= dx) {
                    i1 -= dx;
                    y += stepy;
                }
                x += stepx;
                points.add(new Point(x, y));
            }
        } else {
            length = dy;
            while (length-- > 0) {
                i2 += dx;
                if (i2 >= dy) {
                    i2 -= dy;
                    x += stepx;
                }
                y += stepy;
                points.add(new Point(x, y));
            }
        }
        String s = "{+";
        s = s + "~w";
        for (Point p : points) {
            s = s + "|`" + p.x + "`" + p.y;
        }
        s = s + "}";
        return s;
    }

    public final String randomPoint() {
        // Coordinates are odd, from 1 to 99, and the colour is 0 to 255.
        int x = rnd.nextInt(cell) * 2 + 1;
        int y = rnd.nextInt(cell) * 2 + 1;
        int color = rnd.nextInt(256);
        return "|" + color + "`" + x + "`" + y;
    }
}
