package app.connection2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Names of GATT attributes by lower-case UUID, and the UART-like services known in advance. A
 * service not listed here is still used when it has a notify and a write characteristic.
 */
public final class GattAttributes {
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public static final HashMap<String, String> attributeNames = new HashMap<>();
    public static final HashMap<String, String> serviceNames = new HashMap<>();
    public static final ArrayList<GattUartConfig> uartConfigs = new ArrayList<>();

    static {
        attributeNames.put(CLIENT_CHARACTERISTIC_CONFIG, "Client Characteristic Config Descriptor");
    }

    private GattAttributes() {
    }

    public static GattUartConfig findUartConfig(String serviceUuid) {
        if (serviceUuid == null) {
            return null;
        }
        for (GattUartConfig config : uartConfigs) {
            if (config.serviceUuid.equalsIgnoreCase(serviceUuid)) {
                return config;
            }
        }
        return null;
    }
}
