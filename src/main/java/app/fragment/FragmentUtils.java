/*
 * Static helpers used around fragments and drawing. Most of them turn small integer codes
 * (1-based) into display names or back. Others move a view into one of four states and convert
 * between Android View visibility constants and those same codes, so getViewState and applyEffect
 * agree on 2 = visible, 3 = gone and 4 = invisible. The rest are thin wrappers that build strings
 * or fill StringBuilders, plus a few argument checks that throw ClassCastException. No state is
 * kept between calls.
 */
package app.fragment;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.connection.MenuHost;
import app.connection2.Colour;
import app.circuit.scene.ExNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import util.ConnectionCallbacks;

import java.util.HashMap;

public abstract class FragmentUtils
{
    /**
     * Throws on every call, whatever the argument is, including null.
     */
    public static void throwClassCast(Object fragment)
    {
        throw new ClassCastException();
    }

    /**
     * Maps 1 to NONE, 2 to ADDING and 3 to REMOVING. Any other value, 0 included, returns the
     * four-letter text "null" rather than a null reference.
     */
    public static String operationStateName(int type)
    {
        if (type != 1) {
            if (type != 2) {
                if (type != 3)
                    return "null";
                return "REMOVING";
            }
            return "ADDING";
        }

        return "NONE";
    }

