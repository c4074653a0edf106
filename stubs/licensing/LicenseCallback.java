// Stand-in for the licensing library's result callback: told whether the app may run.
package licensing;

public interface LicenseCallback {
    void allow();

    void dontAllow();
}
