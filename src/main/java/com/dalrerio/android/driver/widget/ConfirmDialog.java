/*
 * Yes/no confirmation dialog that subclasses complete by implementing onConfirm. The constructor
 * sizes the window first, then inflates the layout and wires both buttons to this class's onClick.
 * Clicking yes runs onConfirm and then dismisses, so onConfirm executes while the dialog is still
 * showing; clicking no only dismisses. setMessage works any time after construction because
 * contentText is bound in the constructor.
 */
package com.dalrerio.android.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.vellavex.utilslibrary.utils.ScreenTools;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener{
    Button yesButton;
    Button noButton;
    Context context;
    TextView contentText;

    public ConfirmDialog(Context context){
        super(context, R.style.Dialog);
        this.context=context;
        initWindow();
        initViews(context);
    }
    private void initWindow(){
        Window window=this.getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        params.x=0;
        // Width is four fifths of the screen, e.g. 1080 px wide gives 1080*4/5 = 864; multiplying
        // before dividing keeps the integer truncation to a single step.
        params.width= ScreenTools.GetIntScreenWidth(context) * 4 / 5;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha=1.0f;
        params.gravity= Gravity.CENTER;
        window.setAttributes(params);
    }
    private void initViews(Context context){
        View view= LayoutInflater.from(context).inflate(R.layout.receive_passenger_dialog,null);
        this.setContentView(view);
        yesButton=(Button)view.findViewById(R.id.yes);
        noButton=(Button)view.findViewById(R.id.no);
        contentText=(TextView)view.findViewById(R.id.dialog_content);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.yes:
                onConfirm();
                dismiss();
                break;
            case R.id.no:
                dismiss();
                break;
        }
    }
    public void setMessage(String message){
        contentText.setText(message);
    }
    public abstract void onConfirm();
}
