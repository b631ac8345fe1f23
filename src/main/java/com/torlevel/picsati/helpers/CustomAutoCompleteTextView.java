package com.torlevel.picsati.helpers;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

public class CustomAutoCompleteTextView extends TextInputEditText {
    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    @Override
    public void setOnEditorActionListener(final TextView.OnEditorActionListener l) {
        super.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this matches either an Enter key event or the IME
                // done action. The action then goes on to the given listener.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i(TAG, "Enter pressed");
                }
                return l != null && l.onEditorAction(v, actionId, event);
            }
        });
    }
}
