/*
 * Shows a two-row settings list, a connection port (TCP/IP or USB) and a device, and returns the
 * result as a settings XML string. onCreate loads the XML into settings, either from the launching
 * Intent or from saved state, and createOptionsAdapter builds the rows from it. Tapping the device
 * row opens TCPSettingsActivity or USBSearchActivity for the chosen port, and onActivityResult
 * writes the pick back into that row. getResultData copies the rows back into settings and
 * serialises them, both when state is saved and when Back returns RESULT_OK. devicePort records
 * which port the device address was picked for, so the address is later parsed in the matching
 * format.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SberbankSettingsActivity extends ListActivity {

    /**
     * Key used three ways: for the XML in the launching Intent, for saved instance state and for
     * the result Intent. SettingsActivity also passes the literal "EXTRA_SETTINGS", which has the
     * same value.
     */
    public static final String EXTRA_SETTINGS = "EXTRA_SETTINGS";

    private OptionItemSpinner spinnerPort;
    /**
     * Kept as a field so onActivityResult can redraw the list after a device is picked.
     */
    private OptionItemArrayAdapter optionsAdapter;
    private List<OptionItem> options = null;
    /**
     * Starts empty; it holds the loaded values and is overwritten in place by each getResultData
     * call.
     */
    private DeviceSettings settings = new DeviceSettings();

    /**
     * Position of the tapped device row, so that onActivityResult updates the same
     * OptionItemDevice.
     */
    private int selectDeviceIndex = 0;
    // порт, для которого выбрано устройство: его адрес сохраняется по этому порту
    private String devicePort;

    private static final int REQUEST_DEVICE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));
        setContentView(res.get(this, "paycard_sberbank_settings_layout", "layout"));
        // A fresh start reads the Intent extras, while a recreated activity reads the XML that
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                settings.fromXML(bundle.getString(EXTRA_SETTINGS));
            }
        } else {
            settings.fromXML(savedInstanceState.getString(EXTRA_SETTINGS));
        }

        // The list has to exist before the adapter is built, because the adapter is given this
        // list.
        createOptionsAdapter();
        optionsAdapter = new OptionItemArrayAdapter(this, options);
        setListAdapter(optionsAdapter);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Calling getResultData here also writes the current row values into settings.
        outState.putString(EXTRA_SETTINGS, getResultData());
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        String s = getResultData();
        intent.putExtra(EXTRA_SETTINGS, s);
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // gets no data.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


    private void createOptionsAdapter() {
        options = new ArrayList<OptionItem>();

        // Labels and stored values are parallel arrays. The spinner shows "TCP/IP" but stores
        // "TCPIP", and that stored value is what the rest of this class compares against.
        String arrayPorts[] = new String[]{"TCP/IP", "USB"};
        String arrayPortValues[] = new String[]{"TCPIP", "USB"};
        spinnerPort = new OptionItemSpinner("Port", "Порт", "Способ связи");
        spinnerPort.setValues(arrayPorts, arrayPortValues);
        spinnerPort.setPrompt("Выберите порт");
        spinnerPort.setValueAsString(settings.get("Port"));
        options.add(spinnerPort);

        OptionItemDevice opDevice = new OptionItemDevice("MACAddress", "Устройство", "");
        String port = settings.get("Port");
        devicePort = port;
        if (port != null) {
            if (port.equals("TCPIP") && settings.get("IPAddress") != null) {
                opDevice.setDeviceAddr(settings.get("IPAddress") + ":" + settings.get("IPPort"));
                opDevice.setDeviceName(settings.get("DeviceName"));
            } else if (port.equals("USB")) {
                // Vid and Pid are stored as decimal strings but shown as four hex digits. For
                // example, Vid "1155" and Pid "22336" display as "0483:5740".
                int vid = 0;
                int pid = 0;
                try {
                    vid = Integer.parseInt(settings.get("Vid"));
                    pid = Integer.parseInt(settings.get("Pid"));
                    opDevice.setDeviceAddr(String.format("%04X:%04X", vid, pid));
                    opDevice.setDeviceName(settings.get("DeviceName"));
                } catch (NumberFormatException e) {
                    opDevice.setDeviceAddr("");
                }
            }
        } else {
            // Only a missing port gets the "Не выбрано" name. A known port with no saved address
            // keeps the item's defaults.
            opDevice.setDeviceAddr("");
            opDevice.setDeviceName("Не выбрано");
        }
        options.add(opDevice);
    }

    /**
     * Returns null before createOptionsAdapter has run. Otherwise it writes each row into
     * settings: a spinner row is stored under its name ("Port"), and the device row is split into
     * address fields. It then returns settings.toXML().
     */
    private String getResultData() {
        if (options == null) {
            return null;
        }
        for (int i = 0; i < options.size(); i++) {
            OptionItem opt = options.get(i);
            if (opt.type != OptionItem.itemType.itDevice) {
                settings.add(opt.getName(), opt.getValueAsString());
            } else {
                OptionItemDevice deviceOpt = (OptionItemDevice) opt;
                // The format is chosen by devicePort, not by the spinner's current value. Any
                // value other than "TCPIP", including null, is read as a hex VID:PID pair.
                if ("TCPIP".equals(devicePort)) {
                    String addr = deviceOpt.getDeviceAddr();
                    String parts[] = addr.split(":");
                    if (parts.length == 2) {
                        settings.add("IPAddress", parts[0]);
                        settings.add("IPPort", parts[1]);
                    }
                } else {
                    String addr = deviceOpt.getDeviceAddr();
                    String parts[] = addr.split(":");
                    if (parts.length == 2) {
                        try {
                            // The hex text goes back to decimal: "0483" is stored as "1155".
                            // Unparsable parts are skipped, which keeps the previous Vid and Pid.
                            settings.add("Vid", String.valueOf(Integer.parseInt(parts[0], 16)));
                            settings.add("Pid", String.valueOf(Integer.parseInt(parts[1], 16)));
                        } catch (Exception e) {
                            // неверный формат VID:PID не будем сохранять
                        }
                    }
                }
                // DeviceName is written even when the address parts were not stored.
                settings.add("DeviceName", deviceOpt.getDeviceName());
            }
        }
        return settings.toXML();
    }



    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        if (l == getListView()) {
            OptionItem item = options.get(position);
            switch (item.type) {
                case itDevice:
                    // The position is remembered before the child activity starts, because the
                    // result arrives in a separate callback.
                    selectDeviceIndex = position;
                    String currentPort = spinnerPort.getValueAsString();
                    Intent intent;
                    switch (currentPort) {
                        case "TCPIP":
                            intent = new Intent(this, TCPSettingsActivity.class);
                            // The form is prefilled from settings, which reflect the loaded XML or
                            // the last getResultData call, not an address picked but not yet
                            // saved.
                            intent.putExtra(TCPSettingsActivity.EXTRA_DEVICE_ADDRESS, settings.get("IPAddress"));
                            intent.putExtra(TCPSettingsActivity.EXTRA_DEVICE_PORT, settings.get("IPPort"));
                            break;
                        case "USB":
                            intent = new Intent(this, USBSearchActivity.class);
                            break;
                        // Any other port value opens nothing.
                        default:
                            return;
                    }
                    startActivityForResult(intent, REQUEST_DEVICE);
                    break;
                default:
                    break;

            }
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DEVICE) {
            if (resultCode == RESULT_OK) {
                OptionItemDevice option = (OptionItemDevice) options.get(selectDeviceIndex);
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // devicePort now follows the port whose screen produced this address, so
                    // getResultData parses the address correctly.
                    devicePort = spinnerPort.getValueAsString();
                    if (spinnerPort.getValueAsString().equals("USB")) {
                        // USBSearchActivity returns VID and PID as four-digit hex strings, so the
                        // address takes the same "VVVV:PPPP" form that createOptionsAdapter
                        // builds.
                        option.setDeviceAddr(extras.getString(USBSearchActivity.EXTRA_DEVICE_VID) + ":" + extras.getString(USBSearchActivity.EXTRA_DEVICE_PID));
                        option.setDeviceName(extras.getString(USBSearchActivity.EXTRA_DEVICE_NAME));
                    } else  if (spinnerPort.getValueAsString().equals("TCPIP")) {
                        option.setDeviceAddr(extras.getString(TCPSettingsActivity.EXTRA_DEVICE_ADDRESS) + ":" + extras.getString(TCPSettingsActivity.EXTRA_DEVICE_PORT));
                        // A TCP pick has no device name, so any earlier USB name is cleared.
                        option.setDeviceName("");
                    }
                }
                // Redraws the rows, because the option object was changed in place.
                optionsAdapter.notifyDataSetChanged();
            }
        }
    }

}
