package androidx.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import app.connection2.CharArrayStream;
import app.connection2.Colour;
import app.drawing.MenuListener;
import app.menu.MenuItem2;
import app.menu.PfodMessage;
import app.shape.RectShape2;
import app.ui.ImageCommand;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, rows and drawings: scene id blocks, colour conversions,
 * theme attribute reads, GATT UUID text and the QR scan result. As a base class it is a menu
 * listener that ignores every event, so a subclass overrides only the events it handles.
 */
public class j_2 implements MenuListener {

    /**
     * The shared scene id counter. l1 hands out blocks from it; ids start at 1 because a repeat
     * value of 0 is not written.
     */
    public static int j = 1;

    /**
     * The request code the QR scanner is started with.
     */
    private static final int SCAN_REQUEST_CODE = 49374;

    /**
     * Reserves count consecutive scene ids and returns the first.
     */
    public static int l1(int count) {
        int first = j;
        j = first + count;
        return first;
    }

    /**
     * True for a light colour, one that needs black text and icons on it.
     */
    public static boolean C0(int colour) {
        return ColorUtils.isLightColor(colour);
    }

    /**
     * Black or white, whichever reads on the given background. The alpha byte is left 0.
     */
    public static int j0(int background) {
        return ColorUtils.getContrastColor(background);
    }

    /**
     * The outline colour of an item: its colour blended with the background colour.
     */
    public static int c0(int colour, int background) {
        return ColorUtils.blendColors(colour, background);
    }

    /**
     * The opaque fill of an item, greyed when the item is disabled.
     */
    public static int b0(int colour, boolean disabled) {
        return ColorUtils.getOverlayColor(colour, disabled);
    }

    /**
     * The six hex digits of an rgb value, upper case, as in "FFFF87".
     */
    public static String J(int rgb) {
        String hex = Integer.toHexString(rgb & 0xFFFFFF).toUpperCase(Locale.US);
        return "000000".substring(hex.length()) + hex;
    }

    /**
     * Parses hex digits such as "FFFF87" into an rgb value.
     */
    public static int y0(String hex) {
        return Integer.parseInt(hex.trim(), 16);
    }

    /**
     * Parses the hex digits from start to end (both inclusive) of the input as an rgb value, or
     * null when they are not hex.
     */
    public static Integer z0(int start, int end, CharArrayStream input) {
        try {
            return Integer.parseInt(new String(input.chars, start, end - start + 1), 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Finds a colour by its name ("r", "bl", "12", ...) or its 6 hex digits ("000040"). "bw" gives
     * blackOrWhite; a blank or unknown name gives otherwise.
     */
    public static Colour c1(String name, Colour blackOrWhite, Colour otherwise) {
        if (name == null) {
            return otherwise;
        }
        String key = name.trim();
        if (key.length() == 0) {
            return otherwise;
        }
        if ("bw".equals(key)) {
            return blackOrWhite;
        }
        Colour colour = Colour.COLOURS_BY_NAME.get(key);
        if (colour == null && key.matches("[0-9a-fA-F]{6}")) {
            colour = Colour.forRgb(Integer.parseInt(key, 16));
        }
        return colour != null ? colour : otherwise;
    }

    /**
     * The name of a GATT characteristic property as the UART config stores it: 4 write without
     * response, 8 write, 16 notify, 32 indicate.
     */
    public static String d1(int property) {
        switch (property) {
            case BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE:
                return "WRITE_NO_RESPONSE";
            case BluetoothGattCharacteristic.PROPERTY_WRITE:
                return "WRITE";
            case BluetoothGattCharacteristic.PROPERTY_NOTIFY:
                return "NOTIFY";
            case BluetoothGattCharacteristic.PROPERTY_INDICATE:
                return "INDICATE";
            default:
                return String.valueOf(property);
        }
    }

    /**
     * The characteristic's UUID as text.
     */
    public static String u0(BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().toString();
    }

    /**
     * The service's UUID as text.
     */
    public static String v0(BluetoothGattService service) {
        return service.getUuid().toString();
    }

    /**
     * The scan carried back by the QR scanner, or null for any other request. A cancelled scan
     * gives a result with no text.
     */
    public static i3.a_2 Y0(int requestCode, int resultCode, Intent intent) {
        if (requestCode != SCAN_REQUEST_CODE) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new i3.a_2(null, null, null);
        }
        return new i3.a_2(intent.getStringExtra("SCAN_RESULT"),
                intent.getStringExtra("SCAN_RESULT_FORMAT"),
                intent.getByteArrayExtra("SCAN_RESULT_BYTES"));
    }

    /**
     * A colour attribute of the context's theme, or defaultColour when the theme doesn't set it.
     */
    public static int e0(Context context, int attr, int defaultColour) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultColour;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            return context.getColor(value.resourceId);
        }
        return defaultColour;
    }

