package com.jalretor.b;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalretor.R;

/**
 * A spinner with a message, shown while a request runs; back does not close it.
 */
public class b extends Dialog {

    public b(Context context, String message) {
        super(context);
        setContentView(R.layout.progress_dialog);
        ((TextView) findViewById(R.id.title)).setText(message);
        setCancelable(false);
    }
}
