package com.mirevio.multi;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirevio.multi.custom.InputDialog;

/**
 * The launcher: lists the devices a Bluetooth LE scan finds while the screen is resumed. A tap
 * asks for the device's password and opens its DeviceActivity.
 */
public class ScanActivity extends AppCompatActivity {

    private DeviceListAdapter deviceListAdapter;
    private ListView deviceList;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (deviceListAdapter.addDevice(new DeviceEntry(device.getName(), device.getAddress()))) {
                deviceListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceListAdapter = new DeviceListAdapter(this);
        deviceList = new ListView(this);
        deviceList.setAdapter(deviceListAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DeviceEntry device = deviceListAdapter.getDevice(position);
                InputDialog.show(ScanActivity.this, deviceList, R.style.AccentDialogTheme, getString(R.string.insert_password), "", getString(R.string.password),
                    new InputDialog.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            Intent intent = new Intent(ScanActivity.this, DeviceActivity.class);
                            intent.putExtra("com.example.bluetooth.le.EXTRAS_DEVICE_ADDRESS", device.getAddress());
                            intent.putExtra("com.example.bluetooth.le.EXTRAS_DEVICE_PASSWORD", text);
                            startActivity(intent);
                        }
                    }
                , 14);
            }
        });
        setContentView(deviceList);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    @Override
    protected void onPause() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        super.onPause();
    }
}
