/*
 * Shows three cards in a row (air, water, safe), with exactly one of them expanded, and moves that
 * selection with the D-pad. Each card kind has a wide selected view and a narrow unselected view;
 * all six are created once, and visibility switches decide which three are shown for the current
 * index. onLayout places the visible three at fixed offsets chosen by index. onKey changes the
 * index, swaps visibility, moves focus and plays slide animations. When the expanded card gains
 * focus, it is checked and a D-pad down press is injected; an up press or a click unchecks it, and
 * a click also posts a PageJumpBean on EventBus.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

import android.app.Instrumentation;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.data.PageJumpBean;
import com.galdarix.uhome.uplustv.seasia.widget.base.BaseCardView;
import com.galdarix.uhome.uplustv.seasia.widget.base.OnItemSelectedListener;
import com.galdarix.uhome.uplustv.seasia.widget.life.AirSelectedCardView;
import com.galdarix.uhome.uplustv.seasia.widget.life.AirUnSelectedCardView;
import com.galdarix.uhome.uplustv.seasia.widget.life.SafeSelectedCardView;
import com.galdarix.uhome.uplustv.seasia.widget.life.SafeUnSelectedCardView;
import com.galdarix.uhome.uplustv.seasia.widget.life.WaterSelectedCardView;
import com.galdarix.uhome.uplustv.seasia.widget.life.WaterUnSelectedCardView;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SwitchCardLayout extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    private AirSelectedCardView airSelectedCardView;
    private AirUnSelectedCardView airUnSelectedCardView;
    private WaterSelectedCardView waterSelectedCardView;
    private WaterUnSelectedCardView waterUnSelectedCardView;
    private SafeSelectedCardView safeSelectedCardView;
    private SafeUnSelectedCardView safeUnSelectedCardView;
    /**
     * Position of the expanded card: 0 is air, 1 is water, 2 is safe. onKey keeps it within 0..2,
     * and onLayout, onFocusChange and onClick handle only these three values.
     */
    private int index = 0;
    /**
     * Pixel sizes are read from dimension resources once per instance. Field initializers run
     * after the FrameLayout constructor returns and before init, so getResources is already usable
     * here.
     */
    private final int selectedWidth = getResources().getDimensionPixelSize(R.dimen.switch_card_select_width);
    private final int selectedHeight = getResources().getDimensionPixelSize(R.dimen.switch_card_height);
    private final int unSelectedWidth = getResources().getDimensionPixelSize(R.dimen.switch_card_width);
    private final int gap = getResources().getDimensionPixelSize(R.dimen.switch_card_gap);
    private final int margin = getResources().getDimensionPixelSize(R.dimen.switch_card_margin);
    private final int left = getResources().getDimensionPixelSize(R.dimen.switch_card_left);
    private final int top = getResources().getDimensionPixelSize(R.dimen.switch_card_top);
    private OnItemSelectedListener onItemSelectedListener;

    public SwitchCardLayout(Context context) {
        this(context, null);
    }

    public SwitchCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The container itself is kept out of focus so the D-pad focus always sits on one of the
     * cards. All six cards get key and focus listeners, but only the three selected cards get the
     * click listener.
     */
    private void init(Context context) {
        setFocusable(false);
        setClickable(false);
        setFocusableInTouchMode(false);
        airSelectedCardView = new AirSelectedCardView(context);
        airUnSelectedCardView = new AirUnSelectedCardView(context);
        waterSelectedCardView = new WaterSelectedCardView(context);
        waterUnSelectedCardView = new WaterUnSelectedCardView(context);
        safeSelectedCardView = new SafeSelectedCardView(context);
        safeUnSelectedCardView = new SafeUnSelectedCardView(context);
        airSelectedCardView.setOnClickListener(this);
        airSelectedCardView.setOnKeyListener(this);
        airUnSelectedCardView.setOnKeyListener(this);
        waterSelectedCardView.setOnKeyListener(this);
        waterSelectedCardView.setOnClickListener(this);
        waterUnSelectedCardView.setOnKeyListener(this);
        safeSelectedCardView.setOnKeyListener(this);
        safeUnSelectedCardView.setOnKeyListener(this);
        airSelectedCardView.setOnFocusChangeListener(this);
        airUnSelectedCardView.setOnFocusChangeListener(this);
        waterSelectedCardView.setOnFocusChangeListener(this);
        waterUnSelectedCardView.setOnFocusChangeListener(this);
        safeSelectedCardView.setOnFocusChangeListener(this);
        safeUnSelectedCardView.setOnFocusChangeListener(this);
        safeSelectedCardView.setOnClickListener(this);
        // FrameLayout draws children in the order they were added. Where neighbouring cards
        // overlap (onLayout pulls each one back by twice the margin), the card added later is
        // drawn on top.
        addView(airSelectedCardView);
        addView(airUnSelectedCardView);
        addView(waterUnSelectedCardView);
        addView(waterSelectedCardView);
        addView(safeUnSelectedCardView);
        addView(safeSelectedCardView);
        // Starts in the index-0 state, which matches the initial value of index.
        addFirstFocusViews();
    }

    /**
     * Visibility for index 0. This method and the next two each leave exactly one view of every
     * pair visible. GONE views are neither laid out nor able to take focus, so only the shown card
     * of each pair can receive keys.
     */
    private void addFirstFocusViews() {
        airUnSelectedCardView.setVisibility(View.GONE);
        waterSelectedCardView.setVisibility(View.GONE);
        safeSelectedCardView.setVisibility(View.GONE);
        airSelectedCardView.setVisibility(View.VISIBLE);
        waterUnSelectedCardView.setVisibility(View.VISIBLE);
        safeUnSelectedCardView.setVisibility(View.VISIBLE);
    }

    private void addSecondFocusViews() {
        airSelectedCardView.setVisibility(View.GONE);
        waterSelectedCardView.setVisibility(View.VISIBLE);
        airUnSelectedCardView.setVisibility(View.VISIBLE);
        waterUnSelectedCardView.setVisibility(View.GONE);
        safeUnSelectedCardView.setVisibility(View.VISIBLE);
        safeSelectedCardView.setVisibility(View.GONE);
    }

    private void addThirdFocusViews() {
        airSelectedCardView.setVisibility(View.GONE);
        airUnSelectedCardView.setVisibility(View.VISIBLE);
        waterSelectedCardView.setVisibility(View.GONE);
        waterUnSelectedCardView.setVisibility(View.VISIBLE);
        safeUnSelectedCardView.setVisibility(View.GONE);
        safeSelectedCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Does not call super.onLayout, and ignores the bounds it is given. It positions only the
     * three visible cards, absolutely from left/top, all with selectedHeight. Example with
     * selectedWidth 400, unSelectedWidth 200, gap 20, margin 10 and left 0: at index 0 the cards
     * span 0..400, 400..600 and 600..800; at index 1 they span 0..200, 200..600 and 600..800. The
     * whole row therefore covers the same width whichever card is expanded.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        switch (index) {
            case 0:
                airSelectedCardView.layout(left, top, selectedWidth + left, selectedHeight + top);
                waterUnSelectedCardView.layout(selectedWidth + gap + left - margin * 2, top, unSelectedWidth + selectedWidth + gap + left - margin * 2, selectedHeight + top);
                safeUnSelectedCardView.layout(selectedWidth + gap * 2 + unSelectedWidth + left - margin * 4, top, unSelectedWidth * 2 + selectedWidth + gap * 2 + left - margin * 4, selectedHeight + top);
                break;
            case 1:
                airUnSelectedCardView.layout(left, top, left + unSelectedWidth, top + selectedHeight);
                waterSelectedCardView.layout(left + gap + unSelectedWidth - margin * 2, top, left + gap + unSelectedWidth + selectedWidth - margin * 2, top + selectedHeight);
                safeUnSelectedCardView.layout(selectedWidth + gap * 2 + unSelectedWidth + left - margin * 4, top, unSelectedWidth * 2 + selectedWidth + gap * 2 + left - margin * 4, selectedHeight + top);
                break;
            case 2:
                airUnSelectedCardView.layout(left, top, left + unSelectedWidth, top + selectedHeight);
                waterUnSelectedCardView.layout(left + gap + unSelectedWidth - margin * 2, top, left + gap + unSelectedWidth * 2 - margin * 2, top + selectedHeight);
                safeSelectedCardView.layout(left + gap * 2 + unSelectedWidth * 2 - margin * 4, top, left + gap * 2 + unSelectedWidth * 2 + selectedWidth - margin * 4, selectedHeight + top);
                break;
        }
    }

    /**
     * Acts only when focus is gained. If focus lands on any view other than the current index's
     * selected card, for example an unselected card found by the system focus search, focus is
     * redirected to that selected card. That redirect calls this method again, this time taking
     * the else branch.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (index) {
                case 0:
                    if (v != airSelectedCardView) {
                        airSelectedCardView.requestFocus();
                    } else {
                        // Waits 20 ms before checking the card, which triggers its grow animation
                        // and shows its stroke, and then schedules the injected down key.
                        airSelectedCardView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                airSelectedCardView.setChecked(true);
                                keyDown();
                            }
                        }, 20);
                    }
                    break;
                case 1:
                    if (v != waterSelectedCardView) {
                        waterSelectedCardView.requestFocus();
                    } else {
                        waterSelectedCardView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                waterSelectedCardView.setChecked(true);
                                // For the middle card, the neighbours slide outward: the air card
                                // moves translationX from 0 to -30 and the safe card from 0 to
                                // +30, making room for the water card's 1.1 scale.
                                airUnSelectedCardView.showAnimation(false, BaseCardView.LEFT);
                                safeUnSelectedCardView.showAnimation(false, BaseCardView.RIGHT);
                                keyDown();
                            }
                        }, 20);
                    }
                    break;
                case 2:
                    if (v != safeSelectedCardView) {
                        safeSelectedCardView.requestFocus();
                    } else {
                        safeSelectedCardView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                safeSelectedCardView.setChecked(true);
                                keyDown();
                            }
                        }, 20);
                    }
                    break;
            }
        }
    }

    // Injects a D-pad down press from a background thread after a short delay.
    private void keyDown() {
        // Each call gets its own io-thread worker; the worker is disposed in finally whether the
        // injection succeeds or throws. Instrumentation's synchronous key injection cannot run on
        // the main thread, which is why a background worker is used.
        final Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    worker.dispose();
                }
            }
        }, 150, TimeUnit.MILLISECONDS);
    }

    /**
     * Repeated key events are consumed, so holding an arrow key moves only one card. Non-arrow
     * keys and ACTION_UP events return false so they are handled elsewhere.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getRepeatCount() > 0) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Up unchecks the expanded card and reports the unchanged index. It then returns
                // false, so the key goes on to default focus handling and focus can leave the row
                // upward.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    switch (index) {
                        case 0:
                            airSelectedCardView.setChecked(false);
                            break;
                        case 1:
                            waterSelectedCardView.setChecked(false);
                            airUnSelectedCardView.showAnimation(false, BaseCardView.RIGHT);
                            safeUnSelectedCardView.showAnimation(false, BaseCardView.LEFT);
                            break;
                        case 2:
                            safeSelectedCardView.setChecked(false);
                            break;
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(index);
                    }
                    return false;
                }
                // At the ends, right at index 2 and left at 0, nothing changes, but the key is
                // still consumed, so focus cannot leave the row sideways. Down is consumed in the
                // same way.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (index < 2)) {
                    if (index == 0) {
                        // index must be updated before requestFocus: onFocusChange reads it, and
                        // with the old value it would send focus back to the previous card.
                        index += 1;
                        addSecondFocusViews();
                        waterSelectedCardView.requestFocus();
                        airSelectedCardView.setChecked(false);
                    } else if (index == 1) {
                        index += 1;
                        addThirdFocusViews();
                        requestLayout();
                        waterSelectedCardView.setChecked(false);
                        safeSelectedCardView.requestFocus();
                        // Moving away from the middle card, the neighbours slide back. For a 200
                        // px unselected card the offset is (30 - 20) / 2 = 5 px.
                        safeUnSelectedCardView.showAnimation(false, BaseCardView.LEFT);
                        airUnSelectedCardView.showAnimation(false, BaseCardView.RIGHT);
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(index);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (index > 0)) {
                    if (index == 1) {
                        index -= 1;
                        addFirstFocusViews();
                        airSelectedCardView.requestFocus();
                        waterSelectedCardView.setChecked(false);
                        safeUnSelectedCardView.showAnimation(false, BaseCardView.LEFT);
                        airUnSelectedCardView.showAnimation(false, BaseCardView.RIGHT);
                    } else if (index == 2) {
                        index -= 1;
                        // No slide animation runs here; the focus change on the water card starts
                        // the outward slide after its 20 ms delay.
                        addSecondFocusViews();
                        waterSelectedCardView.requestFocus();
                        safeSelectedCardView.setChecked(false);
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(index);
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Reached only from the three selected cards, since only they have this listener. It unchecks
     * the current card, then posts a fresh PageJumpBean on the default EventBus for its
     * subscribers.
     */
    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                airSelectedCardView.setChecked(false);
                break;
            case 1:
                waterSelectedCardView.setChecked(false);
                airUnSelectedCardView.showAnimation(false, BaseCardView.RIGHT);
                safeUnSelectedCardView.showAnimation(false, BaseCardView.LEFT);
                break;
            case 2:
                safeSelectedCardView.setChecked(false);
                break;
        }
        EventBus.getDefault().post(new PageJumpBean());
    }
}
