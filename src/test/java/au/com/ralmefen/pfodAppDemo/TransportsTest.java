/*
 * Connects the demo app through Wi-Fi, classic Bluetooth, BLE and SMS connection rows, playing
 * each transport's far end from the test. Rows go straight into ConnectionsDb while the editor is
 * open with restartMode 1, and each is opened by clicking its name. In the Wi-Fi and Bluetooth
 * tests, LoopbackDevice answers with PfodDemoScreens over real sockets or shadow socket streams.
 * In the BLE and SMS tests, the test computes the demo's reply to {.} and feeds it in chunks
 * through the GATT callback or the SMS stream. menuShown waits for the answer.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import app.bluetooth.PfodDemoScreens;
import app.connection.PfodAppUtils;
import app.connection2.ClassicBluetoothService;
import app.connection2.ConnectionState;
import app.connection2.ConnectionsDb;
import app.connection2.DeviceConnection;
import app.connection2.GattAttributes;
import app.connection2.GattService;
import app.connection2.ResponseMessage;
import app.connection2.StringConnectionStream;
import app.drawing.PfodResponseHandler;
import app.sms.Base64Chunk;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.BleDeviceListActivity;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import device.LoopbackDevice;

/** Connection rows of the other types, through the transport that DeviceConnection joins to each. */
@RunWith(RobolectricTestRunner.class)
public class TransportsTest {

    /** Saves a row from the editor (in pfodApp mode, which keeps it); the list then shows it. */
    private static AppDriver saveRow(String name, String address, String host, int port, String type) throws Exception {
        AppDriver app = ConnectionsTest.editScreen();
        pfodAppStateService.restartMode = 1;
        ConnectionsDb db = app.service.connection.openDatabase();
        // Apart from the given name, address, host, port and type, every row is inserted with the
        // same fixed settings.
        db.insertConnection(name, address, host, port, "", type, 10000, "", "", false, false, "0", 0, false);
        db.close();
        // Done leaves the editor for the connection list, where the row can then be clicked.
        app.menu(R.id.done_menu);
        return app;
    }

    /** The device's answer comes from another thread, which a busy machine may delay. */
    private static void menuShown(AppDriver app) throws Exception {
        // Settles up to five times and stops early once the menu screen shows. The assertion
        // message carries the screen text, connection state and session, to explain a timeout.
        for (int i = 0; i < 5 && !(app.shown() instanceof V2_NewMenuViewActivity); i++) {
            app.settle();
        }
        assertTrue(app.screenText() + app.service.connection.deviceSettings.getConnectionState() + " " + app.service.connection.networkSession,
                app.shown() instanceof V2_NewMenuViewActivity);
    }

    @Test
    public void aWifiRowSavedInTheEditorConnectsToTheDeviceShowsItsFirstMenuAndACommandReachesIt() throws Exception {
        // try-with-resources closes the device when the test ends, whether or not it passes.
        try (LoopbackDevice device = new LoopbackDevice(new PfodDemoScreens())) {
            AppDriver app = ConnectionsTest.editScreen();
            pfodAppStateService.restartMode = 1;
            // The row is entered through the editor's own fields, with the device's host and port.
            ConnectionsTest.tap(app, R.id.ButtonWifiAdd);
            ConnectionsTest.type(app, R.id.new_connection_name_text, "Bench");
            ConnectionsTest.type(app, R.id.new_host_name_text, device.host());
            ConnectionsTest.type(app, R.id.new_port_text, "" + device.port());
            ConnectionsTest.tap(app, R.id.ButtonSave);
            // this machine's address is outside the local network's ranges: an internet host
            assertEquals("Turn off WiFi to reach Bench over the internet", ShadowToast.getTextOfLatestToast());
            app.menu(R.id.done_menu);
            app.click("Bench");
            menuShown(app);
            // The main screen's text begins with the row name followed by Connected.
            assertTrue(app.screenText(), app.screenText().startsWith("Bench\nConnected"));
            assertTrue(app.screenText(), app.screenText().contains("Menus & Lists"));
            app.click("Menus & Lists");
            // device.commands records what the device received; some command must contain l} after
            // the Menus & Lists click.
            assertTrue(device.commands.toString(), device.commands.toString().contains("l}"));
            assertTrue(app.screenText(), app.screenText().contains("Single Selection"));
        }
    }

