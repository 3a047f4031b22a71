/*
 * Shows a titled list of account strings in a dialog and passes the tapped string to an
 * OnDialogItemClickListener. setAccounts installs a fresh AccountListAdapter and the item click
 * handler. The listener is read at click time, so it can be set before or after the accounts. Each
 * time the window gains focus, its size is set to the size of the root layout.
 */
package com.cydalin.filmorago.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.star.moviefx.R;

import java.util.List;

public class AccountListDialog extends Dialog {
    List<String> accounts;
    private AccountListAdapter adapter;
    Context context;
    private RelativeLayout layout;
    OnDialogItemClickListener listener;
    private ListView listView;
    private TextView titleView;

    public AccountListDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public AccountListDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        // A touch outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        initViews();
    }

    public void setListener(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        setContentView(R.layout.dialog_account);
        this.layout = (RelativeLayout) findViewById(R.id.dialog_layout);
        this.listView = (ListView) this.layout.findViewById(R.id.account_list);
        this.titleView = (TextView) this.layout.findViewById(R.id.dialog_title);
    }

    public void setAccounts(List<String> accounts) {
        // The list is kept by reference, and the adapter reads this same list.
        this.accounts = accounts;
        this.adapter = new AccountListAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while no listener is set.
                if (AccountListDialog.this.listener != null) {
                    AccountListDialog.this.listener.onDialogItemClick((String) AccountListDialog.this.accounts.get(position));
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            adjustWindowSize();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Copies the root layout's current width and height onto the window. This runs on focus gain,
     * when the layout has its size.
     */
    private void adjustWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.width = this.layout.getWidth();
        layout.height = this.layout.getHeight();
        window.setAttributes(layout);
    }
}
