/*
 * Lets the user pick a payment protocol and open a protocol-specific extra settings screen, then
 * returns all values as settings XML. The XML comes in and goes out under DEVICE_SETTINGS, and the
 * same key is used for saved instance state. The extra settings screen gets the current settings
 * XML, and whatever it returns is merged straight into settings by onActivityResult. getResultData
 * writes the rows into settings and adds a per-protocol private directory path under "PathAC"
 * before serialising. It runs on both state saving and Back.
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

public class SettingsActivity extends ListActivity {

    /**
     * Key for the XML in the launching Intent, the result Intent and saved instance state.
     */
    public static final String DEVICE_SETTINGS = "PAYCARD_DEVICE_SETTINGS";
    /**
     * Doubles as the name of the extra settings row, which getResultData uses to recognise that
     * row.
     */
    private static final String SETTINGS_EXTRA = "SETTINGS_EXTRA";

    private OptionItemSpinner spinnerProtocol;
    private List<OptionItem> options = null;
    private DeviceSettings settings = new DeviceSettings();


    /**
     * Request code shared by every extra settings screen this activity opens.
     */
    private static final int REQUEST_SETTINGS_EXTRA = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));
        setContentView(res.get(this, "paycard_settings_layout", "layout"));
        // A fresh start loads from the Intent, and recreation loads from saved state. Both use
        // DEVICE_SETTINGS.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                settings.fromXML(bundle.getString(DEVICE_SETTINGS));
            }
        } else {
            settings.fromXML(savedInstanceState.getString(DEVICE_SETTINGS));
        }

        createOptionsAdapter();
        // Held only locally, because nothing in this class refreshes the list later.
        OptionItemArrayAdapter optionsAdapter = new OptionItemArrayAdapter(this, options);
        setListAdapter(optionsAdapter);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getResultData also updates settings and may add PathAC to it.
        outState.putString(DEVICE_SETTINGS, getResultData());
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        String s = getResultData();
        intent.putExtra(DEVICE_SETTINGS, s);
        // setResult comes before super.onBackPressed so that the result is delivered when the
        // activity finishes.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


    private void createOptionsAdapter() {
        options = new ArrayList<OptionItem>();

        // Display names map to protocol numbers stored as strings. For example, the INPAS
        // FPrintPay entry stores String.valueOf(IPaycard.PAYSYSTEM_INPAS_FPRINTPAY).
        String arrayModels[] = new String[]{"Inpas (FPrintPay)", "Арком Arcus2 (FPrintPay)"};
        String[] arrayModelsNum = new String[]{String.valueOf(IPaycard.PAYSYSTEM_INPAS_FPRINTPAY), String.valueOf(IPaycard.PAYSYSTEM_ARCOM_ARCUS2_FPRINTPAY)};
        spinnerProtocol = new OptionItemSpinner("Protocol", "Протокол АС", "");
        spinnerProtocol.setValues(arrayModels, arrayModelsNum);
        spinnerProtocol.setPrompt("Выберите протокол АС");
        // The spinner is preset from the loaded "Protocol" value.
        spinnerProtocol.setValueAsString(settings.get("Protocol"));
        options.add(spinnerProtocol);

        // The row carries SETTINGS_EXTRA as its name, and only onListItemClick's itExtra branch
        // reacts to it.
        OptionItemExtraSettings extraSettings = new OptionItemExtraSettings(SETTINGS_EXTRA, "Расширенные настройки", "");
        options.add(extraSettings);

    }

    /**
     * Returns null before the rows exist. Each row is folded into settings, PathAC is then chosen
     * from the stored protocol number, and the whole map is serialised as XML.
     */
    private String getResultData() {
        if (options == null) {
            return null;
        }
        for (int i = 0; i < options.size(); i++) {
            OptionItem opt = options.get(i);
            // The extra row's value is parsed with fromString, not fromXML. Its keys are copied
            // into settings, and they replace any existing values under the same keys.
            if (opt.getName().equals(SETTINGS_EXTRA)) {
                DeviceSettings extraSettings = new DeviceSettings();
                extraSettings.fromString(opt.getValueAsString());
                settings.getMap().putAll(extraSettings.getMap());
            } else {
                // Here the spinner row is stored under "Protocol".
                settings.add(opt.getName(), opt.getValueAsString());
            }
        }
        // This reads back the protocol that the spinner row has just written.
        int protocol = Integer.parseInt(settings.get("Protocol"));
        // Each protocol gets its own app-private directory from getDir, which Android creates if
        // it is missing. A protocol outside these cases leaves PathAC unchanged.
        switch (protocol) {
            case IPaycard.PAYSYSTEM_INPAS_FPRINTPAY:
                settings.add("PathAC", getDir("inpas-fprintpay", MODE_PRIVATE).getPath());
                break;
            case IPaycard.PAYSYSTEM_ARCOM_ARCUS2_FPRINTPAY:
                settings.add("PathAC", getDir("arcus2-fprintpay", MODE_PRIVATE).getPath());
                break;
            case IPaycard.PAYSYSTEM_SBERBANK_FPRINTPAY:
                settings.add("PathAC", getDir("sberbank-fprintpay", MODE_PRIVATE).getPath());
                break;
            case IPaycard.PAYSYSTEM_SBERBANK_ATOL:
                settings.add("PathAC", getDir("sberbank", MODE_PRIVATE).getPath());
                break;
            case IPaycard.PAYSYSTEM_INPAS_ATOL:
                settings.add("PathAC", getDir("inpas", MODE_PRIVATE).getPath());
                break;
            case IPaycard.PAYSYSTEM_ARCOM_ARCUS2_ATOL:
                settings.add("PathAC", getDir("arcus2", MODE_PRIVATE).getPath());
                break;
            case IPaycard.PAYSYSTEM_ICMP:
                settings.add("PathAC", getDir("icmp", MODE_PRIVATE).getPath());
                break;
        }

        return settings.toXML();
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        if (l == getListView()) {
            OptionItem item = options.get(position);
            switch (item.type) {
                // Only the extra settings row opens another screen, and tapping the protocol row
                // does nothing here.
                case itExtra:
                    String currentProtocol = spinnerProtocol.getValueAsString();
                    Intent intent;
                    // The protocol decides the screen. The ARCUS2 ATOL, SBERBANK ATOL and ICMP
                    // protocols open SberbankSettingsActivity, INPAS ATOL opens
                    // InpasSettingsActivity, and the three FPrintPay protocols open
                    // SberbankFPrintPaySettingsActivity. The literal "EXTRA_SETTINGS" equals
                    // SberbankSettingsActivity.EXTRA_SETTINGS.
                    if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_ARCOM_ARCUS2_ATOL))) {
                        intent = new Intent(this, SberbankSettingsActivity.class);
                        // Sends the whole current settings map, as loaded or as last updated by
                        // getResultData.
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_INPAS_ATOL))) {
                        intent = new Intent(this, InpasSettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_SBERBANK_ATOL))) {
                        intent = new Intent(this, SberbankSettingsActivity.class);
                        intent.putExtra(SberbankSettingsActivity.EXTRA_SETTINGS, settings.toXML());
                    } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_ICMP))) {
                        intent = new Intent(this, SberbankSettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_ARCOM_ARCUS2_FPRINTPAY))) {
                        intent = new Intent(this, SberbankFPrintPaySettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_INPAS_FPRINTPAY))) {
                        intent = new Intent(this, SberbankFPrintPaySettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_SBERBANK_FPRINTPAY))) {
                        intent = new Intent(this, SberbankFPrintPaySettingsActivity.class);
                        intent.putExtra("EXTRA_SETTINGS", settings.toXML());
                    } else {
                        // A protocol with no extra settings screen opens nothing.
                        return;
                    }
                    startActivityForResult(intent, REQUEST_SETTINGS_EXTRA);
                    break;
                default:
                    break;

            }
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS_EXTRA) {
            if (resultCode == RESULT_OK) {
                // The returned XML is parsed into a separate object first, so that only its keys
                // are copied over.
                DeviceSettings extraSettings = new DeviceSettings();
                Bundle extras = data.getExtras();
                // The branch is chosen by the spinner's current value. Every branch reads the same
                // key and merges the same way, and a protocol outside the list merges nothing.
                String currentProtocol = spinnerProtocol.getValueAsString();
                if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_ARCOM_ARCUS2_ATOL))) {
                    extraSettings.fromXML(extras.getString("EXTRA_SETTINGS"));
                    // putAll replaces any existing values with the child screen's values, key by
                    // key.
                    settings.getMap().putAll(extraSettings.getMap());
                } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_INPAS_ATOL))) {
                    extraSettings.fromXML(extras.getString("EXTRA_SETTINGS"));
                    settings.getMap().putAll(extraSettings.getMap());
                } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_SBERBANK_ATOL))) {
                    extraSettings.fromXML(extras.getString(SberbankSettingsActivity.EXTRA_SETTINGS));
                    settings.getMap().putAll(extraSettings.getMap());
                } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_ICMP))) {
                    extraSettings.fromXML(extras.getString("EXTRA_SETTINGS"));
                    settings.getMap().putAll(extraSettings.getMap());
                } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_ARCOM_ARCUS2_FPRINTPAY))) {
                    extraSettings.fromXML(extras.getString("EXTRA_SETTINGS"));
                    settings.getMap().putAll(extraSettings.getMap());
                } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_INPAS_FPRINTPAY))) {
                    extraSettings.fromXML(extras.getString("EXTRA_SETTINGS"));
                    settings.getMap().putAll(extraSettings.getMap());
                } else if (currentProtocol.equals(String.valueOf(IPaycard.PAYSYSTEM_SBERBANK_FPRINTPAY))) {
                    extraSettings.fromXML(extras.getString("EXTRA_SETTINGS"));
                    settings.getMap().putAll(extraSettings.getMap());
                }
            }
        }
    }

}
