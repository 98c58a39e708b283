/*
 * Rejects any edit that would leave more than the allowed number of characters after the first
 * decimal point. It does this by building the would-be text and measuring it.
 */
package com.garralin.cloudquery_leader_chq.app;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入的小数位数
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the text as it would be after the edit: dest before dstart, then the new source
        // slice, then dest after dend.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot < 0) {
            return null;
        }
        // Returning empty rejects the edit and null accepts it. Example with digits 2: "1.23" plus
        // "4" would be "1.234", with three decimals, so it is rejected. With digits 0, any text
        // containing a dot is rejected.
        if (digits == 0 || result.length() - dot - 1 > digits) {
            return "";
        }
        return null;
    }
}
