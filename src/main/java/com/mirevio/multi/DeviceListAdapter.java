/*
 * Backs a list view with DeviceEntry objects, showing one row per entry with the entry's name.
 * addDevice appends an entry only when the list does not already contain an equal one, and clear
 * empties the list and refreshes the view. getView reuses a recycled row when one is passed in and
 * otherwise inflates a new row, getting the inflater from the activity on first use.
 */
package com.mirevio.multi;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private List<DeviceEntry> devices;
    private LayoutInflater inflater;
    private Activity activity;

    public DeviceListAdapter(final Activity activity) {
        super();
        this.devices = new ArrayList<>();
        this.activity = activity;
    }

    public DeviceEntry getDevice(final int position) {
        return this.devices.get(position);
    }

    public void clear() {
        this.devices.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns true only when the entry was new and was appended. An entry equal to one already
     * held leaves the list unchanged and returns false.
     */
    public boolean addDevice(final DeviceEntry device) {
        boolean ret = false;

        if (!this.devices.contains(device)) {
            this.devices.add(device);
            ret = true;
        }
        return ret;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row id is the position itself, so an id follows the slot and not the entry once the
        // list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (this.inflater == null) {
            this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        final View		result;
        DeviceEntry		device;
        TextView		label;

        if (convertView == null) {
            result = this.inflater.inflate(R.layout.spp_device_item, null);
        } else {
            result = convertView;
        }
        device = this.devices.get(position);
        label = (TextView) result.findViewById(R.id.spp_item_name);
        label.setText(device.getName());
        return result;
    }

}
