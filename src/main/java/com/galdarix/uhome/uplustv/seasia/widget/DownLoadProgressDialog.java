/*
 * Shows a dialog, in the CustomAlertDialog style, holding a title and a progress bar from
 * layout_download_progress_dialog. Callers show it first, then update the text through setTitle
 * and the bar through setProgress.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;

public class DownLoadProgressDialog extends Dialog{
    private TextView title;
    private ProgressBar progressBar;

    public DownLoadProgressDialog(@NonNull Context context) {
        super(context, R.style.CustomAlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_download_progress_dialog, null, false);
        setContentView(v);
        // Both views are looked up only here, and Dialog runs onCreate on the first show, so
        // setTitle and setProgress need show() to have been called first.
        title = v.findViewById(R.id.dialog_title);
        progressBar = v.findViewById(R.id.progressBar);
    }

    @Override
    public void show(){
        try {
            // Any exception thrown while showing is printed and swallowed, so it does not reach
            // the caller.
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setTitle(String str){
        title.setText(str);
    }

    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }
}
