/*
 * Multi-line text row; the adapter binds it through getEdit/setEdit and storage uses
 * getValueAsString/setValueAsString, all backed by one string that is null until first set.
 */
package com.obvonex.drivers.paycard.settings;

public class OptionItemMultilineTextEdit extends OptionItem {
	
    String edit;

    public OptionItemMultilineTextEdit(String name, String text, String hint) {
    	super(name, text, hint);
        this.type  = itemType.itMultilineTextEdit;
    }

    public String getEdit() {
        return edit;
    }

    public void setEdit(String item) {
    	this.edit = item; 
    }

    @Override
    public String getValueAsString() {
        return edit;
    }
    
    @Override
    public void setValueAsString(String value) {
    	this.edit = value;
    }
}
