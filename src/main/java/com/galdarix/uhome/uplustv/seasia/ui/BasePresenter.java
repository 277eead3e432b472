/*
 * Presenter contract whose only method, start(), takes no arguments.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

public interface BasePresenter {
    void start();
}
