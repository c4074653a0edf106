// Stand-in for the licensing library's policy that keeps the last licence response. With no
// licence service there is never a response, so it never allows.
package licensing;

import android.content.Context;

public class StoredPolicy {
    public final Context context;
    public final SaltedObfuscator obfuscator;

    public StoredPolicy(Context context, SaltedObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }

    public boolean allowAccess() {
        return false;
    }
}