    @Test
    public void aBluetoothRowConnectsOverTheSocketShowsTheFirstMenuAndACommandReachesIt() throws Exception {
        // the stand-in device, whose server stays unused: it answers on the Bluetooth socket
        LoopbackDevice device = new LoopbackDevice(new PfodDemoScreens());
        device.close();
        AppDriver app = saveRow("Pump", "00:11:22:33:44:55", "", 0, "B");
        // the device serves the streams of each socket that ClassicBluetoothService opens, as a
        // device takes the next connection once one ends
        boolean[] done = {false};
        Thread remote = new Thread(() -> {
            BluetoothSocket served = null;
            while (!done[0]) {
                try {
                    Thread.sleep(10);
                    Object session;
                    // read under the locks that the app sets them under, to see them
                    synchronized (DeviceConnection.stateLock) {
                        session = app.service.connection.networkSession;
                    }
                    BluetoothSocket socket = null;
                    if (session instanceof ClassicBluetoothService) {
                        synchronized (session) {
                            socket = ((ClassicBluetoothService) session).socket;
                        }
                    }
                    // served remembers the last socket handled, so each new socket, such as one
                    // from a reconnect, is served once.
                    if (socket != null && socket != served) {
                        served = socket;
                        ShadowBluetoothSocket shadow = Shadow.extract(socket);
                        // The device reads from the shadow's output sink, which is what the app
                        // writes, and writes to its input feeder, which is what the app reads.
                        device.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
                    }
                } catch (Exception e) {
                    // the app closed that socket
                }
            }
        });
        // As a daemon, the thread can't keep the JVM alive if it stays blocked.
        remote.setDaemon(true);
        remote.start();
        try {
            app.click("Pump");
            menuShown(app);
            assertTrue(app.screenText(), app.screenText().startsWith("Pump\nConnected"));
            app.click("Menus & Lists");
            assertTrue(device.commands.toString(), device.commands.toString().contains("l}"));
        } finally {
            // Stops the serving loop whether or not the assertions passed.
            done[0] = true;
        }
    }