    /**
     * A boolean attribute of the context's theme, or defaultValue when the theme doesn't set it.
     */
    public static boolean n1(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }

    /**
     * The colour state list at index of the attributes, following a colour resource reference.
     */
    public static ColorStateList g0(Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resId = attributes.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList colours = context.getColorStateList(resId);
                if (colours != null) {
                    return colours;
                }
            }
        }
        return attributes.getColorStateList(index);
    }

    /**
     * The drawable of a resource, themed by the context.
     */
    public static Drawable l0(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /**
     * The typeface made bolder or lighter by the user's font weight setting, or null when there
     * is no such setting.
     */
    public static Typeface K0(Configuration configuration, Typeface typeface) {
        if (Build.VERSION.SDK_INT < 31 || typeface == null) {
            return null;
        }
        int adjustment = configuration.fontWeightAdjustment;
        if (adjustment == Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED || adjustment == 0) {
            return null;
        }
        int weight = Math.min(Math.max(typeface.getWeight() + adjustment, 1), 1000);
        return Typeface.create(typeface, weight, typeface.isItalic());
    }

    /**
     * The bounds of the text drawn with the paint, relative to the start of its baseline: the
     * measured width by ascent, descent and leading.
     */
    public static RectShape2 s0(Paint paint, String text) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(text);
        float top = metrics.ascent - metrics.leading;
        return new RectShape2(0.0F, top, width, metrics.descent - top);
    }

    /**
     * Both lists in one, each entry once, first's entries first. A null list gives the other.
     */
    public static <T> List<T> K(List<T> first, List<T> second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        LinkedHashSet<T> both = new LinkedHashSet<T>(first);
        both.addAll(second);
        return new ArrayList<T>(both);
    }

    // Menu events, all ignored here.
    @Override
    public void onClose() {
    }

    @Override
    public void onDigit(int code) {
    }

    @Override
    public void onFocus(int position) {
    }

    @Override
    public void onMeasure(String label, String suffixStr, int x, int y, int decimalDigits, double minFX, boolean hasSlider, double maxFX, String displayValue, int decimalDivisorPower) {
    }

    @Override
    public void onSingleSelect(String menuKey, ArrayList<String> items, String prompt, ArrayList<Integer> selectedIdxs, int frameCount) {
    }

    @Override
    public void onFullMenu(String menuKey, ArrayList<Integer> plotIndices, int maxDataPoints, ArrayList<String> options, ArrayList<String> max, ArrayList<String> min, ArrayList<String> unit, ArrayList<String> titles, int frameCount) {
    }

    @Override
    public void onByte(byte b) {
    }

    @Override
    public void onCode(int code) {
    }

    @Override
    public void onEvent(ImageCommand pfEvent, int x, boolean enabled) {
    }

    @Override
    public void onIndex(int index) {
    }

    @Override
    public void onNavigationMenu(int refresh, int frameCount, MenuItem2 items, String title) {
    }

    @Override
    public void onItemChanged(int refresh, int frameCount, MenuItem2 items, String title) {
    }

    @Override
    public void onNewMenu(int refresh, int frameCount, MenuItem2 items, String title) {
    }

    @Override
    public void onItemEdit(PfodMessage imgItem, int size) {
    }

    @Override
    public void onCloseApp(String message, int frameCount) {
    }

    @Override
    public void onTextTyped(String text, int subtype) {
    }

    @Override
    public void onDisplayLine(String str, String text, int a, String con, int b) {
    }

    @Override
    public void onItemSelected(PfodMessage imgItem, int size) {
    }

    @Override
    public void onList(ArrayList<Long> numbers, ArrayList<String> texts, int frameCount) {
    }

    @Override
    public void onMenuShown(String menuKey, ArrayList<String> items, String prompt, ArrayList<Integer> selectedIdxs, int frameCount) {
    }

    @Override
    public void onReset() {
    }
}
