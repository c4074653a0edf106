/*
 * Lists the message kinds passed around the app and stores one in an Android Bundle as its ordinal
 * under a fixed int key. fromBundle maps a null bundle, a missing key (read as -1) or an
 * out-of-range number to the last constant, MESSAGE_UNKNOWN.
 */
package app.drawing;

import android.os.Bundle;

public enum MessageType {
    MESSAGE_STATE_CHANGE,
    MESSAGE_READ,
    MESSAGE_WRITE,
    MESSAGE_DEVICE_NAME,
    MESSAGE_EMPTY_COMMAND,
    MESSAGE_NEW_MENU,
    MESSAGE_MULTISELECT_LIST,
    MESSAGE_SINGLESELECT_LIST,
    MESSAGE_UPDATE_MENU,
    MESSAGE_TEXT_INPUT,
    MESSAGE_NUMERIC_INPUT,
    MESSAGE_STREAMING_RAW_DATA,
    MESSAGE_NAVIGATION_MENU,
    MESSAGE_CHALLENGE_DATA,
    MESSAGE_CLOSE_APP,
    MESSAGE_BACK,
    MESSAGE_HOME,
    MESSAGE_V2_NEW_MENU,
    MESSAGE_V2_MENU_UPDATE,
    MESSAGE_V2_IMAGE_LOAD,
    MESSAGE_V2_IMAGE_PARTIAL_LOAD,
    MESSAGE_AT_RESPONSE,
    MESSAGE_UNKNOWN; // must stay last, used as the fallback

    public static void toBundle(Bundle bundle, MessageType type) {
        if (bundle != null) {
            bundle.putInt("au.com.ralmefen.pfodAppBase.msgType", type.ordinal());
        }
    }

    /**
     * Cached values() array; indexing it by ordinal turns a stored number back into its constant,
     * so reordering the constants changes what stored numbers mean.
     */
    public static final MessageType[] all = values();

    public static MessageType fromBundle(Bundle bundle) {
        if (bundle == null) return all[all.length - 1];
        int i = bundle.getInt("au.com.ralmefen.pfodAppBase.msgType", -1);
        if (i >= 0 && i < all.length) {
            return all[i];
        } else {
            return all[all.length - 1];
        }
    }

}
