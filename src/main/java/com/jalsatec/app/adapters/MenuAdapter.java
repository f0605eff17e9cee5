/*
 * Feeds the drawer list: the rows come from the menuItems string array, and each uses the
 * platform's simple one-line layout.
 */
package com.jalsatec.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;

/**
 * The drawer's rows, one for each entry of R.array.menuItems, in the app's font.
 */
public class MenuAdapter extends ArrayAdapter<String> {

    public MenuAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(R.array.menuItems));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The simple_list_item_1 row is itself a TextView, so the cast holds; the font is set on
        // every call because recycled rows also come back through here.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTypeface(Utils.setFont(getContext(), Constants.FONT_500));
        return row;
    }
}
