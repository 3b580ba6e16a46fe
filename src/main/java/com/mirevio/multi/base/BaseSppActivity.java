package com.mirevio.multi.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.mirevio.multi.device.CommandPacket;

/**
 * A screen that works through the SPP link: it binds SppService, sends commands through it, and
 * hears when the device connects or disconnects.
 */
public abstract class BaseSppActivity extends AppCompatActivity {

    /** While true, closing this screen also drops the link. */
    protected boolean stopOnDestroy = true;

    private SppService service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((SppService.LocalBinder) binder).getService();
            service.addScreen(BaseSppActivity.this);
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    protected void bindSppService() {
        bound = bindService(new Intent(this, SppService.class), connection, BIND_AUTO_CREATE);
    }

    protected SppService getService() {
        return service;
    }

    protected void sendCommand(CommandPacket packet) {
        if (service != null) {
            service.sendCommand(packet);
        }
    }

    protected void disconnectService() {
        if (service != null) {
            service.disconnect();
        }
    }

    protected boolean isDeviceConnected() {
        return service != null && service.isConnected();
    }

    /** Runs once the service is bound. */
    protected void onServiceBound() {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            service.removeScreen(this);
            if (stopOnDestroy) {
                service.disconnect();
            }
        }
        if (bound) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
