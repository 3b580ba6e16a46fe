/*
 * Answers the app's frames from public fields that tests set before a flow or read after it.
 * Writes arrive through the wrapped Gatt callback. The app's own callback runs first, and the
 * reply is then posted to the main looper, so replies only arrive while a test idles. A code with
 * no case gets no reply. Pairing is posted in two steps, a broadcast and then a PIN check, so the
 * link only comes up while the looper runs. The Set parts collect in incoming, with the relay id
 * of parts two and three dropped, and Save copies the kept record into relays.
 */
package com.mirevio.multi.stubs;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mirevio.multi.base.SppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the BLE relay controller, a device that is not rebuilt here. It plays the
 * peripheral on Robolectric's Bluetooth shadows: it offers the UART service, asks the phone for
 * its pairing PIN, and answers each frame the app writes from the state below, which the frames
 * change. Relay i is the 45-byte record whose relay id (low nibble of byte 1) is i; Get parts
 * answer bytes 0-18, 19-36 and 37-44 of it, and a record sent by the three Set parts is kept only
 * on Save.
 */
public class RelayController {

    public String name;
    public String pin;
    public int hardwareVersion = 2;
    public int firmwareVersion = 7;
    public final byte[][] relays;
    /** Device clock as it travels: year - 2000, month from 0, day, hour, minute, second, day of week from Sunday = 1. */
    public byte[] clock = {24, 0, 1, 8, 30, 0, 2};
    public int co2 = 850, co2High = 1200, co2Low = 420;
    public int humidity = 55, humidityHigh = 70, humidityLow = 40;
    public double temperature = 23.5, temperatureHigh = 27.25, temperatureLow = 18;
    public boolean hasTemperatureHumidity = true, hasCo2 = true;
    public float lux = 1500, luxHigh = 32000, luxLow = 0;
    /** One byte of trigger flags per relay. */
    public byte[] triggers;
    /** What the last Set part answers: 1 accepts the record, 0 refuses it. */
    public int setAnswer = 1;
    public int co2Zeroings;
    public boolean bootloader;
    public int bootloaderIndex = -1;

    private final byte[][] received;
    private final BluetoothDevice device;
    private final BluetoothGattService uart;
    private final BluetoothGattCharacteristic rx;
    private final Handler air = new Handler(Looper.getMainLooper());
    private byte[] incoming;

