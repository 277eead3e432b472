/*
 * Callback that receives the int position of a selected item.
 */
package com.galdarix.uhome.uplustv.seasia.widget.base;

public interface OnItemSelectedListener {
    void onItemSelected(int pos);
}
