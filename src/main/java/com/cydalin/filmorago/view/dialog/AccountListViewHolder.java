/*
 * Keeps the adapter it was made for, fixed; the text and divider views are left empty for whoever
 * builds the row to fill in.
 */
package com.cydalin.filmorago.view.dialog;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The views of one account row of its adapter; the adapter fills the fields on every bind.
 */
class AccountListViewHolder {
    final BaseAdapter adapter;
    TextView text;
    View divider;

    AccountListViewHolder(BaseAdapter adapter) {
        this.adapter = adapter;
    }
}
