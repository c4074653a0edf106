package app.bluetooth;

import app.screen.ScreenBase;

/**
 * The simulated devices the demo connection can talk to: the name it shows and the screen that
 * answers its commands.
 */
public enum DeviceVersion {

    V3_DEMO("Sample Screens", new PfodDemoScreens());

    public final String displayName;
    public final ScreenBase settings;

    DeviceVersion(String displayName, ScreenBase settings) {
        this.displayName = displayName;
        this.settings = settings;
    }
}
