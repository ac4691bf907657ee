/*
 * Builds one list row per OptionItem, choosing a layout by the item's type and binding its label
 * and hint. Edit rows copy typed text into their item on every change and again on focus loss, and
 * spinner rows record the chosen index. This lets the activities read current values straight from
 * the items when they serialize settings.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class OptionItemArrayAdapter extends ArrayAdapter<OptionItem> {
	
	private int focusedPosition = -1;
	private final List<OptionItem> list;
	private final Activity activity;

	public OptionItemArrayAdapter(Activity context, List<OptionItem> list) {
		super(context, res.get(context, "paycard_option_item_text", "layout"), list);
		this.activity = context;
		this.list = list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so each view carries
		// exactly one set of listeners, all bound to the item at this position.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resID = -1;
		switch(list.get(position).getModelType()) {
			case itSpinner: resID = res.get(activity, "paycard_option_item_spinner", "layout"); break;
			case itNumericEdit: resID = res.get(activity, "paycard_option_item_numeric_edit", "layout"); break;
			case itMultilineTextEdit: resID = res.get(activity, "paycard_option_item_multiline_text_edit", "layout"); break;
			case itLineEdit: resID = res.get(activity, "paycard_option_item_line_edit", "layout"); break;
			case itExtra: resID = res.get(activity, "paycard_option_item_extra_settings", "layout"); break;
			case itDevice: resID = res.get(activity, "paycard_option_item_device", "layout"); break;
			// itNone and any other type fall back to the plain text layout, the same one the
			// constructor passes to ArrayAdapter.
			default: resID = res.get(activity, "paycard_option_item_text", "layout"); break;
		}
		View rowView = inflater.inflate(resID, parent, false);
		
		// Every row layout needs views with ids "text" and "textHint"; without them findViewById
		// returns null and setText fails.
		TextView textView = rowView.findViewById(res.get(activity, "text", "id"));
		TextView textHintView = rowView.findViewById(res.get(activity, "textHint", "id"));
		textView.setText(list.get(position).getText());
		textHintView.setText(list.get(position).getTextHint());
		
		switch(list.get(position).getModelType()) {  
		
		case itSpinner:
			final OptionItemSpinner spinnerItem = (OptionItemSpinner) list.get(position);
			Spinner spinner = rowView.findViewById(res.get(activity, "spinner", "id"));
			// The spinner shows the display strings from getValues, and the chosen index is what
			// OptionItemSpinner maps back to a stored value.
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, spinnerItem.getValues());
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
			spinner.setPrompt(spinnerItem.getPrompt());
			spinner.setSelection(spinnerItem.getSelectedItem());
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					spinnerItem.setSelectedItem(position);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Index -1 makes the item's getValueAsString return an empty string.
					spinnerItem.setSelectedItem(-1);				
				}	
			});
			break;  
			
		case itNumericEdit:
			final OptionItemNumericEdit numericItem = (OptionItemNumericEdit) list.get(position);			
			final EditText numericEdit = rowView.findViewById(res.get(activity, "edit", "id"));
			// The text is set before storeOnChange adds its watcher, so filling the field from the
			// item does not trigger a write back.
			numericEdit.setText(numericItem.getEdit());
			// The tag carries the item to the focus listener, which reads it from the view rather
			// than from the captured variable.
			numericEdit.setTag(numericItem);
			storeOnChange(numericEdit, numericItem);
			numericEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
			        // Done hides the keyboard and clears focus, which fires the focus listener
			        // below and stores the text; returning true consumes every editor action, Done
			        // or not.
			        if (actionId == EditorInfo.IME_ACTION_DONE) {
			            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			            v.clearFocus();
			        }
			        return true;				
				}
			});
			

			numericEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// Saving on focus loss repeats what the text watcher already stored, so
					// leaving the field always leaves the item in sync.
					if (!hasFocus) {
						((OptionItemNumericEdit) v.getTag()).setEdit(((EditText) v).getText().toString());
					}
				}
				
			});
			
			break;  
			
		case itMultilineTextEdit:
			final OptionItemMultilineTextEdit multilineItem = (OptionItemMultilineTextEdit) list.get(position);
			final EditText multilineEdit = rowView.findViewById(res.get(activity, "edit", "id"));
			// Bound like the numeric row but without an editor-action handler, so the text watcher
			// and focus loss are the only save paths.
			multilineEdit.setText(multilineItem.getEdit());
			multilineEdit.setTag(multilineItem);
			storeOnChange(multilineEdit, multilineItem);
			multilineEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (!hasFocus) {
						((OptionItemMultilineTextEdit) v.getTag()).setEdit(((EditText) v).getText().toString());
					}
				}
				
			});
			break;  
			
		case itLineEdit:
			final OptionItemLineEdit lineItem = (OptionItemLineEdit) list.get(position);			
			final EditText lineEdit = rowView.findViewById(res.get(activity, "edit", "id"));
			lineEdit.setText(lineItem.getEdit());
			lineEdit.setTag(lineItem);
			storeOnChange(lineEdit, lineItem);
			lineEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
			        if (actionId == EditorInfo.IME_ACTION_DONE) {
			            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			            v.clearFocus();
			        }
			        return true;				
				}
			});
			

			lineEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// Besides saving on focus loss, gaining focus records this row's position in
					// focusedPosition.
					if (!hasFocus) {
						((OptionItemLineEdit) v.getTag()).setEdit(((EditText) v).getText().toString());
					} else focusedPosition = position;
				}
				
			});
			
			break;  
		}			
		return rowView;
	}

	// значение поля сохраняется при каждом изменении: «Назад» могут нажать, пока поле ещё в фокусе
	private static void storeOnChange(EditText edit, final OptionItem item) {
		edit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// For the edit items setValueAsString just sets their edit text, so the item
				// matches the field after each keystroke.
				item.setValueAsString(s.toString());
			}
		});
	}
}
