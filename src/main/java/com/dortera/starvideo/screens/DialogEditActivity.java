/*
 * Text-entry screen: it starts with the text from the intent's "text" extra and shows the keyboard
 * whenever the window gains focus. OK or an IME done, send or go action returns the current text
 * as "text" with RESULT_OK. Cancel finishes without setting a result.
 */
package com.dortera.starvideo.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.video.star.moviefx.R;

public class DialogEditActivity extends Activity implements View.OnClickListener {
    private EditText textEdit;
    private TextView okButton;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_edit);
        textEdit = (EditText) findViewById(R.id.text_edit);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        okButton = (TextView) findViewById(R.id.dialog_ok);
        cancelButton = (TextView) findViewById(R.id.dialog_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        textEdit.setHint(R.string.tap_to_add_title);
        readIntentText();
    }

    /**
     * A null or empty extra leaves the field blank so the hint shows. Otherwise the cursor is
     * placed after the last character.
     */
    private void readIntentText() {
        Intent intent = getIntent();

        if (intent != null) {
            String text = intent.getStringExtra("text");

            if (text != null && !"".equals(text)) {
                textEdit.setText(text);
                textEdit.setSelection(text.length());
            }
        }

        textEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The three IME actions hide the keyboard and then return the result. Returning
                // false lets the editor's default handling run too.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    returnResult();
                }
                return false;
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is forced up every time the window regains focus, not just on first
        // display.
        if(hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textEdit, InputMethodManager.SHOW_FORCED);
            textEdit.requestFocus();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_ok:
                returnResult();
                break;
            case R.id.dialog_cancel:
                finish();
                break;
        }
    }

    /**
     * The text is returned as it stands, so an empty field gives an empty string rather than no
     * extra.
     */
    public void returnResult() {
        String text = textEdit.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("text", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
