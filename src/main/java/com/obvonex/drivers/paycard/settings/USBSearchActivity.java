/*
 * Lists the attached USB devices and returns the one the user taps. onCreate sets up a
 * single-section list and starts a background thread. startDiscovery reads the USB device list
 * there and hands the rows to the UI thread. Each row reads "USB" and then "VVVV:PPPP" in hex, and
 * a tap splits that text into name, VID and PID extras before finishing with RESULT_OK.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class USBSearchActivity extends Activity {

    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    public static final String EXTRA_DEVICE_NAME = "EXTRA_NAME";
    public static final String EXTRA_DEVICE_VID = "EXTRA_VID";
    public static final String EXTRA_DEVICE_PID = "EXTRA_PID";
    private SeparatedListAdapter mDataAdapter;

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // A row reads like "USB\n0483:5740". The first line becomes the name, and the second
            // is split at ":" into "0483" and "5740". The cast relies on each row view being a
            // TextView.
            String info = ((TextView) v).getText().toString();
            String[] lines = info.split("\n");

            closeActivity(lines[0], lines[1].split(":")[0], lines[1].split(":")[1]);
        }
    };

    /**
     * The VID and PID are returned as four-digit hex strings, not as numbers.
     */
    private void closeActivity(String deviceName, String vid, String pid) {
        Intent result = new Intent();
        result.putExtra(EXTRA_DEVICE_NAME, deviceName);
        result.putExtra(EXTRA_DEVICE_VID, vid);
        result.putExtra(EXTRA_DEVICE_PID, pid);
        setResult(Activity.RESULT_OK, result);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));
        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // setContentView comes after the window feature request, because Android accepts feature
        // requests only before the content is set.
        setContentView(res.get(this, "paycard_device_list", "layout"));

        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, res.get(this, "paycard_device_name", "layout"));
        mDataAdapter = new SeparatedListAdapter(this);
        // All devices go under one section header.
        mDataAdapter.addSection("Доступные устройства", mNewDevicesArrayAdapter);

        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = findViewById(res.get(this, "listDevices", "id"));
        newDevicesListView.setAdapter(mDataAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);
        // The spinner and title show that a search is in progress until startDiscovery's UI-thread
        // task resets them.
        setProgressBarIndeterminateVisibility(true);
        setTitle("Поиск устройств...");


        // Запускаем поиск
        new Thread(new Runnable() {

            public void run() {
                // The device list is fetched off the main thread.
                startDiscovery();
            }

        }).start();

    }


    private void startDiscovery() {
        UsbManager usb_manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // getDeviceList returns a map of the attached devices. An empty map adds no rows, and the
        // title still changes to the selection prompt.
        HashMap<String, UsbDevice> usb_device_list = usb_manager.getDeviceList();

        // Declared final so that the UI-thread Runnable can capture it.
        final Set<Map.Entry<String, UsbDevice>> entries = usb_device_list.entrySet();

        // список на экране меняется только в главном потоке
        runOnUiThread(new Runnable() {
            public void run() {
                for (Map.Entry<String, UsbDevice> entry : entries) {
                    // The IDs are zero-padded upper-case hex: vendor 0x483 and product 0x5740 give
                    // "USB\n0483:5740", the form that onItemClick splits.
                    mNewDevicesArrayAdapter.add(String.format("%s\n%04X:%04X", "USB", entry.getValue().getVendorId(), entry.getValue().getProductId()));
                }
                setProgressBarIndeterminateVisibility(false);
                setTitle("Выбор устройства");
            }
        });
    }

}
