/*
 * Builds a dialog from a layout holding a title, a message and an accept and a cancel button, all
 * found once in the constructor. Each setter fills one part; both button setters go through bind,
 * which shows the button and wraps its listener so the dialog closes after it runs.
 */
package com.jalretor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalretor.R;

/**
 * A confirm dialog: title, message and up to two buttons. A button tap runs its listener, if
 * any, and closes the dialog.
 */
public class MaterialDialog extends Dialog {

    private final TextView messageView;
    private final Button acceptButton;
    private final Button cancelButton;

    public MaterialDialog(Context context, String title, String message) {
        super(context);
        setContentView(R.layout.dialog);
        ((TextView) findViewById(R.id.title)).setText(title);
        // Kept so setClickableMessage can replace the text and make it tappable later.
        messageView = (TextView) findViewById(R.id.message);
        messageView.setText(message);
        acceptButton = (Button) findViewById(R.id.button_accept);
        cancelButton = (Button) findViewById(R.id.button_cancel);
    }

    public void setPositiveButton(String text) {
        setPositiveButton(text, null);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        bind(acceptButton, text, listener);
    }

    public void setNegativeButton(String text) {
        setNegativeButton(text, null);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        bind(cancelButton, text, listener);
    }

    /**
     * A single accept button with no action but closing.
     */
    public void setButtonText(String text) {
        // Same as setPositiveButton with no listener; the cancel button stays as the layout leaves
        // it.
        setPositiveButton(text);
    }

    /**
     * false keeps the dialog open on back and on a touch outside.
     */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void setClickableMessage(SpannableString message, View.OnClickListener listener) {
        messageView.setText(message);
        messageView.setOnClickListener(listener);
    }

    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // Shows the button, since it may start hidden in the layout; calling a setter again
        // replaces the text and the earlier listener.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // dismiss runs after the listener returns, so a listener cannot keep the dialog
                // open, and one that throws leaves it showing.
                dismiss();
            }
        });
    }
}
