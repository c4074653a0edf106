/*
 * Describes one BLE UART by its service, tx and rx identifier strings, which are lowercased at
 * construction, and binds it to a discovered GATT service. bindService stores the service and both
 * characteristics only when all of them are found and match. key, equals and hashCode identify a
 * config by prefix plus the three identifiers, so name, deviceName and the bound objects play no
 * part in equality.
 */
package app.connection2;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Locale;

public final class GattUartConfig {
    public String deviceName;
    public final boolean required;
    public String name;
    public final String serviceUuid;
    public String prefix;
    public final String txUuid;
    public final String rxUuid;
    public BluetoothGattService service = null;
    public BluetoothGattCharacteristic txCharacteristic = null;
    public BluetoothGattCharacteristic rxCharacteristic = null;
    public int rxBufferSize = 16;
    public int lengthBits = 1;

    /**
     * Any rxBufferSize other than 32 becomes 16, and any txBitSize other than 8 gives lengthBits
     * 4. For example, (7, 64) yields lengthBits 4 and rxBufferSize 16. Null identifiers become
     * empty strings.
     */
    public GattUartConfig(String name, String serviceUuid, String txUuid, String rxUuid, int txBitSize, int rxBufferSize, boolean required) {
        this.name = name==null ? "" : name;
        this.serviceUuid = (serviceUuid==null ? "" : serviceUuid).toLowerCase(Locale.US);
        this.txUuid = (txUuid==null ? "" : txUuid).toLowerCase(Locale.US);
        this.rxUuid = (rxUuid==null ? "" : rxUuid).toLowerCase(Locale.US);
        this.required = required;
        if (rxBufferSize == 32) {
            this.rxBufferSize = 32;
        } else {
            this.rxBufferSize = 16;
        }
        if (txBitSize == 8) {
            this.lengthBits = 8;
        } else {
            this.lengthBits = 4;
        }
    }

    // bind this config to a BluetoothGattService
    public boolean bindService(BluetoothGattService service) {
        // A null service unbinds: all three bound fields are cleared and false is returned.
        if (service == null) {
            this.service = null;
            this.txCharacteristic = null;
            this.rxCharacteristic =null;
            return false;
        }
        // A non-matching service returns false and leaves any earlier binding untouched; only the
        // null case and success change the bound fields.
        if (!androidx.activity.j_2.v0(service).equalsIgnoreCase(this.serviceUuid)) return false;
        BluetoothGattCharacteristic txC = null;
        BluetoothGattCharacteristic rxC = null;
        // Every characteristic is scanned, so if several match the same identifier, the last one
        // wins.
        for (BluetoothGattCharacteristic chars : service.getCharacteristics()) {
            if (androidx.activity.j_2.u0(chars).equalsIgnoreCase(this.txUuid)) txC = chars;
            if (androidx.activity.j_2.u0(chars).equalsIgnoreCase(this.rxUuid)) {
                // unknown or required UARTs need the notification descriptor on rx
                GattUartConfig knownConfig = GattAttributes.findUartConfig(service.getUuid().toString());
                // The descriptor check runs only when the service is not a known config or the
                // known config is required. A missing descriptor rejects the whole service at
                // once.
                if ((knownConfig == null) || knownConfig.required) {
                    boolean notifyDescFound = false;
                    for (BluetoothGattDescriptor desc : chars.getDescriptors()) {
                        String descName = desc.getUuid().toString();
                        // The descriptor uuid is replaced by its readable name from attributeNames
                        // when one exists, so the match is made against that name.
                        String knownName = GattAttributes.attributeNames.get(descName.toLowerCase());
                        if (knownName != null) descName = knownName;
                        if ("Client Characteristic Config Descriptor".equals(descName)) {notifyDescFound = true; break;}
                    }
                    if (!notifyDescFound) return false;
                }
                rxC = chars;
            }
        }

        // now check characteristics required or not
        if (txC == null) return false; //txUuid must exists in all UARTs
        if (rxC == null) return false; //rxUuid must exist in all UARTs
        // ok all 'configured' UUIDs exists in service
        this.service = service;
        this.txCharacteristic = txC;
        this.rxCharacteristic = rxC;
        return true;
    }

    // helper methods for comparison equality
    public String key() {
        // A null prefix adds the text null. Because prefix is mutable, changing it after the
        // config is in a hashed collection changes its hash.
        return prefix+serviceUuid+txUuid+rxUuid;
    }
    public boolean equals(Object other) {
        if (!(other instanceof GattUartConfig)) return false;
        GattUartConfig gattUartConfig = (other instanceof GattUartConfig) ? (GattUartConfig) other : null;
        return (this.key().equals(gattUartConfig.key()));
    }

    public int hashCode() {
         return key().hashCode();
    }

    public String toString() {
        String str = " Name:" + name;
        str +=  " DeviceName:" + deviceName;
        str += " service:" + serviceUuid;
        // Markers are (?) for unbound, (s) for bound and matching, and (x) for bound but
        // different. The comparison here is exact and case-sensitive, unlike in bindService.
        if (service == null) { str += "(?)";}
        else if (androidx.activity.j_2.v0(service).equals(serviceUuid)) {str += "(s)";}
        else { str += "(x)";}
        str += " tx:" + txUuid;
        if (txCharacteristic == null) {str += "(?)";}
        else if (androidx.activity.j_2.u0(txCharacteristic).equals(txUuid)) {
            str += "(s) " + androidx.activity.j_2.d1(lengthBits);
        } else {str += "(x)";}
        str += " rx:" + rxUuid;
        if (rxCharacteristic == null) {str += "(?)";}
        else {
            boolean notifyDescFound = false;
            for (BluetoothGattDescriptor desc : rxCharacteristic.getDescriptors()) {
                // The rx part is tagged MISSING_DESC when none of its descriptors has this uuid
                // string.
                if("00002902-0000-1000-8000-00805f9b34fb".equals(desc.getUuid().toString())) {notifyDescFound = true; break;}
            }
            if (androidx.activity.j_2.u0(rxCharacteristic).equals(rxUuid)) {
                str += "(s) " + androidx.activity.j_2.d1(rxBufferSize);
            } else {str += "(x)";}
            if (!notifyDescFound){str+=" MISSING_DESC";}
        }
        return str;
    }

}
