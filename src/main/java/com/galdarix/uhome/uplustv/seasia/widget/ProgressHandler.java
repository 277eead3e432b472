/*
 * MProgressDialog calls onTimeOut on the main thread after its 20-second timeout.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

public interface ProgressHandler {
    void onTimeOut();
}
