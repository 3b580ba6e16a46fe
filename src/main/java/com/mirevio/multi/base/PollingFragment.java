package com.mirevio.multi.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;

import com.mirevio.multi.device.CommandPacket;

/**
 * A part of a BaseSppActivity that talks to the device while it is resumed: onConnected once the
 * device is connected, then onPoll about once a second.
 */
public abstract class PollingFragment extends Fragment {

    private static final long POLL_INTERVAL = 1000;

    private final Handler handler = new Handler();
    private boolean connectedSeen;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (((BaseSppActivity) getActivity()).isDeviceConnected()) {
                if (!connectedSeen) {
                    connectedSeen = true;
                    onConnected();
                }
                onPoll();
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        connectedSeen = false;
        handler.post(pollRunnable);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(pollRunnable);
        super.onPause();
    }

    /** Does nothing once this fragment has left its activity: the link may still answer then. */
    protected void sendCommand(CommandPacket packet) {
        if (getActivity() != null) {
            ((BaseSppActivity) getActivity()).sendCommand(packet);
        }
    }

    /**
     * Runs action on the UI thread while this fragment is in its activity. A reply that arrives
     * after the screen has closed, before the link is down, is dropped.
     */
    protected void runOnUiThread(final Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        action.run();
                    }
                }
            });
        }
    }

    protected void onPoll() {
    }

    public void onConnected() {
    }
}