    /**
     * Uses the same codes that applyEffect acts on: 1 REMOVED, 2 VISIBLE, 3 GONE, 4 INVISIBLE. Any
     * other code gives the text "null".
     */
    public static String visibilityStateName(int type)
    {
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4)
                        return "null";
                    return "INVISIBLE";
                }
                return "GONE";
            }
            return "VISIBLE";
        }

        return "REMOVED";
    }

    /**
     * Maps the codes 1 to 5 to mode names in order, so 3 gives pfodDesigner. Anything else gives
     * the text "null".
     */
    public static String pfodModeName(int type)
    {
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 5)
                            return "null";
                        return "pfodGUIdesigner";
                    }
                    return "pfodDesignerV3";
                }
                return "pfodDesigner";
            }
            return "pfodDemo";
        }

        return "pfodApp";
    }

    /**
     * Only 1 and 2 have names. Every other value gives the text "null".
     */
    public static String dataMessageName(int type)
    {
        if (type != 1) {
            if (type != 2)
                return "null";
            return "UPDATE_DATA";
        }
        return "DWG_DATA";
    }

    /**
     * Maps codes 1 to 5 in order from IMAGE_VALID to IMAGE_ERROR, so 4 gives IMAGE_NO_LOAD_CMD.
     * Other values give "null".
     */
    public static String imageStateName(int type)
    {
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 5)
                            return "null";
                        return "IMAGE_ERROR";
                    }
                    return "IMAGE_NO_LOAD_CMD";
                }
                return "IMAGE_LOADING";
            }
            return "IMAGE_EMPTY";
        }
        return "IMAGE_VALID";
    }

    /**
     * Parses by exact, case-sensitive match: ON gives 1, AUTO gives 2 and OFF gives 3. "on" or any
     * other text throws IllegalArgumentException naming the enum type, and null throws
     * NullPointerException.
     */
    public static int parseFrontLightMode(String name)
    {
        if (name == null) {
            throw new NullPointerException("Name is null");
        } else if (name.equals("ON")) {
            return 1;
        } else if (name.equals("AUTO")) {
            return 2;
        } else if (name.equals("OFF")) {
            return 3;
        } else {
            throw new IllegalArgumentException("No enum constant com.google.zxing.client.android.camera.FrontLightMode." + name);
        }
    }

    // Copy of the two constant ordinals
    public static int[] copyValues()
    {
        // The result is a new two-element array, so a caller may change it without touching the
        // array that ordinals returned. If that array has fewer than two elements, arraycopy
        // throws.
        int[] arr = ConnectionCallbacks.ordinals(2);
        int[] copy = new int[2];
        System.arraycopy(arr, 0, copy, 0, 2);
        return copy;
    }

    // Applies a final state (1 = removed, 2 = visible, 3 = gone, 4 = invisible) to the view
    public static final void applyEffect(int i, View view)
    {
        // Code 0 has no meaning here, and throw null raises a NullPointerException.
        if (i == 0)
            throw null;
        // Moves codes 1 to 4 onto 0 to 3. For example, 3 becomes 2 and takes the GONE branch.
        // Codes above 4 or below 0 fall through and leave the view unchanged.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 1) {
                // Level 2 is Log.VERBOSE, so the message string is built only when verbose logging
                // is on for this tag.
                if (Log.isLoggable("FragmentManager", 2)) {
                    String concat = "SpecialEffectsController: Setting view ".concat(String.valueOf(view));
                    Log.v("FragmentManager", concat + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                return;
            }
            if (i2 != 2) {
                if (i2 != 3)
                    return;
                if (Log.isLoggable("FragmentManager", 2)) {
                    String concat2 = "SpecialEffectsController: Setting view ".concat(String.valueOf(view));
                    Log.v("FragmentManager", concat2 + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                return;
            }
            if (Log.isLoggable("FragmentManager", 2)) {
                String concat3 = "SpecialEffectsController: Setting view ".concat(String.valueOf(view));
                Log.v("FragmentManager", concat3 + " to GONE");
            }
            view.setVisibility(View.GONE);
            return;
        }
        // Removal needs a parent. A view that is already detached is left as it is and nothing is
        // logged.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup == null)
            return;
        if (Log.isLoggable("FragmentManager", 2)) {
            String concat4 = "SpecialEffectsController: Removing view ".concat(String.valueOf(view));
            Log.v("FragmentManager", concat4 + " from container " + viewGroup);
        }
        viewGroup.removeView(view);
    }

    /**
     * Turns View visibility into the codes used by applyEffect: VISIBLE (0) gives 2, INVISIBLE (4)
     * gives 4 and GONE (8) gives 3. Any other number throws with the value in the message, for
     * example "Unknown visibility 5".
     */
    public static int mapVisibility(int visibility) throws IllegalArgumentException
    {
        if (visibility != 0) {
            if (visibility != 4) {
                if (visibility != 8) {
                    throw new IllegalArgumentException(concatInt("Unknown visibility ", visibility));
                } else return 3;

            } else return 4;
        } else return 2;
    }

    /**
     * A view that is VISIBLE but has alpha 0 counts as invisible (4). Every other view goes
     * through mapVisibility, so an unknown visibility value throws.
     */
    public static int getViewState(View view)
    {
        if (view.getAlpha() == 0.0F && view.getVisibility() == View.VISIBLE)
            return 4;
        return mapVisibility(view.getVisibility());
    }

    /**
     * Code 1 gives false and codes 2 to 5 give true. Any other value, 0 included, throws
     * NullPointerException through throw null.
     */
    public static boolean isFinalState(int i)
    {
        if (i != 1) {
            if (i != 2 && i != 3 && i != 4) {
                if (i != 5)
                    throw null;
                return true;
            }
            return true;
        }
        return false;
    }

    public static String concatInt(String literal, int integer)
    {
        return new StringBuilder(literal).append(integer).toString();
    }

    public static String concatStrings(String string1, String string2) {
        return string1 + string2;
    }

    public static String concatThree(String string1, String string2, String string3) {
        return string1 + string2 + string3;
    }

    public static String concatFour(String string1, String string2, String string3, String string4) {
        return string1 + string2 + string3 + string4;
    }

    /**
     * Appends to the caller's builder in place and returns its whole content, not only the added
     * part. The same holds for the other append helpers that return a String.
     */
    public static String appendDoubleAndString(StringBuilder builder, double value, String str) {
        builder.append(value);
        builder.append(str);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String string1, String string2) {
        builder.append(string1);
        builder.append(string2);
        return builder.toString();
    }

    /**
     * emitBar is called once, and its result is added to the end of whatever the builder already
     * holds.
     */
    public static String appendLineNodeLabel(LineNode node, StringBuilder builder) {
        builder.append(node.emitBar());
        return builder.toString();
    }

    public static String appendExNodeLabel(ExNode node, StringBuilder builder) {
        builder.append(node.emitBar());
        return builder.toString();
    }

    public static String appendMarkNodeLabel(MarkNode node, StringBuilder builder) {
        builder.append(node.emitBar());
        return builder.toString();
    }

    public static StringBuilder startBuilder(String body) {
        return new StringBuilder().append(body);
    }

    public static StringBuilder buildPair(String str1, String str2) {
        return new StringBuilder().append(str1).append(str2);
    }

    public static StringBuilder buildTriple(String str1, String str2, String str3) {
        return new StringBuilder(str1).append(str2).append(str3);
    }

    public static StringBuilder buildQuad(String a, String b, String c, String d) {
        return new StringBuilder().append(a).append(b).append(c).append(d);
    }

    /**
     * Both colours are stored through Colour.forRgb. If key1 and key2 are equal, the entry for
     * colorB replaces the one for colorA.
     */
    public static void putTwoEntries(int colorA, HashMap map, String key1,
                              int colorB, String key2) {
        map.put(key1, Colour.forRgb(colorA));
        map.put(key2, Colour.forRgb(colorB));
    }

    /**
     * Passes only for null. Any non-null argument throws ClassCastException. The two methods that
     * follow do the same.
     */
    public static void requireNullParcelable(Parcelable p) {
        if (p != null) throw new ClassCastException();
    }

    public static void requireNullGroup(ViewGroup g) {
        if (g != null) throw new ClassCastException();
    }

    /**
     * Loads the animation through the application context instead of the activity, then starts it
     * on the view right away.
     */
    public static void startViewAnimation(MenuHost activity, int animResId, TextView view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), animResId));
    }

    public static void requireNullObject(Object o) {
        if (o != null) throw new ClassCastException();
    }

    /**
     * The void append helpers only change the given builder. The caller reads the result from it
     * afterwards.
     */
    public static void appendIntStringIntString(StringBuilder builder, int a, String s1, int b, String s3) {
        builder.append(a);
        builder.append(s1);
        builder.append(b);
        builder.append(s3);
    }

    public static void appendIntStringStringString(StringBuilder builder, int val, String s1, String s2,
                                            String s3) {
        builder.append(val);
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
    }

    public static void appendFourStrings(StringBuilder builder, String s1, String s2, String s3, String s4) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        builder.append(s4);
    }

    /**
     * beginSeparator runs before the concatenation on every call, even though the returned text is
     * just sep followed by str.
     */
    public static String concatWithInit(String sep, String str) {
        NotationBuilder.beginSeparator();
        return sep + str;
    }
}
