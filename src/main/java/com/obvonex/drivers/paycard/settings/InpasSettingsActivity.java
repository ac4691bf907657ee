/*
 * Lets the user edit a payment terminal's settings (a numeric terminal ID and a USB device) as a
 * list, and exchanges them with the caller as one serialized string under EXTRA_SETTINGS. onCreate
 * loads that string into a DeviceSettings, taking it from the launching intent or, after
 * recreation, from the saved state, and then builds the option rows from it. getResultData writes
 * the rows back into the same DeviceSettings and serializes it, both for the saved state and for
 * the result returned on Back. Tapping the device row starts USBSearchActivity, and its result
 * updates that row in place.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class InpasSettingsActivity extends ListActivity {
	
	public final static String EXTRA_SETTINGS = "EXTRA_SETTINGS";
    private OptionItemArrayAdapter optionsAdapter;
    private List<OptionItem> options = null;
    private DeviceSettings settings = new DeviceSettings(); 
    private final static int REQUEST_DEVICE = 1;
    
    /**
     * Position of the device row that was tapped, so onActivityResult knows which option to
     * update; the cast there expects this row to be an OptionItemDevice.
     */
    private int selectDeviceIndex = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));

    	setContentView(res.get(this, "paycard_inpas_settings_layout", "layout"));
    	
    	if (savedInstanceState == null) {
    		Bundle extras = getIntent().getExtras();
    		if (extras != null) {
    			settings.fromXML(extras.getString(EXTRA_SETTINGS));
    		}
    	} else {
    		settings.fromXML(savedInstanceState.getString(EXTRA_SETTINGS));
    	}
		
		createOptionsAdapter();
		optionsAdapter = new OptionItemArrayAdapter(this, options);		
    	setListAdapter(optionsAdapter);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_SETTINGS, getResultData());
	}
	
	@Override
	public void onBackPressed() {
	    Intent intent = new Intent();
	    String settings = getResultData();
	    intent.putExtra(EXTRA_SETTINGS, settings);
	    // The result must be set before super.onBackPressed finishes the activity, otherwise the
	    // caller would not receive it.
	    setResult(RESULT_OK, intent);	    
	    super.onBackPressed();
	}	

    private void createOptionsAdapter()
    {
    	options = new ArrayList<OptionItem>();
    	
    	OptionItemNumericEdit opNumeric = new OptionItemNumericEdit("TerminalID", "Идентификатор терминала", "");
    	opNumeric.setValueAsString(settings.get("TerminalID"));
    	options.add(opNumeric);
    	
    	OptionItemDevice opDevice = new OptionItemDevice("MACAddress", "Устройство", "");
    	
    	// A stored USB vid/pid pair is shown as four-digit uppercase hex, so Vid 255 and Pid 16
    	// become "00FF:0010", and getResultData parses that text back as hex; a port other than
    	// "USB" leaves the row with its empty defaults.
    	String port = settings.get("Port");
    	if (port != null) {
    		if (port.equals("USB")) {
	    		try {
	    			// Integer.parseInt also throws NumberFormatException for a missing (null)
	    			// value, so an incomplete pair falls into the catch and clears only the
	    			// address.
	    			int vid = Integer.parseInt(settings.get("Vid"));
	    			int pid = Integer.parseInt(settings.get("Pid"));    			
					opDevice.setDeviceAddr(String.format("%04X:%04X", vid, pid));
					opDevice.setDeviceName(settings.get("DeviceName"));
	    		} catch (NumberFormatException ex) {
	    			opDevice.setDeviceAddr("");
	    		}    			
    		}
    	} else {
    		opDevice.setDeviceAddr("");
    		opDevice.setDeviceName("Не выбрано");
    	}
    	
    	options.add(opDevice);
    }
    
    private String getResultData()
    {
    	// Null until onCreate has built the rows, so there is nothing to serialize yet.
    	if (options == null) return null;    	

		for (int i = 0; i < options.size(); i++) {
    		OptionItem opt = options.get(i);
    		if (opt.type != OptionItem.itemType.itDevice) {
				settings.add(opt.getName(), opt.getValueAsString());
			} else {
				OptionItemDevice deviceOpt = (OptionItemDevice) opt;
				String addr = deviceOpt.getDeviceAddr();
				// An empty or malformed address does not split into exactly two parts (an empty
				// string gives one part), so Vid and Pid keep their previous values; "00FF:0010"
				// stores Vid "255" and Pid "16".
				String[] parts = addr.split(":");
				if (parts.length == 2) {
					try {
						settings.add("Vid", String.valueOf(Integer.parseInt(parts[0], 16)));
						settings.add("Pid", String.valueOf(Integer.parseInt(parts[1], 16)));
					} catch (Exception e) {
						// Игнорируем
					}
				}
				settings.add("DeviceName", deviceOpt.getDeviceName());
			}
		}
 
		return settings.toXML();
    }
	
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	if (l == getListView()) {
    		
    		switch (options.get(position).type) {
    		
    		case itDevice:
    			selectDeviceIndex = position;
    			Intent intent = new Intent(this, USBSearchActivity.class);    		
    			startActivityForResult(intent, REQUEST_DEVICE);
    			break;
    			
    		}
    	}
    }
    
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_DEVICE) {
			if (resultCode == RESULT_OK) {
				OptionItemDevice option = (OptionItemDevice) options.get(selectDeviceIndex);
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The extras are joined as "vid:pid" and later parsed as hex by getResultData;
					// if they are not hex text, the parse there fails silently and the old Vid and
					// Pid stay.
					option.setDeviceAddr(extras.getString("EXTRA_VID")+":"+extras.getString("EXTRA_PID"));
					option.setDeviceName(extras.getString("EXTRA_NAME"));
				}
				// Redraws the list so the row shows the new device name.
				optionsAdapter.notifyDataSetChanged();				
			}			
		}
	}	

}
