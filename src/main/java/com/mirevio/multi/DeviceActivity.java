/*
 * Drives one device session: it reads a device address and password from the launching intent,
 * binds the SPP service, and connects once the binding is reported. After connecting it queues a
 * relay-count query, a date command and a device-information query. The relay count decides how
 * many relay fragments fill the scrolling list, and the device name becomes the toolbar title.
 * Options-menu items send rename, password and SetCo2ZeroCommand commands, or open the firmware
 * upgrade screen. Any disconnect closes the activity, so a relay-count failure or any reply to the
 * rename command ends the screen.
 */
package com.mirevio.multi;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.mirevio.multi.base.BaseSppActivity;
import com.mirevio.multi.custom.InputDialog;
import com.mirevio.multi.device.DeviceInformation;
import com.mirevio.multi.device.GetDeviceInformationCommand;
import com.mirevio.multi.device.GetRelayCountCommand;
import com.mirevio.multi.device.ResponseListener;
import com.mirevio.multi.device.SetCo2ZeroCommand;
import com.mirevio.multi.device.SetDatetimeCommand;
import com.mirevio.multi.device.SetPasswordCommand;
import com.mirevio.multi.device.SetSsidCommand;
import com.mirevio.multi.device.TxStatus;

public class DeviceActivity extends BaseSppActivity {
    public static final String TAG = DeviceActivity.class.getSimpleName();

    private ScrollView contentScroll;

    /**
     * Number of relay fragments to build; it stays 0 until the relay-count query answers, and the
     * response callback writes it before its UI runnable reads it.
     */
    private int relayCount;
    /**
     * Address and password are set from intent extras in onCreate and used only when the bound
     * service connects.
     */
    private String deviceAddress;
    private String devicePassword;
    /**
     * Spinner shown from onCreate until the relay fragments have been added.
     */
    private ProgressBar waitProgress;

