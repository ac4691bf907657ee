/*
 * Edits an address and a port number, prefilled from the launching Intent's extras, and returns
 * both as strings with RESULT_OK when the OK button is tapped.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

public class TCPSettingsActivity extends Activity implements View.OnClickListener {

    /**
     * These keys carry the values both into this screen and back to the caller.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_ADDRESS";
    public static final String EXTRA_DEVICE_PORT = "EXTRA_PORT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));
        setContentView(res.get(this, "paycard_tcp_settings", "layout"));

        findViewById(res.get(this, "buttonOk", "id")).setOnClickListener(this);
        ((EditText) findViewById(res.get(this, "editPort", "id"))).setFilters(new InputFilter[]{new InputFilterMinMax(1, 65535)});

        // Without extras, both fields start with the layout's defaults.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            ((EditText) findViewById(res.get(this, "editAddress", "id"))).setText(extras.getString(EXTRA_DEVICE_ADDRESS));
            ((EditText) findViewById(res.get(this, "editPort", "id"))).setText(extras.getString(EXTRA_DEVICE_PORT));
        }
    }

  
    public void onClick(View view) {

        // The handler is registered only on the OK button, but the id is still checked before the
        // result is built.
        if(view.getId() == res.get(this, "buttonOk", "id")) {
            Intent result = new Intent();
            result.putExtra(EXTRA_DEVICE_ADDRESS, ((EditText) findViewById(res.get(this, "editAddress", "id"))).getText().toString());
            // The port is returned as text, and callers join it to the address with ":".
            result.putExtra(EXTRA_DEVICE_PORT, ((EditText) findViewById(res.get(this, "editPort", "id"))).getText().toString());
            setResult(Activity.RESULT_OK, result);
            finish();
        }

    }

}
