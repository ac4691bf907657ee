/*
 * Input filter that accepts an edit only if the field's whole resulting text parses as an int in
 * the inclusive range min..max.
 */
package com.obvonex.drivers.paycard.settings;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Пропускает только правку, после которой в поле целое число от min до max.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Text as it would read after the edit: "88" with "9" typed at the end gives "889".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // не число
        }
        // Handing back the span being replaced keeps the old text, so the edit is rejected.
        return dest.subSequence(dstart, dend);
    }
}
