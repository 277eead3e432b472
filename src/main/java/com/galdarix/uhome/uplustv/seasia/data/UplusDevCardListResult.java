package com.galdarix.uhome.uplustv.seasia.data;

/**
 * The end of a device card list load, successful or not.
 */
public class UplusDevCardListResult extends UplusResult {
    private final boolean success;

    public UplusDevCardListResult(boolean success) {
        this.success = success;
    }
}
