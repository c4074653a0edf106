package hash;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * Collects the bytes of a signed message after the connection's key; digest hashes all of it.
 */
public final class HashBuilder {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private byte[] key = new byte[0];

    /**
     * Starts a new message signed with key.
     */
    public void setKey(byte[] key) {
        this.key = (key == null) ? new byte[0] : key.clone();
        bytes.reset();
    }

    public void add(byte b) {
        bytes.write(b);
    }

    /**
     * The key followed by the bytes added since setKey.
     */
    public byte[] toBytes() {
        byte[] data = bytes.toByteArray();
        byte[] all = new byte[key.length + data.length];
        System.arraycopy(key, 0, all, 0, key.length);
        System.arraycopy(data, 0, all, key.length, data.length);
        return all;
    }

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
