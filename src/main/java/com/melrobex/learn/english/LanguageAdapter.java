/*
 * Turns a list of Language objects into the platform's one-line simple_list_item_1 rows and shows
 * each language's name in the row's TextView.
 */
package com.melrobex.learn.english;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the language list: one line per language, showing its name.
 */
public class LanguageAdapter extends ArrayAdapter<Language> {

    public LanguageAdapter(Context context, List<Language> languages) {
        super(context, android.R.layout.simple_list_item_1, languages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // The base adapter fills the row with the item's toString(), which Language does not
        // override, so the name is set here instead.
        row.setText(getItem(position).getName());
        return row;
    }
}
