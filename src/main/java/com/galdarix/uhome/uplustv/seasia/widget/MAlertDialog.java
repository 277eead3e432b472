/*
 * Confirmation dialog with a message and two buttons, Cancel and Confirm. onCreate inflates
 * layout_alert_dialog, routes both buttons to this dialog's onClick, and watches focus so the
 * focused button gets the larger text. A click dismisses the dialog and then passes the clicked
 * view to the DialogClickListener given at construction. The message is set after showing, through
 * show(String) or setDialogText.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;

/**
 * Alert Dialog
 */

public class MAlertDialog extends Dialog implements View.OnClickListener, View.OnKeyListener {

    private TextView tvMsg;
    private Button btnCancel;
    private Button btnConfirm;
    /**
     * Receives each button click, after the dialog has already been dismissed.
     */
    private DialogClickListener mDialogClickListener;

    public MAlertDialog(Context context, DialogClickListener listener) {
        super(context, R.style.CustomAlertDialog);
        this.mDialogClickListener = listener;
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_alert_dialog, null, false);
        setContentView(v);
        tvMsg = (TextView) findViewById(R.id.dialog_title);
        btnCancel = v.findViewById(R.id.btnCancel);
        btnConfirm = v.findViewById(R.id.btnConfirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        v.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus == null) {
                    return;
                }
                // Whichever button gains focus gets the 40px text and the other gets 30px. Any
                // focused view other than btnCancel makes Confirm the large one, and a null new
                // focus changes nothing.
                if (newFocus.getId() == R.id.btnCancel) {
                    btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_40px));
                    btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_30px));
                }else {
                    btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_30px));
                    btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_40px));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the listener runs with the dialog already closed.
        dismiss();
        mDialogClickListener.onClick(v);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of DPAD_CENTER or ENTER is consumed. Key-up and every other key return
        // false, so default handling continues.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)){
            dismiss();
            mDialogClickListener.onClick(v);
            return true;
        }
        return false;
    }

    /**
     * Takes a string resource id. tvMsg exists only after onCreate, so this needs show() first.
     */
    public void setDialogText(int msg){
        tvMsg.setText(msg);
    }

    @Override
    public void show(){
        try {
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void show(String msg){
        try {
            super.show();
            // The text is set after super.show() because tvMsg is only assigned in onCreate, which
            // the first show triggers.
            tvMsg.setText(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Serves both buttons; comparing view.getId() with R.id.btnCancel or R.id.btnConfirm tells
     * which was pressed.
     */
    public interface DialogClickListener {
        void onClick(View view);
    }
}
