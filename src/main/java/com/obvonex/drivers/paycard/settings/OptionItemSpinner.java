/*
 * Choice row built on parallel arrays of display strings and stored values, with the selected
 * index mapping one to the other. It also remembers the first index ever set, so isValueChanged
 * can tell whether the user has moved away from it.
 */
package com.obvonex.drivers.paycard.settings;

import android.util.Log;

public class OptionItemSpinner extends OptionItem 
{
    private String[] arrStrings;
    private String[] arrValues;
    private int    selectedItem;
    private String prompt;
    private int firstValue = -1;

    public OptionItemSpinner(String name, String text, String hint) 
    {
    	super(name, text, hint);
        this.type  = itemType.itSpinner;
    }

    public String[] getValues() 
    {
        return arrStrings;
    }

    public void setValues(String[] strings, String[] values )
    {
    	this.arrStrings = strings;
    	this.arrValues = values;
    }

    public int getSelectedItem()
    {
        return selectedItem;
    }

    public void setSelectedItem(int item)
    {
    	if (firstValue == -1) firstValue = item;
    	this.selectedItem = item;
    }

    public String getPrompt()
    {
        return prompt;
    }

    public void setPrompt(String prompt)
    {
        this.prompt = prompt;
    }
    
    @Override    
    public String getValueAsString() 
    {
    	String result = "";
    	// Any index outside the values array, such as -1 from onNothingSelected, yields an empty
    	// string.
    	if (selectedItem >= 0 && selectedItem < arrValues.length) result = arrValues[selectedItem]; 
        return result;
    }
    
    @Override
    public void setValueAsString(String value) 
    {
		try {
			// Linear search for the stored value: with values {"1","2"}, an input of "2" selects
			// index 1 and records it as firstValue; no match leaves selectedItem as it was (0 for
			// a new item).
			for (int j = 0; j < arrValues.length; j++)
				if (arrValues[j].equals(value)) {
					if (firstValue == -1) firstValue = j;
					this.selectedItem = j;
					break;
				}
		} catch (final NumberFormatException exc) {
			Log.d("spinner", String.format("error parsing %s", value));
			firstValue = 0;
			this.selectedItem = 0;
		}  
    }

    public boolean isValueChanged()
    {
    	// Continuing the example, choosing index 0 afterwards makes this true; before any index
    	// has been set it is false.
    	if (firstValue == -1) return false;
    	else return firstValue != selectedItem;
    }    
}
