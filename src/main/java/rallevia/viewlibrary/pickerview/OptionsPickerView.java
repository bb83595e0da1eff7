/*
 * Shows a NumberPicker as a single option wheel in a dialog with cancel and submit buttons.
 * setPicker turns each option into a label with String.valueOf and numbers the rows from zero;
 * submit passes the wheel's current row to the listener as the first index with 0 for the other
 * two, then closes.
 */
package rallevia.viewlibrary.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

import rallevia.viewlibrary.R;

/**
 * A dialog with one wheel of options; confirming hands the picked row to the listener.
 */
public class OptionsPickerView<T> extends Dialog {

    private final NumberPicker wheel;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        setContentView(R.layout.pickerview_options);
        wheel = (NumberPicker) findViewById(R.id.options1);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionsSelect(wheel.getValue(), 0, 0);
                }
                dismiss();
            }
        });
    }

    public void setPicker(ArrayList<T> options) {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        // Clearing the old labels first lets the range change without NumberPicker looking up rows
        // the old, shorter array lacks.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // Three options give rows 0 to 2, and that row number is what the listener receives.
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
    }

    public void setCyclic(boolean cyclic) {
        wheel.setWrapSelectorWheel(cyclic);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
