/*
 * Feeds the account strings of an AccountListDialog to its ListView. It reads the dialog's
 * accounts field on every call, so it always shows whatever list the dialog holds at that moment.
 * Each row shows one account and a divider, and the divider is hidden on the last row.
 */
package com.cydalin.filmorago.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.video.star.moviefx.R;

class AccountListAdapter extends BaseAdapter {
    final AccountListDialog dialog;

    AccountListAdapter(AccountListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // A null account list counts as zero rows.
        return this.dialog.accounts != null ? this.dialog.accounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null rather than throwing.
        if (this.dialog.accounts == null || this.dialog.accounts.size() <= position) {
            return null;
        }
        return (String) this.dialog.accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String account = (String) this.dialog.accounts.get(position);
        AccountListViewHolder holder;
        if (convertView == null) {
            holder = new AccountListViewHolder(this);
            // The row is inflated with a null parent, so its root layout_ attributes are not
            // applied.
            convertView = LayoutInflater.from(this.dialog.context).inflate(R.layout.list_dialog_account, null);
            convertView.setTag(holder);
        } else {
            holder = (AccountListViewHolder) convertView.getTag();
        }
        // The views are looked up again on every call, even for recycled rows, so the holder's
        // fields always match the current row view.
        holder.text = (TextView) convertView.findViewById(R.id.list_text);
        holder.divider = convertView.findViewById(R.id.dialog_split_view);
        holder.text.setText(account);
        // The last row has no divider below it.
        if (position == this.dialog.accounts.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
