// Stand-in for the licensing library's obfuscator of stored licence responses. The licence
// service is not available here, so nothing is ever stored; it only keeps what it was given.
package licensing;

public class SaltedObfuscator {
    public final String packageName;
    public final String deviceId;
    public final byte[] salt;

    public SaltedObfuscator(String packageName, String deviceId, byte[] salt) {
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.salt = salt == null ? new byte[0] : salt.clone();
    }
}
