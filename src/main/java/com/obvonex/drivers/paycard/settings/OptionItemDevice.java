/*
 * Holds a chosen device as an address and a display name, stored together as one "address|name"
 * string.
 */
package com.obvonex.drivers.paycard.settings;

public class OptionItemDevice extends OptionItem {

    private String deviceName;
    private String deviceAddr;

    public OptionItemDevice(String name, String text, String hint) {
    	super(name, text, hint);
        this.type  = itemType.itDevice;
        this.deviceName = "";
        this.deviceAddr = "";
    }
    
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String name) {
    	this.deviceName = name; 
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }
    
    public void setDeviceAddr(String addr) {
    	this.deviceAddr = addr; 
    }

    @Override
    public String getValueAsString() {
        // For example, address "00FF:0010" and name "Reader" give "00FF:0010|Reader".
        return deviceAddr + "|" + deviceName;
    }
    
    @Override
    public void setValueAsString(String value) {
    	// Splitting at the first "|" keeps any later "|" in the name; a value without a separator
    	// clears both fields.
    	int ind = value.indexOf("|");
    	if (ind == -1) {
			this.deviceAddr = "";
    		this.deviceName = "";
    	}
    	else {
    		this.deviceAddr = value.substring(0, ind);
    		this.deviceName = value.substring(ind+1);
    	}
    }
}
