/*
 * Drawer list row that inflates its layout into itself and shows a menu item's label in that
 * layout's text view.
 */
package com.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveno.R;

import app.drawer.DrawerMenuItem;
import app.text.TextHelper;

public class ItemsView extends LinearLayout {
    public TextView label;

    public ItemsView(Context context) {
        super(context);
        // Passing this as the root attaches the inflated views to this layout, which lets
        // findViewById on the next line find the label.
        LinearLayout.inflate(context, R.layout.drawer_list_item, this);
        label = findViewById(R.id.text1ListItem);
    }

    public void setItem(DrawerMenuItem item) {
        label.setText(TextHelper.createStringBuilderStr("").append(item.label).toString());
    }
}
