/*
 * Base for one settings row: a key name, a visible label and hint, a row type that subclasses set
 * in their constructors, and the value converted to and from a string for storage.
 */
package com.obvonex.drivers.paycard.settings;

public abstract class OptionItem 
{
	public enum itemType 
	{
		itNone, 
		itSpinner, 
		itNumericEdit, 
		itMultilineTextEdit,
		itDevice,
		itLineEdit,
		itExtra,
	};
    /**
     * Starts as itNone and is overwritten by each subclass constructor; the adapter picks a row
     * layout from it.
     */
    protected itemType type;
	private String name;
	private String text;
	private String textHint;

    public OptionItem(String name, String text, String hint) 
    {
        this.name = name;
    	this.type = itemType.itNone;
    	this.text = text;
    	this.textHint = hint;
    }    
       
    public itemType getModelType()
    {
    	return this.type;
    }
     
    public String getText() 
    {
        return text;
    } 
  
    public String getTextHint() 
    {
        return textHint;
    }

    public String getName() 
    {
        return name;
    }
    
    public abstract String getValueAsString();
    public abstract void setValueAsString(String value);
}
