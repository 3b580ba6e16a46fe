/*
 * Drives SppDispatcher directly on a shadow Gatt with one write and one notify characteristic.
 * Commands are enqueued and the last written frame is read from the shadow. Replies are injected
 * by setting rx and calling onReceive. The shared listener keeps only the last decoded result and
 * the last failure status, so each check reads those fields right after a reply. Two further tests
 * check DeviceConfig's byte round trip and DateTime's bytes.
 */
package com.mirevio.multi.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.mirevio.multi.base.ByteConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The protocol under every screen, driven as SppService drives it. */
@RunWith(RobolectricTestRunner.class)
public class SppDispatcherTest {

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rx;
    private SppDispatcher dispatcher;
    private Object result;
    private TxStatus failure;

    private final ResponseListener<Object> listener = new ResponseListener<Object>() {
        @Override
        public void onResult(Object value) {
            result = value;
        }

        @Override
        public void onFrame(TxStatus frame) {
            failure = frame;
        }
    };

    @Before
    public void setUp() {
        gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        rx = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        dispatcher = new SppDispatcher();
        // The dispatcher writes frames to tx and reads replies from rx's value, so the connection
        // is set before start.
        dispatcher.setConnection(gatt, tx, rx);
        dispatcher.start();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private byte[] sent() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /**
     * Each int is cut to a byte, so 0xFF gives the byte -1. The 20 ms idle after onReceive lets
     * the dispatcher write the next queued frame.
     */
    private void reply(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        rx.setValue(value);
        dispatcher.onReceive();
        idle(20);
    }

    /**
     * Fills bytes 0 to 37 with a varying pattern so that a byte in the wrong place changes the
     * frames. Bytes 2 and 3 are then masked to their low bits, and the label goes into bytes 38 to
     * 41 with zeros after it.
     */
    private static byte[] record() {
        byte[] data = new byte[45];
        for (int i = 0; i < 38; i++) {
            data[i] = (byte) (i * 37 + 11);
        }
        data[1] = (byte) 0xB2;       // relay 2 with co2Enabled, co2Action, logicMode
        data[2] &= 0x1F;
        data[3] &= 0x0F;
        data[12] = 29;               // temperatureThreshold 0.29
        data[13] = 0;
        // Little-endian bytes C9 FF make 0xFFC9, which is -55 as a signed 16-bit value.
        data[24] = (byte) 0xC9;      // humidityHysteresis -0.55
        data[25] = (byte) 0xFF;
        System.arraycopy("Pump".getBytes(), 0, data, 38, 4);
        return data;
    }

    @Test
    public void singlePartCommandIsFramedAndItsReplyDecoded() {
        GetRelayPart1Command command = new GetRelayPart1Command((ResponseListener) listener);
        command.setRelayIndex(3);
        dispatcher.enqueue(command);
        // Both commands are queued before idling, but only the first is written until its reply
        // arrives.
        dispatcher.enqueue(new GetRelayCountCommand((ResponseListener) listener));
        idle(20);
        // The frame is the code byte followed by the payload, here relay index 3.
        assertArrayEquals(new byte[]{0x04, 3}, sent());

        // The matching reply code is stripped and the remaining bytes are decoded. Only then is
        // the next command written, which has no payload.
        reply(0x04, 7, 8);
        assertArrayEquals(new byte[]{7, 8}, (byte[]) result);
        assertArrayEquals(new byte[]{0x09}, sent());
        reply(0x09, 4);
        assertEquals(4, result);
        assertNull(failure);
    }

    @Test
    public void setRelaySendsThreeFramesAndAdvancesOnlyOnOk() {
        byte[] data = record();
        SetRelayCommand command = new SetRelayCommand((ResponseListener) listener);
        command.setDevice(new DeviceConfig(data));
        dispatcher.enqueue(command);
        idle(20);
        // The three parts carry bytes 0 to 18, 19 to 36 and 37 to 44. The second and third parts
        // lead with the relay id, 0xB2 & 0x0F = 2.
        assertArrayEquals(ByteConverter.concat(new byte[]{0x06}, Arrays.copyOfRange(data, 0, 19)), sent());
        reply(0x06, 0x01);
        assertArrayEquals(ByteConverter.concat(new byte[]{0x07, 2}, Arrays.copyOfRange(data, 19, 37)), sent());
        reply(0x07, 0x01);
        assertArrayEquals(ByteConverter.concat(new byte[]{0x14, 2}, Arrays.copyOfRange(data, 37, 45)), sent());
        reply(0x14, 0x01);
        // The result arrives only after the third OK.
        assertEquals(Boolean.TRUE, result);

        dispatcher.enqueue(command);
        idle(20);
        // Answering 0 to the first part ends the command with CommandFail. The second part is
        // never written, so the last frame still starts with 0x06.
        reply(0x06, 0x00);
        assertEquals(TxStatus.CommandFail, failure);
        assertEquals(0x06, sent()[0]);
    }

    @Test
    public void wrongCodeMissingReplyAndShortReplyEndTheCommand() {
        dispatcher.enqueue(new GetDatetimeCommand(listener));
        idle(20);
        // Answering with code 0x03 to a 0x02 request gives RxWrongCode.
        reply(0x03, 1);
        assertEquals(TxStatus.RxWrongCode, failure);

        failure = null;
        dispatcher.enqueue(new GetDatetimeCommand(listener));
        // With no reply there is no failure at 1900 ms but a Timeout by 2100 ms, so the limit lies
        // between those two times.
        idle(1900);
        assertNull(failure);
        idle(200);
        assertEquals(TxStatus.Timeout, failure);

        dispatcher.enqueue(new GetDatetimeCommand(listener));
        idle(20);
        // Two payload bytes where DateTime needs seven give Deserialize, and no result is
        // delivered.
        reply(0x02, 24, 1);
        assertEquals(TxStatus.Deserialize, failure);
        assertNull(result);
    }

    @Test
    public void deviceConfigWritesBackTheBytesItWasBuiltFrom() {
        byte[] data = record();
        assertArrayEquals(data, new DeviceConfig(data).toBytes());
    }

    @Test
    public void dateTimeSendsYearFromTwoThousandAndTheRestUnchanged() {
        assertArrayEquals(new byte[]{24, 2, 15, 13, 45, 30, Calendar.FRIDAY},
                new DateTime(2024, 2, 15, 13, 45, 30, Calendar.FRIDAY).toBytes());
    }
}
