/*
 * Modal loading dialog with a message, built and shown by the static show methods. The public show
 * also arms a 20-second RxJava timer on the io scheduler, with its result delivered on the main
 * thread; when it fires, the dialog is cancelled and ProgressHandler.onTimeOut is called. The
 * timer's Disposable is kept on the instance and disposed by every dismiss or cancel, so closing
 * the dialog before then suppresses the timeout.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

public class MProgressDialog extends Dialog {
    /**
     * The pending timeout subscription, or null when none is armed.
     */
    private Disposable disposable;

    public MProgressDialog(Context context) {
        super(context, R.style.CustProgressDialog);
        this.setCancelable(true);
    }

    public MProgressDialog(Context context, boolean cancelable) {
        super(context, R.style.CustProgressDialog);
        this.setCancelable(cancelable);
    }

    /**
     * This constructor leaves cancelable at the Dialog default; the static show sets it explicitly
     * afterwards.
     */
    public MProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private static MProgressDialog show(Context context,int strResId,boolean cancelable){
        MProgressDialog dialog = new MProgressDialog(context, R.style.CustProgressDialog);
        dialog.setContentView(R.layout.layout_progress_dialog);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.message)).setText(strResId);
        dialog.show();
        return dialog;
    }

    public static MProgressDialog show(Context context,int strResId,boolean cancelable,ProgressHandler handler){
        MProgressDialog dialog = show(context,strResId,cancelable);
        // Clears any earlier subscription before the new one is stored.
        dialog.dispose();
        // cancel the dialog and notify the handler after 20 seconds
        dialog.disposable = Flowable.timer(20000L,TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if(dialog != null){
                            // cancel routes into dismiss, which disposes this same subscription
                            // before the handler is told.
                            dialog.cancel();
                            handler.onTimeOut();
                        }
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        return dialog;
    }

    /**
     * Nulling after disposing makes repeated calls harmless.
     */
    private void dispose(){
        if(disposable != null){
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void dismiss(){
        try {
            // The timer is disposed before the window goes, so a dismissed dialog cannot fire
            // onTimeOut later.
            dispose();
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        // Routing cancel through dismiss means back-key and outside-touch cancels also stop the
        // timer.
        this.dismiss();
    }
}
