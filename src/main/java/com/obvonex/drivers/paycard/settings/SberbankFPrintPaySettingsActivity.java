/*
 * Edits the Sberbank payment settings: a single spinner choosing how the terminal reaches
 * processing, using the same EXTRA_SETTINGS round trip as the other settings screen. onCreate
 * loads the serialized DeviceSettings from the intent or the saved state and builds the rows.
 * getResultData copies every row's value back under its name and serializes the result for the
 * saved state and for the result set on Back.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obvonex.drivers.paycard.IPaycard;

import java.util.ArrayList;
import java.util.List;

public class SberbankFPrintPaySettingsActivity extends ListActivity {
	    
	public final static String EXTRA_SETTINGS = "EXTRA_SETTINGS";
	
    private List<OptionItem> options = null;
    private DeviceSettings settings = new DeviceSettings();
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));
    	setContentView(res.get(this, "paycard_sberbank_fprintpay_settings_layout", "layout"));
		    	
    	if (savedInstanceState == null) {
    		Bundle extras = getIntent().getExtras();    		
    		if (extras != null) {
    			settings.fromXML(extras.getString(EXTRA_SETTINGS));
    		}
    	} else {
    		settings.fromXML(savedInstanceState.getString(EXTRA_SETTINGS));
    	}
		
		createOptionsAdapter();
		OptionItemArrayAdapter optionsAdapter = new OptionItemArrayAdapter(this, options);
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

	    // Set before super.onBackPressed finishes the activity, so the caller receives it.
	    setResult(RESULT_OK, intent);
	    
	    super.onBackPressed();
	}	

    private void createOptionsAdapter()
    {
    	options = new ArrayList<OptionItem>();
    	
		final String[] arrayModes = {"Средствами мобильного устройства", "Модем ККМ"};
		// Labels and values pair by index, so index 0 stores the TCP/IP mode constant and index 1
		// the ECR modem constant, each as a decimal string.
		final String[] arrayModesValues = { String.valueOf(IPaycard.MODEM_MODE_TCPIP), String.valueOf(IPaycard.MODEM_MODE_ECR) };

		OptionItemSpinner opSpinner = new OptionItemSpinner("ModemMode", "Способ связи с процессингом", "");
		opSpinner.setValues(arrayModes, arrayModesValues);
		opSpinner.setPrompt("Выберите протокол АС");
		// A missing or unknown ModemMode matches no value and leaves the first entry selected.
		opSpinner.setValueAsString(settings.get("ModemMode"));    
	    options.add(opSpinner);
    }
    
    private String getResultData()
    {
    	// Null only before onCreate has built the rows.
    	if (options == null) return null;    	

		for (int i = 0; i < options.size(); i++) {
    		OptionItem opt = options.get(i);
			settings.add(opt.getName(), opt.getValueAsString());
		}
 
		return settings.toXML();
    }

    protected void onListItemClick(ListView l, View v, int position, long id) 
    {    	
    	if (l == getListView()) {
    		
    		// There is only a default branch, so tapping a row does nothing here; the spinner
    		// takes its own input.
    		switch (options.get(position).type) {
    		
    		default:
    			break;
    			
    		}
    	}
    }

}