    /**
     * Rename command, reused for every rename. Both the frame-status and result callbacks
     * disconnect, and onDisconnected then finishes the activity, so the screen closes after any
     * reply whatever its outcome.
     */
    private final SetSsidCommand nameCommand = new SetSsidCommand(new ResponseListener<Boolean>() {
        @Override
        public void onFrame(final TxStatus txStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disconnectService();
                }
            });
        }

        @Override
        public void onResult(final Boolean result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disconnectService();
                }
            });
        }
    });

    /**
     * Password command: a frame-status callback always shows the error snackbar, while a result
     * shows the error text when it is false and the saved text when it is true.
     */
    private final SetPasswordCommand passwordCommand = new SetPasswordCommand(new ResponseListener<Boolean>() {
        @Override
        public void onFrame(TxStatus txStatus) {
            showResultSnackbar(true);
        }

        @Override
        public void onResult(Boolean result) {
            showResultSnackbar(!result);
        }
    });

    /**
     * SetCo2ZeroCommand follows the same snackbar rule as the password command.
     */
    private final SetCo2ZeroCommand co2Command = new SetCo2ZeroCommand(new ResponseListener<Boolean>() {
        @Override
        public void onFrame(TxStatus txStatus) {
            showResultSnackbar(true);
        }

        @Override
        public void onResult(Boolean result) {
            showResultSnackbar(!result);
        }
    });

    /**
     * Relay-count query gates the main view: a frame-status callback logs and disconnects, which
     * closes the activity, while a result builds the relay list.
     */
    private final GetRelayCountCommand relayCountQuery = new GetRelayCountCommand(new ResponseListener<Integer>() {
        @Override
        public void onFrame(final TxStatus txStatus) {
            Log.e(TAG, "Error receiving relay count: " + txStatus);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disconnectService();
                }
            });
        }

        @Override
        public void onResult(final Integer count) {
            // Example: a count of 4 adds fragments tagged Relay0 to Relay3, in that order, and
            // only then shows the list.
            relayCount = count;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitProgress.setVisibility(View.GONE);
                    for(int i = 0; i < relayCount; i++){
                        addRelayFragment(i);
                    }
                    contentScroll.setVisibility(View.VISIBLE);
                }
            });
        }
    });

    /**
     * Raw listener: the outcome of the date command is only logged on frame status and ignored on
     * result.
     */
    private final SetDatetimeCommand dateSetCommand = new SetDatetimeCommand(new ResponseListener() {
        @Override
        public void onFrame(TxStatus txStatus) {
            Log.d(TAG,"Error setting date: "+txStatus);
        }

        @Override
        public void onResult(Object result) {

        }
    });

    /**
     * Device-information query only replaces the waiting title with the device name; a
     * frame-status failure leaves the waiting text in place.
     */
    private final GetDeviceInformationCommand deviceInfoQuery = new GetDeviceInformationCommand(new ResponseListener<DeviceInformation>() {
        @Override
        public void onFrame(TxStatus txStatus) {
            Log.d(TAG, "Error getting device information: "+txStatus);
        }

        @Override
        public void onResult(final DeviceInformation deviceInformation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSupportActionBar().setTitle(deviceInformation.getName());
                }
            });
        }
    });

    /**
     * Adds one RelayItemFragment into the relay list container, passing its index as the RelayId
     * argument and tagging it Relay plus the index; each call commits its own transaction.
     */
    private void addRelayFragment(int index) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("RelayId", index);

        Fragment fragment = new RelayItemFragment();
        fragment.setArguments(bundle);
        ft.add(R.id.relay_list_container, fragment, "Relay"+index);
        ft.commit();
    }

    /**
     * Shows a long snackbar on the root layout, with the error string when error is true and the
     * saved string otherwise.
     */
    private void showResultSnackbar(boolean error) {
        Snackbar
            .make(findViewById(R.id.root_layout), getString(error ? R.string.error : R.string.saved), Snackbar.LENGTH_LONG)
            .show();
    }

    /**
     * Called by the base class once the service is bound; onCreate reads the address and password
     * before calling bindSppService, so they are set by this point.
     */
    @Override
    protected void onServiceBound(){
        getService().connect(deviceAddress, devicePassword);
    }

    /**
     * Queues the three startup commands on the UI thread in this order: relay count, date, device
     * information.
     */
    @Override
    public void onConnected(){
        super.onConnected();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCommand(relayCountQuery);
                sendCommand(dateSetCommand);
                sendCommand(deviceInfoQuery);
            }
        });
    }

    /**
     * Any disconnect, including the ones requested by the rename and relay-count callbacks,
     * finishes the activity.
     */
    @Override
    public void onDisconnected(){
        super.onDisconnected();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // 36 is the request code given to startActivityForResult for the upgrade screen; if that
        // screen returns RESULT_CANCELED this activity closes too, and any other result keeps it
        // open.
        switch (requestCode){
            case 36:
                if (resultCode == RESULT_CANCELED){
                    finish();
                }
                break;

            default:break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        // The content scroll stays hidden until the relay count arrives.
        contentScroll = (ScrollView) findViewById(R.id.scroll_content);
        contentScroll.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.device_toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_white_24dp));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.waiting);

        relayCount = 0;

        // A missing extra gives null here, and that value is passed on to connect unchanged.
        deviceAddress = getIntent().getStringExtra("com.example.bluetooth.le.EXTRAS_DEVICE_ADDRESS");
        devicePassword = getIntent().getStringExtra("com.example.bluetooth.le.EXTRAS_DEVICE_PASSWORD");

        waitProgress = (ProgressBar) findViewById(R.id.wait_device);
        waitProgress.setVisibility(View.VISIBLE);

        // Binding comes last so the fields read by onServiceBound are already set.
        bindSppService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ret stays false for unhandled items so the framework can go on processing them.
        boolean ret = false;

        // The entered name is stored in the reused rename command before sending; because its
        // replies disconnect, the activity closes afterward.
        if (item.getItemId() == R.id.action_name){
            InputDialog.show(this, findViewById(R.id.main_content), R.style.AccentDialogTheme, getString(R.string.insert_name), "", getString(R.string.name),
                new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        nameCommand.setSsid(text);
                        sendCommand(nameCommand);
                    }
                }
            , 14);
            ret = true;
        } else if (item.getItemId() == R.id.action_password){
            InputDialog.show(this, findViewById(R.id.main_content), R.style.AccentDialogTheme, getString(R.string.insert_password), "", getString(R.string.password),
                new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        passwordCommand.setPassword(text);
                        sendCommand(passwordCommand);
                    }
                }
            , 14);
            ret = true;
        } else if (item.getItemId() == R.id.action_co2){
            // Zeroing CO2 needs confirmation; only the positive button sends the command.
            AlertDialog co2Dialog = new AlertDialog.Builder(this, R.style.AccentDialogTheme)
                    .create();

            co2Dialog.setTitle(getString(R.string.co2));
            co2Dialog.setMessage(getString(R.string.set_co2_question));
            co2Dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand(co2Command);
                }
            });
            co2Dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            co2Dialog.show();
            ret = true;
        } else if (item.getItemId() == android.R.id.home){
            finish();
            ret = true;
        } else if (item.getItemId() == R.id.action_update_firmware){
            // Upgrade screen started with request code 36, which onActivityResult matches.
            Intent i = new Intent(this, UpgradeActivity.class);
            startActivityForResult(i, 36);
            ret = true;
        }

        return ret;
    }
}