    @Test
    public void aWifiRowWhosePortHasNoServerReportsTheConnectFailure() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing it leaves nothing listening there when the
        // app connects.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        AppDriver app = saveRow("Bench", host + ":" + port, host, port, "W");
        app.click("Bench");
        app.settle();
        // After the failure the app stays on the main screen, showing the row as Not connected
        // along with the connection-failed toast.
        assertTrue(app.shown() instanceof pfodAppDemo);
        assertTrue(app.screenText(), app.screenText().startsWith("Bench\nNot connected"));
        assertEquals(app.shown().getString(R.string.title_connection_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aByte0xFFFromTheDeviceIsDataAndTheConnectionStaysUp() throws Exception {
        LoopbackDevice device = new LoopbackDevice(new PfodDemoScreens());
        device.close();
        // A loopback server with a backlog of 1, for the single connection the app makes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread remote = new Thread(() -> {
                try (Socket client = server.accept()) {
                    // a byte outside the messages, as a device's serial noise at reset
                    client.getOutputStream().write(0xFF);
                    // After the stray byte, the device answers as usual; the later check of
                    // device.commands shows the app kept reading past it.
                    device.serve(client.getInputStream(), client.getOutputStream());
                } catch (IOException e) {
                    // the app hung up
                }
            });
            remote.setDaemon(true);
            remote.start();
            String host = server.getInetAddress().getHostAddress();
            AppDriver app = saveRow("Bench", host + ":" + server.getLocalPort(), host, server.getLocalPort(), "W");
            app.click("Bench");
            menuShown(app);
            app.click("Menus & Lists");
            assertTrue(device.commands.toString(), device.commands.toString().contains("l}"));
        }
    }

    @Test
    public void aBleRowAsksThePickerForItsDeviceConnectsOverGattAndShowsTheFirstMenu() throws Exception {
        AppDriver app = saveRow("Tag", "00:11:22:33:44:66", "", 0, "L");
        app.click("Tag");
        assertTrue(app.shown() instanceof BleDeviceListActivity);
        BleDeviceListActivity picker = (BleDeviceListActivity) app.shown();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // A scan result for the row's address goes straight into the picker's callback, with an
        // RSSI of -50. After the settle the app is back on the main screen, with a GattService
        // session.
        picker.scanCallback.onScanResult(1, new ScanResult(device, null, -50, 0L));
        app.settle();
        assertTrue(app.shown() instanceof pfodAppDemo);
        GattService session = (GattService) app.service.connection.networkSession;
        BluetoothGatt gatt = session.gattManager.gatt;
        assertEquals(device, gatt.getDevice());

        // the device's UART-like service: a notifying receive and a writable send characteristic
        BluetoothGattService uart = new BluetoothGattService(UUID.fromString("12345678-1234-5678-1234-56789abcdef0"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.fromString("12345678-1234-5678-1234-56789abcdef2"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("12345678-1234-5678-1234-56789abcdef1"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadowGatt = Shadows.shadowOf(gatt);
        shadowGatt.addDiscoverableService(uart);
        shadowGatt.allowCharacteristicNotification(rx);
        // The test reports the link as up through the session's own GATT callback. After the
        // settle, the connection state is connected and the last bytes written to the device end
        // in }, a command.
        session.gattManager.callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        app.settle();
        assertEquals(ConnectionState.STATE_CONNECTED, app.service.connection.deviceSettings.getConnectionState());
        assertTrue(new String(shadowGatt.getLatestWrittenBytes(), StandardCharsets.UTF_8).endsWith("}"));

        // the device answers {.} in notifications of 20 bytes
        byte[] reply = ((String) new PfodDemoScreens().processMessage("{.}".getBytes(StandardCharsets.UTF_8)).text)
                .getBytes(StandardCharsets.UTF_8);
        // The reply goes out in 20-byte chunks; a 45-byte reply, for example, is sent as bytes
        // 0-19, 20-39 and 40-44. Each chunk sets rx's value and fires onCharacteristicChanged, as
        // a notification would.
        for (int i = 0; i < reply.length; i += 20) {
            rx.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
            session.gattManager.callback.onCharacteristicChanged(gatt, rx);
        }
        menuShown(app);
        assertTrue(app.screenText(), app.screenText().startsWith("Tag\nConnected"));
        assertTrue(app.screenText(), app.screenText().contains("Menus & Lists"));
    }

    @Test
    public void anSmsRowTextsItsCommandAndShowsTheMenuThatTheDeviceTextsBack() throws Exception {
        AppDriver app = saveRow("Farm", "+61400000000", "", 0, "S");
        // These permissions are granted before the click that connects the row.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS");
        app.click("Farm");
        app.settle();
        PfodResponseHandler session = app.service.connection.networkSession;
        // After one settle, the state is SMS connecting: the command has been texted and no answer
        // has come yet.
        assertEquals(ConnectionState.STATE_SMS_CONNECTING, app.service.connection.deviceSettings.getConnectionState());
        ShadowSmsManager.TextSmsParams sent = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+61400000000", sent.getDestinationAddress());
        ResponseMessage command = new ResponseMessage();
        // The buffer has 117 bytes of room. decodeSmsMessage takes the session's sequence number
        // and packet 0, fills command, and sets its length.
        command.data = new byte[117];
        PfodAppUtils.decodeSmsMessage(session.sequenceNumber, 0, sent.getText(), command);
        assertEquals("{.}", new String(command.data, 0, command.getMsgLen(), StandardCharsets.UTF_8));

        // the device texts its answer back in numbered packets, as the app's own encoder makes them
        Base64Chunk reply = new Base64Chunk();
        reply.data = ((String) new PfodDemoScreens().processMessage("{.}".getBytes(StandardCharsets.UTF_8)).text)
                .getBytes(StandardCharsets.UTF_8);
        StringConnectionStream received = (StringConnectionStream) session.connectionThread.stream;
        // Packets are numbered upward from the session's responseCount. The loop relies on
        // base64EncodeChunk advancing reply.offset, and ends once the whole reply is encoded, each
        // packet handed to the stream as a received text.
        for (int number = session.responseCount; reply.offset < ((byte[]) reply.data).length; number++) {
            PfodAppUtils.base64EncodeChunk(session.sequenceNumber, number, reply);
            received.receive((String) reply.text);
        }
        menuShown(app);
        assertTrue(app.screenText(), app.screenText().startsWith("Farm\nConnected"));
    }
}
