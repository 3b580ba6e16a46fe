package com.mirevio.multi;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.mirevio.multi.base.BaseSppActivity;
import com.mirevio.multi.device.ResponseListener;
import com.mirevio.multi.device.StartBootloaderCommand;
import com.mirevio.multi.device.StopBootloaderCommand;
import com.mirevio.multi.device.TxStatus;

/**
 * Firmware upgrade screen: starts and stops the device's bootloader. A dropped link returns
 * RESULT_CANCELED, which closes the device screen too.
 */
public class UpgradeActivity extends BaseSppActivity {

    private EditText indexView;

    private final ResponseListener<Boolean> bootloaderListener = new ResponseListener<Boolean>() {
        @Override
        public void onFrame(TxStatus txStatus) {
            showResultSnackbar(true);
        }

        @Override
        public void onResult(Boolean result) {
            showResultSnackbar(!result);
        }
    };

    private final StopBootloaderCommand stopCommand = new StopBootloaderCommand(bootloaderListener);

    private void showResultSnackbar(boolean error) {
        Snackbar.make(findViewById(R.id.upgrade_root), getString(error ? R.string.error : R.string.saved), Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        setSupportActionBar((Toolbar) findViewById(R.id.upgrade_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.update_firmware);

        indexView = (EditText) findViewById(R.id.bootloader_index);
        findViewById(R.id.start_bootloader_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String index = indexView.getText().toString();
                sendCommand(new StartBootloaderCommand(index.isEmpty() ? 0 : Integer.parseInt(index), bootloaderListener));
            }
        });
        findViewById(R.id.stop_bootloader_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(stopCommand);
            }
        });

        stopOnDestroy = false;
        bindSppService();
    }

    @Override
    public void onDisconnected() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
