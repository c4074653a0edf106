/*
 * Static helpers for hex and key parsing, file name cleaning, a 6-bit SMS packet format, Bundle
 * state access, text escaping, file export and QR payload extraction. The SMS encoder and decoder
 * are a pair: base64EncodeChunk writes a 4-char header of message number and max, followed by 4
 * chars per 3 data bytes. decodeSmsMessage reads that same layout back with the same smsCharset.
 * The encoder stages bytes in the shared static chunkBuffer, so its calls must not overlap across
 * threads.
 */
package app.connection;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ralmefen.pfodAppBase.AboutViewActivity;
import au.com.ralmefen.pfodAppBase.DebugViewActivity;
import au.com.ralmefen.pfodAppBase.RawDataViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection2.ResponseMessage;
import app.sms.Base64Chunk;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public abstract class PfodAppUtils {


    /**
     * Indexed by a nibble value 0 to 15, giving its uppercase hex digit.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();


    public static String toHex(byte[] data) {
        // Only data[0] is converted: 0x3C gives "3C" and -1 gives "FF", because >>> and the 0xf
        // mask drop the sign bits. An empty array throws.
        int len = 1;
        if (data.length < len) {
            throw new IllegalArgumentException("len:" + len + " longer the array length:" + data.length);
        }
        // combine nibbles
        StringBuilder sb = new StringBuilder(2);
        sb.append(HEX_DIGITS[(data[0] >>> 4) & 0xf]).append(HEX_DIGITS[data[0] & 0xf]);
        return sb.toString();
    }

    public static DisplayMetrics displayMetrics;

    /**
     * Returns a fixed name for null. Otherwise each char unsafe in a file name, plus dots,
     * whitespace and control chars, becomes an underscore, so "a b.txt" gives "a_b_txt".
     */
    public static String sanitizeFileName(String fname) {
        if (fname == null) {
            return "NoConnection_Active";
        }
        fname = fname.replace("?", "_");
        fname = fname.replace("/", "_");
        fname = fname.replace("<", "_");
        fname = fname.replace(">", "_");
        fname = fname.replace("\\", "_");
        fname = fname.replace("\\", "_");
        fname = fname.replace(":", "_");
        fname = fname.replace("*", "_");
        fname = fname.replace("|", "_");
        fname = fname.replace("\"", "_");
        fname = fname.replace(".", "_");
        fname = fname.replaceAll("\\s", "_");// whitespace
        // \cA to \cZ in the regex are control codes 1 to 26.
        fname = fname.replaceAll("[\\cA-\\cZ]", "_");// Control + A-Z
        return fname;
    }

    // 64 char set used to encode SMS messages, 6 bits per char
    public static final char[] smsCharset = " +0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    /**
     * Returns the char's 6-bit value as its index in smsCharset, so ' ' is 0, '+' is 1, '0' is 2
     * and 'z' is 63; any other char throws, which decodeSmsMessage catches.
     */
    public static int smsCharValue(char c) {
        int index = String.copyValueOf(smsCharset).indexOf(c);
        if (index < 0) {
            throw new RuntimeException("Invalid char in encodes SMS msg. '" + c + "'");
        }
        return index;
    }

    /**
     * 117 bytes is 39 groups of 3, which encode to 156 chars; with the 4-char header that makes
     * 160, the largest length decodeSmsMessage accepts.
     */
    public final static byte[] chunkBuffer = new byte[117]; // shared static buffer for the bytes of one chunk
    /**
     * Encodes up to 117 bytes of chunk.data starting at chunk.offset; msg_no and max each keep
     * only their low 12 bits in the header.
     */
    public static void base64EncodeChunk(int max, int msg_no, Base64Chunk chunk) {
        // sets chunk.text to header + encoded chunk
        int index = chunk.offset;
        byte[] data = (byte[]) chunk.data;
        int remaining = data.length - index;
        int enc_chunk_len = 117; // input byte length, padded below to a multiple of 3
        // A full chunk copies exactly 117 bytes, and remaining is set to 117 so the offset
        // advances by one chunk.
        if (remaining >= enc_chunk_len) {
            System.arraycopy(data, index, PfodAppUtils.chunkBuffer, 0, 117);
            remaining = 117;
        } else {
            enc_chunk_len = remaining;
            System.arraycopy(data, index, PfodAppUtils.chunkBuffer, 0, remaining);
            // Tail example: 5 bytes left gives extra 2, so one zero byte is added and
            // enc_chunk_len becomes 6; 4 left gives extra 1 and two zero bytes. With 0 left
            // nothing is copied and only the header is produced. decodeSmsMessage stops at a zero
            // byte, so the padding does not reach its data.
            int extra = enc_chunk_len % 3;
            // now round up to the next 3, zero filling
            while ((extra > 0) && (extra < 3)) {
                chunkBuffer[enc_chunk_len] = 0;
                enc_chunk_len++;
                extra++;
            }
        }
        // enc_chunk_len multiple of 3
        int enc_len = (enc_chunk_len / 3) * 4 + 4; // includes header
        char[] encodedBuffer = new char[enc_len];
        // encode
        int n = 0;
        // b64 encode the msg_no and max for the header
        encodedBuffer[n] = smsCharset[(msg_no >>> 6) & 0x3F];
        n++;
        encodedBuffer[n] = smsCharset[msg_no & 0x3F];
        n++;
        encodedBuffer[n] = smsCharset[(max >>> 6) & 0x3F];
        n++;
        encodedBuffer[n] = smsCharset[max & 0x3F];
        n++;
        for (int i = 0; i < enc_chunk_len; i += 3) {
            // Three bytes are packed big-endian into 24 bits; & 0xFF stops negative bytes from
            // sign-extending into the higher bits.
            int enc = ((chunkBuffer[i] & 0xFF) << 16) + ((chunkBuffer[i + 1] & 0xFF) << 8) + (chunkBuffer[i + 2] & 0xFF);
            encodedBuffer[n++] = smsCharset[(enc >>> 18) & 0x3F]; // bits 18 - 23
            encodedBuffer[n++] = smsCharset[(enc >>> 12) & 0x3F]; // bits 12 - 17
            encodedBuffer[n++] = smsCharset[(enc >>> 6) & 0x3F]; // bits 6 - 11
            encodedBuffer[n++] = smsCharset[enc & 0x3F]; // bits 0 - 5
        }
        chunk.text = new String(encodedBuffer);
        // The offset is written under the chunk's own monitor. It moves by the real byte count,
        // not the padded one, so the next call starts at the first unsent byte.
        synchronized (chunk) {
            // advance past the unpadded bytes just encoded
            chunk.offset = index + remaining;
        }
    }


    /**
     * Decodes one packet into responseMessage, filling msgNo, length and data. rawFlag is set when
     * a zero byte ends the data. errMsg is set on a bad length or a char outside smsCharset.
     */
    public static void decodeSmsMessage(int checksum, int max, String encoded, ResponseMessage responseMessage) {
        // decodes one encoded packet into responseMessage, setting errMsg on an invalid packet

        char[] encMsg = encoded.toCharArray();
        responseMessage.msgNo = 0;
        responseMessage.length = 0;
        responseMessage.errMsg = "";
        responseMessage.rawFlag = false;

        try {
            int eLen = encMsg.length;// length of encoded msg
            // A valid packet is a non-empty multiple of 4 chars and at most 160, matching the
            // encoder's largest output.
            if ((eLen == 0) || (eLen % 4 != 0) || (eLen > 160)) {
                String msg = "Invalid SMS msg length:" + eLen;
                responseMessage.msgNo = 0;
                responseMessage.length = 0;
                responseMessage.errMsg = "";
                responseMessage.rawFlag = false;
                responseMessage.errMsg += msg;
                return;
            }

            // get header
            int msg_i = (smsCharValue(encMsg[0]) << 6 & 0xfc0) + ((smsCharValue(encMsg[1])) & 0x3f);
            int max_i = (smsCharValue(encMsg[2]) << 6 & 0xfc0) + ((smsCharValue(encMsg[3])) & 0x3f);

            // A packet with a non-zero number is dropped, leaving msgNo 0, length 0 and errMsg
            // empty, when its header value differs from checksum or its number is below max.
            // Message number 0 skips both checks.
            if ((max_i != checksum) && (msg_i != 0)) {
                // ignore this packet
                responseMessage.msgNo = 0;
                responseMessage.length = 0;
                responseMessage.errMsg = "";
                responseMessage.rawFlag = false;
            } else if ((msg_i < max) && (msg_i != 0)) {
                // ignore this packet
                responseMessage.msgNo = 0;
                responseMessage.length = 0;
                responseMessage.errMsg = "";
                responseMessage.rawFlag = false;
            } else {
                // get data
                responseMessage.msgNo = msg_i;
                // Each group of 4 chars gives 24 bits and up to 3 bytes, written from
                // responseMessage.length onward. An index past the end of data is caught below and
                // reported in errMsg.
                for (int i = 4; i < eLen; i += 4) {
                    // combine the 4 6 bits number strings
                    int unencoded = ((smsCharValue(encMsg[i]) << 18) & 0x00fc0000) + ((smsCharValue(encMsg[i + 1]) << 12) & 0x0003f000)
                            + ((smsCharValue(encMsg[i + 2]) << 6) & 0x00000fc0) + ((smsCharValue(encMsg[i + 3])) & 0x0000003f);
                    // extract 3 bytes
                    byte b2 = (byte) ((unencoded >>> 16) & 0xff);
                    // A zero byte ends the data: bytes before it are kept and rawFlag is set.
                    if (b2 == 0) {
                        // zero byte, flag it and stop
                        responseMessage.rawFlag = true;
                        return;
                    }
                    responseMessage.data[responseMessage.length++] = b2;
                    byte b1 = (byte) ((unencoded >>> 8) & 0xff);
                    if (b1 == 0) {
                        // zero byte, flag it and stop
                        responseMessage.rawFlag = true;
                        return;
                    }
                    responseMessage.data[responseMessage.length++] = b1;
                    byte b0 = (byte) (unencoded & 0xff);
                    if (b0 == 0) {
                        // zero byte, flag it and stop
                        responseMessage.rawFlag = true;
                        return;
                    }
                    responseMessage.data[responseMessage.length++] = b0;
                }

                // reached end of enc_msg with no errors
                return;
            }
        } catch (Throwable e) {
            // Any failure, such as smsCharValue rejecting a char, resets the message and puts the
            // exception message, or its class name if there is none, in errMsg.
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            String err = "" + msg;
            responseMessage.msgNo = 0;
            responseMessage.length = 0;
            responseMessage.rawFlag = false;
            responseMessage.errMsg = err;
            return;
        }
    }

    /**
     * Searches only methods declared on the observer's own runtime class. Returns the first one
     * named removeOnGlobalLayoutListener with as many parameters as parameterTypes, or null if
     * none is found.
     */
    public static Method findRemoveLayoutListenerMethod(ViewTreeObserver object, Class[] parameterTypes) {
        Method[] methods = object.getClass().getDeclaredMethods();
        for (Method m : methods) {
            if (m.getName().equals("removeOnGlobalLayoutListener")) {
                int modifiers = m.getModifiers();

                Class[] methodParameterTypes = m.getParameterTypes();
                if (parameterTypes.length != methodParameterTypes.length) {
                    continue;
                }
                boolean match = true;
                for (int i = 0; i < methodParameterTypes.length; i++) {
                    match = methodParameterTypes[i].equals(parameterTypes[i]);
                }
                return m;
            }
        }
        return null;
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first, so "0aFF" gives 0x0A then 0xFF;
     * odd length or a non-hex char throws.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Must have even number of HexDigits '" + hex + "'");
        }
        byte[] data = new byte[hex.length() / 2];
        // combine 2 hex digits into 1 byte
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (16 * hexDigitValue(hex.charAt(2 * i)) + hexDigitValue(hex.charAt((2 * i) + 1)));
        }
        return data;
    }

    public static int hexDigitValue(char c) {
        if ((c >= '0') && (c <= '9')) {
            return c - '0';
        } else if ((c >= 'a') && (c <= 'f')) {
            return c - 'a' + 10;
        } else if ((c >= 'A') && (c <= 'F')) {
            return c - 'A' + 10;
        } else {
            throw new IllegalArgumentException(" "+c+" is not a Hex Digit.");
        }
    }

    /**
     * Always returns 16 bytes. A null or blank key gives all zeros.
     */
    public static byte[] hexStringToKey16(String key) {
        byte[] key16 = new byte[16];
        for (int i = 0; i < 16; i++) {
            key16[i] = 0;// init before copying in the bytes
        }
        if (key == null) {
            return key16;
        }
        // Surrounding whitespace is trimmed before the hex test.
        key = key.trim();
        if (key.length() == 0) {
            return key16;
        }
        byte[] bytes = getUtf8Bytes(key);
        // check if valid hex digits
        boolean hexDigits = true;
        // The key counts as hex only if every byte is 0-9, a-f or A-F; any other char sends it to
        // the base64 path.
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if ((b >= '0' && b <= '9')
                    || (b >= 'a' && b <= 'f')
                    || (b >= 'A' && b <= 'F')) {
                // valid
            } else {
                hexDigits = false;
                break;
            }
        }
        if (hexDigits) {
            // A hex key is padded on the right to 32 digits, so "AB" gives 0xAB followed by 15
            // zero bytes, and only its first 32 digits are used, as a base64 key's first 24 chars.
            StringBuilder sb = new StringBuilder(key);
            // pad out with "0"s up to 32 hex digits
            for (int length = key.length(); length < 32; length++) {
                sb.append('0');
            }
            key = new String(sb).substring(0, 32);
            return hexToBytes(key);
        }
        //
        // not hexadecimal string so base 64 decode it
        hexDigits = false;
        // Up to 24 key chars are read as 6 groups of 4, giving 18 bytes, of which only the first
        // 16 are kept; positions past the key's end count as 0.
        byte[] data = new byte[18];
        int i = 0;
        // combine 4 chars into 3 bytes using 4 6bit encodings
        int bytesLen = bytes.length;
        for (int pos = 0; pos < 24; pos += 4) {
            int enc = 0;
            for (int floorpos = pos; floorpos < (pos + 4); floorpos++) {
                // past the end of the key treat as 0
                int enc_i = 0;
                if (floorpos < bytesLen) {
                    enc_i = bytes[floorpos];
                    // 'a'-'z' give 0-25, 'A'-'Z' 26-51, '(' 62 and ')' 63. The last branch gives 4
                    // plus the byte, so '0' (48) gives 52 and '9' gives 61, and the low-6-bit mask
                    // below folds any other char into 0-63.
                    if (enc_i >= 'a' && enc_i <= 'z') {
                        enc_i = enc_i - 97;// 97->0
                    } else if (enc_i >= 'A' && enc_i <= 'Z') {
                        enc_i = enc_i - 65 + 26;// 65->26
                    } else if (enc_i == '(') {
                        enc_i = 62;// treat ( => +
                    } else if (enc_i == ')') {
                        enc_i = 63;// treat ) => /
                    } else {
                        // is 0-9 or invalid treat as 0-9
                        int c = 0xff & enc_i;
                        enc_i = 4 + c;
                    }
                }
                // Four 6-bit values fill 24 bits, first char highest, so "aaab" gives enc 1 and
                // bytes 0, 0, 1.
                enc = (enc << 6) + (enc_i & 0x3f);// takes low 6 bits
            }// end for 4 chars
            data[i++] = (byte) ((enc >>> 16) & 0xFF);
            data[i++] = (byte) ((enc >>> 8) & 0xFF);
            data[i++] = (byte) (enc & 0xFF);
        }// end for 24 chars

        for (i = 0; i < 16; i++) {
            key16[i] = data[i];// use only 16 base64 bytes
        }

        return key16;
    }

    /**
     * Tries UTF-8, then US-ASCII, then the platform default encoded up front, so bytes are
     * returned even if both named charsets fail.
     */
    public static final byte[] getUtf8Bytes(String s) {
        byte[] defaultBytes = s.getBytes();
        byte[] utf8;
        try {
            utf8 = s.getBytes("UTF-8");
            return utf8;
        } catch (Throwable e) {

        }
        try {
            // try and see if device only supports Ascii
            return s.getBytes("US-ASCII");
        } catch (Throwable e) {

        }
        return defaultBytes;
    }

    /**
     * Returns "" both for a null Bundle and a missing msgCmd entry, so callers never get null.
     */
    public static String getMsgCmd(Bundle pfodAppState) {
        if (pfodAppState == null) {
            return "";
        }
        String msgCmd = pfodAppState.getString("au.com.ralmefen.pfodAppBase.msgCmd");
        if (msgCmd == null) {
            msgCmd = "";
        }
        return msgCmd;
    }

    /**
     * A null Bundle drops the value without error.
     */
    public static void setRefreshMs(int refreshMs, Bundle pfodAppState) {
        if (pfodAppState == null) {
            return;
        }
        pfodAppState.putInt("au.com.ralmefen.pfodAppBase.refreshMs", refreshMs);
    }

    public static int getRefreshMs(Bundle pfodAppState) {
        if (pfodAppState == null) {
            return 0; // no refresh support
        }
        // Bundle.getInt gives 0 for a missing key, so an unset value reads the same as a null
        // Bundle.
        int refreshMs = pfodAppState.getInt("au.com.ralmefen.pfodAppBase.refreshMs");
        return refreshMs;
    }


    public static String unescapeUnicode(String text) {
        // replaces each backslash, 'u' and 4 hex digits (optionally + prefixed) with that char
        int length = text.length();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);
            // i + 5 < length makes sure the backslash, 'u' and 4 digits all fit. For a backslash,
            // 'u' and 0041, the 4 digits parse as 0x41 and 'A' is appended; i then skips the 5
            // consumed chars.
            if (c == '\\' && i + 5 < length && text.charAt(i + 1) == 'u') {
                try {
                    CharSequence cs = text.subSequence(i + 2, i + 6);
                    String ds = cs.toString();
                    ds = stripPlusPrefix(ds);
                    int decimal = Integer.parseInt(ds, 16);
                    char unicode = (char) (decimal);
                    sb.append(unicode);
                    i += 5;
                } catch (NumberFormatException nfe) {
                    // not hex, keep the backslash
                    sb.append(text.charAt(i));
                }
            } else {
                // no match
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Compares class names, so it is true only for the debug, about and raw data viewer
     * activities.
     */
    public static boolean isViewerActivity(Class<?> clazz) {
        String clazzName = clazz.getName();
        if (clazzName.equals(DebugViewActivity.class.getName())
                || clazzName.equals(AboutViewActivity.class.getName())
                || clazzName.equals(RawDataViewActivity.class.getName())) {
            return true;
        }
        return false;
    }


    /**
     * True when data starts with the 3 bytes {!}, whatever follows.
     */
    public static boolean isEmptyPfodMsg(byte[] data) {
        return ((data.length >= 3) &&
                (data[0] == '{') &&
                (data[1] == '!') &&
                (data[2] == '}'));
    }

    // larger of the two, ignoring a NaN argument
    public static double maxIgnoreNaN(double first, double second) {
        // If both are NaN, the second, itself NaN, is returned.
        if (Double.isNaN(first)) {
            return second;
        }
        if (Double.isNaN(second)) {
            return first;
        }
        return Math.max(first, second);
    }

    // smaller of the two, ignoring a NaN argument
    public static double minIgnoreNaN(double first, double second) {
        // Same NaN rule as maxIgnoreNaN: 1.0 and NaN give 1.0 in either order.
        if (Double.isNaN(first)) {
            return second;
        }
        if (Double.isNaN(second)) {
            return first;
        }
        return Math.min(first, second);
    }


        /**
         * Returns "" for null. & is replaced first so the & of entities added later is not escaped
         * again, so "a<b" gives "a&lt;b".
         */
        public static String escapeHtml(String mesageHtml) {
        if (mesageHtml == null) {
            return "";
        }
        mesageHtml = mesageHtml.replaceAll("\\&", "&" + "amp;");
        mesageHtml = mesageHtml.replaceAll("\\`", "&" + "#96;");
        mesageHtml = mesageHtml.replaceAll("\\{", "&" + "#123;");
        mesageHtml = mesageHtml.replaceAll("\\|", "&" + "#124;");
        mesageHtml = mesageHtml.replaceAll("\\}", "&" + "#125;");
        mesageHtml = mesageHtml.replaceAll("\\~", "&" + "#126;");
        mesageHtml = mesageHtml.replaceAll("\\<", "&lt;");
        mesageHtml = mesageHtml.replaceAll("\\\\", "&" + "#92;");
        return mesageHtml;
    }

    /**
     * Copies fromFile to the content at uri in 2048-byte blocks through the MenuHost's
     * ContentResolver. Returns true only if the copy and flush finished and both streams closed
     * without error; errors are logged, not thrown.
     */
    public static boolean saveFileToUri(Uri uri, File fromFile, MenuHost con) {
        boolean okErr = false;
        OutputStream out = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(fromFile);
            byte[] buf = new byte[2048]; // read max buf size bytes
            int len;
            ContentResolver cr = con.getContentResolver();
            out = cr.openOutputStream(uri);
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);// write len bytes to output
            }
            out.flush();
            // only got here if no exception
            okErr = true;
        } catch (Throwable e) {
            Log.e("pfodAppUtils", "saveData " + e);
        } finally {
            // Both streams are closed even after a failure, and a close error turns a finished
            // copy into false.
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    Log.e("pfodAppUtils", "saveData " + e);
                    okErr = false;
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    Log.e("pfodAppUtils", "saveData " + e);
                    okErr = false;
                }
            }
        }
        return okErr;
    }


    /**
     * Returns a payload line only when br's c is non-null and its b equals "QR_CODE"; otherwise
     * null.
     */
    public static String extractQrPayload(i3.a_2 br) {
        if (br == null) {
            return null;
        }
        if ((br.c == null) || (!"QR_CODE".equals(br.b))) {
            // not QR code
            return null;
        }
        String msg = br.a;
        String splitOn = "\\n"; // regex for a newline
        // Lines are split on newline and trimmed; leading blank lines are skipped, and all-blank
        // text gives null.
        String[] lines = msg.split(splitOn);
        if (lines.length < 1) {
            return null;
        }
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        // skip empty lines
        int i = 0;
        while ((i < lines.length) && (lines[i].length() <= 0)) {
            i++;
        }
        if (i >= lines.length) {
            // only blank lines
            return null;
        }
        // A "pfodWifiConfigV1" line is skipped along with the line after it, so the lines
        // "pfodWifiConfigV1", "x", "y" return "y"; if nothing follows, null.
        if ("pfodWifiConfigV1".equals(lines[i].trim())) {
            i++;// skip pfodWifiConfigV1
            i++;// skip the next line
            if (i >= lines.length) {
                // bad config string
                return null;
            }
        }
        return lines[i];
    }

    /**
     * Needs MainActivity.instance set. Inflates the error layout, puts the message in its text
     * view and shows it as a long toast centered vertically.
     */
    public static void showErrorToast(String message) {
        MainActivity activity = MainActivity.instance;
        Context application = activity.getApplication();
        View view = activity.getLayoutInflater()
                .inflate(R.layout.error_toast_layout, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        ((TextView) view.findViewById(R.id.text)).setText(message);
        Toast toast = new Toast(application.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Decodes len bytes from offset as UTF-8, falling back to US-ASCII and then to the
     * platform-default string made first; an offset or len outside data throws from that first
     * constructor.
     */
    public static final String bytesToUtf8String(int offset, int len, byte[] data) {
        // default to system
        String msg = new String(data, offset, len);
        try {
            msg = new String(data, offset, len, "UTF-8");
        } catch (Throwable e) {
            // try ascii?
            try {
                msg = new String(data, offset, len, "US-ASCII");
            } catch (Throwable e1) {

            }
        }
        return msg;
    }


    /**
     * Trims and drops one leading '+', so " +12 " gives "12"; null stays null.
     */
    public static String stripPlusPrefix(String num) {
        if (num == null) {
            return null;
        }
        num = num.trim();
        if (num.startsWith("+")) {
            return num.substring(1);
        } else {
            return num;
        }
    }
}
