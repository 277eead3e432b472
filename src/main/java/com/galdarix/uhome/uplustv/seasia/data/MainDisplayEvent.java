package com.galdarix.uhome.uplustv.seasia.data;

/**
 * EventBus event: shows (true) or hides (false) the main screen's tab bar.
 */
public class MainDisplayEvent {
    private final boolean display;

    public MainDisplayEvent(boolean display) {
        this.display = display;
    }

    public boolean isDisplay() {
        return display;
    }
}
