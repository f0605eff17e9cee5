/*
 * Wraps a caller-supplied list and row layout for a Spinner, and applies the FONT_500 typeface
 * both to the closed selection and to each row of the open drop-down.
 */
package com.jalsatec.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;

import java.util.List;

/**
 * Spinner rows, shown and dropped down, in the app's font.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withFont(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withFont(super.getDropDownView(position, convertView, parent));
    }

    /**
     * Both paths pass through here; the cast relies on each row being a TextView, which
     * ArrayAdapter built from only a resource id also requires of the layout's root view.
     */
    private View withFont(View row) {
        ((TextView) row).setTypeface(Utils.setFont(getContext(), Constants.FONT_500));
        return row;
    }
}
