package com.mirevio.multi.base;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.mirevio.multi.device.CommandPacket;
import com.mirevio.multi.device.SppDispatcher;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service that owns the one link to the device for every screen. The device speaks over
 * the Nordic UART service: the phone writes on TX and is notified on RX. Its password is the
 * pairing PIN.
 */
public class SppService extends Service {

    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_RX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        public SppService getService() {
            return SppService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<BaseSppActivity> screens = new ArrayList<>();
    private SppDispatcher dispatcher;
    private BluetoothGatt gatt;
    private boolean connected;
    private String address;
    private String password;

    private final BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.getAddress().equals(address) && password != null) {
                device.setPin(password.getBytes(Charset.forName("US-ASCII")));
            }
        }
    };

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                dispatcher.stop();
                dispatcher.clearGatt();
                g.close();
                gatt = null;
                connected = false;
                for (BaseSppActivity screen : new ArrayList<>(screens)) {
                    screen.onDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService uart = g.getService(UART_SERVICE);
            if (uart == null) {
                g.disconnect();
                return;
            }
            BluetoothGattCharacteristic tx = uart.getCharacteristic(UART_TX);
            BluetoothGattCharacteristic rx = uart.getCharacteristic(UART_RX);
            g.setCharacteristicNotification(rx, true);
            BluetoothGattDescriptor config = rx.getDescriptor(CLIENT_CONFIG);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);

            dispatcher.setConnection(g, tx, rx);
            dispatcher.start();
            connected = true;
            for (BaseSppActivity screen : new ArrayList<>(screens)) {
                screen.onConnected();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            dispatcher.onReceive();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                dispatcher.sendTx();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread, so the dispatcher ticks on the main Looper.
        dispatcher = new SppDispatcher();
        registerReceiver(pairingReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(pairingReceiver);
        disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    void addScreen(BaseSppActivity screen) {
        screens.add(screen);
    }

    void removeScreen(BaseSppActivity screen) {
        screens.remove(screen);
    }

    public void connect(String address, String password) {
        this.address = address;
        this.password = password;
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, callback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendCommand(CommandPacket packet) {
        dispatcher.enqueue(packet);
    }
}
