/*
 * Drives a BLE link through its GATT callbacks for a GattManager. A successful connect leads to an
 * MTU request, the MTU reply to service discovery, and discovery to picking a UART-like service
 * and enabling notifications; the descriptor write that confirms notifications starts the chunked
 * write chain, which each successful characteristic write continues. Incoming notifications and
 * reads go to GattManager.handleCharacteristic, and a failed status at any step drops the
 * connection.
 */
package app.connection2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import androidx.activity.j_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GattCallback extends BluetoothGattCallback {

    public GattCallback(GattManager bluetoothService) {
        device = bluetoothService;
    }

    /**
     * Shared with the GattManager that holds the connection state, gatt handle and bound
     * BleDevice; every callback reads or updates it.
     */
    public final GattManager device;

    @Override
    public final void onCharacteristicChanged(
       final BluetoothGatt gatt,
       final BluetoothGattCharacteristic characteristic
    ) {
        // Notifications and indications go straight to handleCharacteristic; no status is checked
        // here.
        GattManager.handleCharacteristic(device, characteristic);
    }

    @Override
    public final void onCharacteristicRead(
        BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic,
        int status
    ) {
        GattManager device = this.device;
        // A status other than 0 (GATT_SUCCESS) disconnects instead of passing the value on.
        if (status != 0) {
            device.disconnectGatt();
            device.service.getClass();
        } else {
            GattManager.handleCharacteristic(device, characteristic);
        }
    }

    @Override
    public final void onCharacteristicWrite(
        final BluetoothGatt gatt,
        final BluetoothGattCharacteristic characteristic,
        final int status
    ) {
        GattManager device = this.device;
        // Each successful write sends the next chunk, so outgoing data goes out one characteristic
        // write at a time.
        if (status == 0) {
            device.writeNextChunk();
        } else {
            device.disconnectGatt();
            device.service.getClass();
        }
    }

    @Override
    public final synchronized void onConnectionStateChange(
        final BluetoothGatt gatt,
        final int status,
        int newState
    ) {
        // 2 is the connected state; 0, handled below, is disconnected, and any other state is
        // ignored.
        if (newState == 2) {
            device.getClass();
            if (status != 0) {
                device.onConnectFailed();
                return;
            }
            device.cancelConnectTimer();
            device.broadcast("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_CONNECTED");
            BluetoothGatt currentGatt = device.gatt;
            if (currentGatt == null) {
                return;
            }
            // The MTU request is posted to the main looper rather than issued inside this
            // callback; its answer arrives in onMtuChanged.
            new Handler(Looper.getMainLooper()).post(new GattAction(currentGatt, 1));
            return;
        }
            if (newState != 0) {
                return;
            }
            // On disconnect the state returns to 0 and the manager is reset before the broadcast
            // goes out.
            device.setState(0);
            device.reset(true);
            device.broadcast("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTED");
    }

    @Override
    public final void onDescriptorWrite(
        final BluetoothGatt gatt,
        final BluetoothGattDescriptor descriptor,
        final int status
    ) {
        // writePending is cleared on success and failure alike. In state 1 a successful write
        // moves to state 2 and starts sending; in state 3 it ends the link; other states do
        // nothing more.
        if (status == 0) {
            device.writePending = false;
            if (device.getState() == 1) {
                device.setState(2);
                device.writeNextChunk();
                device.broadcast("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DESCRIPTOR_WRITTEN_TRUE");
            } else {
                if (device.getState() == 3) {
                    device.disconnectGatt();
                }
            }
        } else {
            device.writePending = false;
            device.disconnectGatt();
            device.service.getClass();
        }
    }

    @Override
    public final synchronized void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
        BluetoothGatt currentGatt = this.device.gatt;
        if (currentGatt == null) {
            return;
        }
        // Runs after the MTU exchange whatever its status, posting service discovery to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new GattAction(currentGatt, 0));
    }

    @Override
    public final void onServicesDiscovered(
        final BluetoothGatt gatt,
        final int status
    ) {
        GattManager device = this.device;
        // discoveryOutcome is 1 while discovering, 2 once notifications are set, 3 if discovery
        // failed, 4 if notifications failed.
        device.discoveryOutcome = 1;

        if (status == 0) {
            BleDevice bleDevice = device.device;
            BluetoothGatt bluetoothGatt = this.device.gatt;
            // With no gatt handle the scan sees no services.
            List<BluetoothGattService> services = bluetoothGatt == null ? new ArrayList<>() : bluetoothGatt.getServices();
            if (services != null) {
                for (BluetoothGattService bluetoothGattService : services) {

                    GattUartConfig gattUartConfig = null;
                    String serviceUuid = j_2.v0(bluetoothGattService);
                    String bleAddress = bleDevice.getAddress();

                    String uuid = j_2.v0(bluetoothGattService);
                    // A service UUID that does not split into five dash-separated groups throws
                    // here, out of the callback.
                    if (uuid.split("-").length != 5) {
                        throw new IllegalArgumentException("Invalid UUID: ".concat(uuid));
                    }
                    // only non standard services are checked for a UART like pair of characteristics
                    if (!uuid.startsWith("0000")) {
                        BluetoothGattCharacteristic characteristic2 = null;

                        BluetoothGattCharacteristic characteristic = null;
                        // writeType and transport keep the property bit of the last matching write
                        // and receive characteristics.
                        int writeType = 0;
                        int transport = 0;
                        for (BluetoothGattCharacteristic gattCharacteristic : bluetoothGattService.getCharacteristics()) {
                            j_2.u0(gattCharacteristic);
                            boolean clientConfig = false;
                            // A characteristic counts as having a client config descriptor when
                            // the lowercased descriptor UUID maps to that name, or when the UUID
                            // string itself matches.
                            for (BluetoothGattDescriptor bluetoothGattDescriptor : gattCharacteristic.getDescriptors()) {
                                String descriptorUuid = bluetoothGattDescriptor.getUuid().toString();
                                String descriptorName = GattAttributes.attributeNames.get(descriptorUuid.toLowerCase());
                                if (descriptorName == null) {
                                    descriptorName = descriptorUuid;
                                }
                                if ("Client Characteristic Config Descriptor".equals(descriptorName)) {
                                    clientConfig = true;
                                }
                            }
                            int properties = gattCharacteristic.getProperties();

                            // Bits 0x20 and 0x10 are indicate and notify; with a client config
                            // descriptor the characteristic becomes the receive side, indicate
                            // preferred, and is then skipped as a write candidate. For example
                            // properties 0x14 give transport 16 here and are never used for
                            // writing.
                            if (((properties & 0x20) != 0 || (properties & 0x10) != 0) && clientConfig) {
                                if ((properties & 0x20) != 0) {
                                    transport = 32;
                                } else if ((properties & 0x10) != 0) {
                                    transport = 16;
                                }
                                characteristic2 = gattCharacteristic;
                                continue;
                            }

                            // Bits 4 and 8 are write without response and write; either makes a
                            // write candidate, with 4 preferred, and a later candidate replaces an
                            // earlier one.
                            if ((properties & 8) == 0 && (properties & 4) == 0) {
                                continue;
                            }
                            if ((properties & 4) != 0) {
                                writeType = 4;
                            } else if ((properties & 8) != 0) {
                                writeType = 8;
                            }
                            characteristic = gattCharacteristic;
                        }

                        // A custom config is built only when both a receive and a write
                        // characteristic were found, and kept only if it binds to the service.
                        if (characteristic2 != null && characteristic != null) {
                            GattUartConfig gattUartConfig_unknown = new GattUartConfig(
                                    "unknown",
                                    j_2.v0(bluetoothGattService),
                                    j_2.u0(characteristic),
                                    j_2.u0(characteristic2),
                                    writeType,
                                    transport,
                                    true
                            );
                            // bindService must succeed before the address, uppercased with
                            // Locale.US, becomes the prefix; a null address gives an empty prefix.
                            if (gattUartConfig_unknown.bindService(bluetoothGattService)) {
                                if (bleAddress == null) {
                                    bleAddress = "";
                                }
                                gattUartConfig_unknown.prefix = bleAddress.toUpperCase(Locale.US);
                                gattUartConfig = gattUartConfig_unknown;
                            }
                        }
                    }
                    // Found configs get a display name from the known service names and a device
                    // name from the BleDevice; otherwise the service UUID is looked up among the
                    // known UART configs.
                    if (gattUartConfig != null) {
                        String serviceName = GattAttributes.serviceNames.get(serviceUuid.toLowerCase());
                        if (serviceName == null) {
                            serviceName = "Unknown Possible UART Service";
                        }
                        gattUartConfig.name = serviceName;
                        BluetoothDevice bluetoothDevice = bleDevice.device;
                        // Without a BluetoothDevice the name is a placeholder text that depends on
                        // whether bleDevice is the NONE sentinel.
                        String deviceName = bluetoothDevice == null ? bleDevice == BleDevice.NONE ? "\noff or out of range\nor connected elsewhere" : "No BLE UART devices found" : bluetoothDevice.getName();
                        if (deviceName == null || deviceName.length() <= 0) {
                            deviceName = "Unnamed BLE device";
                        }
                        gattUartConfig.deviceName = deviceName;
                    } else {
                        gattUartConfig = GattAttributes.findUartConfig(serviceUuid);
                    }
                    // The first service whose config binds is stored on bleDevice under its
                    // monitor, and the scan stops.
                    if (gattUartConfig != null && gattUartConfig.bindService(bluetoothGattService)) {
                        String address = bleDevice.getAddress();
                        gattUartConfig.prefix = (address == null ? "" : address).toUpperCase(Locale.US);
                        synchronized (bleDevice) {
                            bleDevice.channel = gattUartConfig;
                        }
                        break;
                    }
                }
            }
            // If getChannel returns null, discoveryOutcome stays 1 and the check below drops the
            // link after the discovered broadcast.
            if (bleDevice.getChannel() != null) {
                this.device.discoveryOutcome = 2;
                // If notifications cannot be set, discoveryOutcome becomes 4 and the link is dropped
                // below.
                if (!this.device.setNotify(true)) {
                    this.device.discoveryOutcome = 4;
                    this.device.broadcast("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_NOTIFICATIONS_FAILED");
                }
            }
            this.device.broadcast("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERED");
            if (this.device.discoveryOutcome != 2) {
                this.device.disconnectGatt();
                this.device.service.getClass();
            }
        } else {
            // Failed discovery is announced before the link is dropped.
            device.discoveryOutcome = 3;
            device.broadcast("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERY_FAILED");
            this.device.disconnectGatt();
            this.device.service.getClass();
        }
    }
}
