// Stand-in for the licensing library's result callback: told whether the app may run.
package licensing;

public interface LicenseCallback {
    /** dontAllow's reasons: the licence service said no, or it could not be asked. */
    int NOT_LICENSED = 1;
    int RETRY = 2;

    void allow();

    void dontAllow(int reason);
}
