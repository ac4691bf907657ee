package com.obvonex.drivers.paycard.settings;

public class OptionItemMultilineTextEdit extends OptionItem {
	
    String text;

    public OptionItemMultilineTextEdit(String name, String text, String hint) {
    	super(name, text, hint);
        this.type  = itemType.itMultilineTextEdit;
    }

    public String getEdit() {
        return text;
    }

    public void setEdit(String item) {
    	this.text = item; 
    }

    @Override
    public String getValueAsString() {
        return text;
    }
    
    @Override
    public void setValueAsString(String value) {
    	this.text = value;
    }
}