    /**
     * Sets up the phone as the app expects it (Bluetooth on, permissions granted, SppService
     * ready to bind) and puts a controller with the given relays in range of its scan.
     */
    public static RelayController inRange(String address, String name, String pin, int relayCount) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        SppService service = Robolectric.buildService(SppService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SppService.class),
                service.onBind(new Intent(app, SppService.class)));
        RelayController controller = new RelayController(adapter.getRemoteDevice(address), name, pin, relayCount);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(controller.device, null, -50, 0L));
        return controller;
    }

    private RelayController(BluetoothDevice device, String name, String pin, int relayCount) {
        this.device = device;
        this.name = name;
        this.pin = pin;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        relays = new byte[relayCount][];
        received = new byte[relayCount][];
        triggers = new byte[relayCount];
        for (int i = 0; i < relayCount; i++) {
            byte[] record = new byte[45];
            record[0] = 0x05;   // active, timer on
            record[1] = (byte) i;
            record[3] = 0x01;   // temperature section
            byte[] label = ("Relay " + (i + 1)).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(label, 0, record, 38, Math.min(7, label.length));
            relays[i] = record;
        }
        uart = new BluetoothGattService(SppService.UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(SppService.UART_TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        rx = new BluetoothGattCharacteristic(SppService.UART_RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        rx.addDescriptor(new BluetoothGattDescriptor(SppService.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
    }

    /** The controller goes out of range. */
    public void dropLink() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void attach(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback phone = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic tx, int status) {
                phone.onCharacteristicWrite(g, tx, status);
                final byte[] frame = tx.getValue().clone();
                air.post(() -> {
                    byte[] reply = answer(frame);
                    if (reply != null) {
                        rx.setValue(reply);
                        phone.onCharacteristicChanged(g, rx);
                    }
                });
            }
        });
        shadow.addDiscoverableService(uart);
        shadow.allowCharacteristicNotification(rx);
        // Pairing: the link comes up only when the phone answers with the right PIN.
        air.post(() -> {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            air.post(() -> {
                if (Arrays.equals(pin.getBytes(StandardCharsets.US_ASCII), shadowOf(device).getPin())) {
                    shadow.notifyConnection(device.getAddress());
                } else {
                    dropLink();
                }
            });
        });
    }

    private byte[] answer(byte[] frame) {
        byte code = frame[0];
        byte[] in = Arrays.copyOfRange(frame, 1, frame.length);
        switch (code) {
            case 0x01:
                return reply(code, concat(new byte[]{(byte) hardwareVersion, (byte) firmwareVersion},
                        name.getBytes(StandardCharsets.US_ASCII)));
            case 0x02:
                return reply(code, clock);
            case 0x03:
                clock = in;
                return reply(code, 1);
            case 0x04:
                return reply(code, Arrays.copyOfRange(relays[in[0]], 0, 19));
            case 0x05:
                return reply(code, Arrays.copyOfRange(relays[in[0]], 19, 37));
            case 0x13:
                return reply(code, Arrays.copyOfRange(relays[in[0]], 37, 45));
            case 0x06:
                incoming = in;
                return reply(code, 1);
            case 0x07:
                incoming = concat(incoming, Arrays.copyOfRange(in, 1, in.length));
                return reply(code, 1);
            case 0x14:
                if (setAnswer != 0) {
                    received[in[0]] = concat(incoming, Arrays.copyOfRange(in, 1, in.length));
                }
                return reply(code, setAnswer);
            case 0x0A:
                if (received[in[0]] != null) {
                    relays[in[0]] = received[in[0]];
                }
                return reply(code, 1);
            case 0x08:
                pin = new String(in, StandardCharsets.US_ASCII);
                return reply(code, 1);
            case 0x09:
                return reply(code, relays.length);
            case 0x0B:
                name = new String(in, StandardCharsets.US_ASCII);
                shadowOf(device).setName(name);
                return reply(code, 1);
            case 0x0C:
                co2Zeroings++;
                return reply(code, 1);
            case 0x0E:
                return reply(code, sample());
            case 0x15:
                return reply(code, ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                        .putFloat(lux).putFloat(luxHigh).putFloat(luxLow).array());
            case 0x0F:
                return reply(code, triggers);
            case 0x11:
                bootloaderIndex = ByteBuffer.wrap(in, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                bootloader = new String(in, 4, in.length - 4, StandardCharsets.US_ASCII).equals("BOOTLOADER_KEY");
                return reply(code, bootloader ? 1 : 0);
            case 0x12:
                bootloader = false;
                return reply(code, 1);
            default:
                return null;
        }
    }

    /** Sensor readings and, in byte 15, the relays that are on (bit i for relay i). */
    private byte[] sample() {
        int mask = 0;
        for (int i = 0; i < relays.length; i++) {
            mask |= (relays[i][0] & 1) << i;
        }
        return ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) co2).putShort((short) co2High).putShort((short) co2Low)
                .put((byte) humidity).put((byte) humidityHigh).put((byte) humidityLow)
                .putShort((short) Math.round(temperature * 100)).putShort((short) Math.round(temperatureHigh * 100))
                .putShort((short) Math.round(temperatureLow * 100))
                .put((byte) mask).put((byte) (hasTemperatureHumidity ? 1 : 0)).put((byte) (hasCo2 ? 1 : 0)).put((byte) 0)
                .array();
    }

    private static byte[] reply(byte code, int value) {
        return new byte[]{code, (byte) value};
    }

    private static byte[] reply(byte code, byte[] payload) {
        return concat(new byte[]{code}, payload);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
