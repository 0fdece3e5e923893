/*
 * Builds a dialog entirely in code: a title-less window holding a LinearLayout with a ProgressBar
 * followed by the message text. The static show() creates, configures and displays the dialog in a
 * single call. It returns the showing instance, so the caller keeps it in order to dismiss it
 * later.
 */
package com.ralviren.kajol.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog: a spinner and a message.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // The title feature has to be requested before setContentView; Android throws if content
        // was added first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding values here and on the text are raw pixels, not dp.
        layout.setPadding(32, 32, 32, 32);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        layout.addView(progressBar);
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(24, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // A null listener is accepted and simply means no callback on cancel.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
