/*
 * Row of type itExtra whose value is a nested DeviceSettings: setValueAsString loads it with
 * fromString, and getValueAsString returns it via toXML.
 */
package com.obvonex.drivers.paycard.settings;

public class OptionItemExtraSettings extends OptionItem {

	private DeviceSettings settings = new DeviceSettings();

    public OptionItemExtraSettings(String name, String text, String hint) {
    	super(name, text, hint);
        this.type  = itemType.itExtra;
    }

    @Override
    public String getValueAsString() {
        return settings.toXML();
    }

    @Override
    public void setValueAsString(String value) {
    	settings.fromString(value);
    }
    
}
