/*
 * Builds an alert dialog with one text field that is prefilled with the view's active text when
 * there is any. Done passes the typed text to the view's draw method, while Dismiss or a tap
 * outside closes it with no change. create only builds the dialog, so the caller must call show().
 */
package com.melrilix.markup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melrilix.utils.DialogUtils;

public class MarkupDialog {

    /**
     * Stored by create so that the Done listener can read it through MarkupDialog.this.
     */
    private MarkupView view;

    public Dialog create(final Activity activity, MarkupView view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        this.view = view;
        final EditText markupText = new EditText(activity);

        markupText.setTextSize(20);
        markupText.setHint("Type Here!");
        markupText.setFocusable(true);

        builder.setView(markupText);
        builder.setTitle("Markup");

        //show key board
        InputMethodManager imm =  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(markupText, InputMethodManager.SHOW_FORCED);

        // An empty active text leaves the field empty, so the hint shows.
        if (view.activeText.first.TEXT.length() > 0)
            markupText.setText(view.activeText.first.TEXT);

        builder.setCancelable(true).setPositiveButton("Done", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // The text goes to draw exactly as typed, including an empty string or newlines,
                // which the renderer splits into separate lines.
                MarkupDialog.this.view.draw(markupText.getText().toString());
            }
        });

        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = builder.create();
        // The field is not attached yet when showSoftInput runs above; the window shows the
        // keyboard once the dialog's field has focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        DialogUtils.adjustWindowPosition(dialog, 52);

        return dialog;
    }
}
