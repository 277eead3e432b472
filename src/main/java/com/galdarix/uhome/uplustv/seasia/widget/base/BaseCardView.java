/*
 * Base class for the cards in the switch row: a focusable, Checkable FrameLayout whose checked
 * state drives a scale-and-slide animation and a stroke overlay. While the card is attached, a
 * timer calls the subclass's refreshUI on the main thread, first after 1 s and then every 2 s.
 * Subclasses supply the title text, refreshUI and the direction, and fill the protected view
 * fields. Helper methods turn sensor value strings into level text through DeviceUtil.
 */
package com.galdarix.uhome.uplustv.seasia.widget.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.widget.life.AirSelectedCardView;
import com.galdarix.uhome.uplustv.seasia.widget.life.AirUnSelectedCardView;
import com.galdarix.uhome.uplustv.seasia.widget.life.SafeSelectedCardView;
import com.galdarix.uhome.uplustv.seasia.widget.life.SafeUnSelectedCardView;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

public abstract class BaseCardView extends FrameLayout implements Checkable {
    /**
     * Direction codes for showAnimation. LEFT and RIGHT add a horizontal slide; NONE, or any other
     * value, only scales.
     */
    public static final int LEFT = 0x1112;
    public static final int NONE = 0x1113;
    public static final int RIGHT = 0x1114;
    /**
     * Pixel amount used in the slide offsets computed in showAnimation.
     */
    private final static int DEVIATION = 30;
    public Context context;
    /**
     * Placeholder text from the data_null_short string resource, available to subclasses.
     */
    protected String empty;
    protected TextView title;
    protected ImageView imageView;
    protected TextView location;
    protected View stroke;
    private boolean isChecked;
    /**
     * The running refresh timer, or null when none is running.
     */
    private Disposable disposable;

    public BaseCardView(@NonNull Context context) {
        this(context, null);
    }

    public BaseCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Focusable so D-pad focus can land on a card, but not clickable. Subclass constructors add
     * their content after this runs.
     */
    private void init() {
        removeAllViews();
        setFocusable(true);
        setClickable(false);
        setFocusableInTouchMode(false);
        empty = getContext().getString(R.string.data_null_short);
    }

    /**
     * Pivots at the centre so the scale grows evenly on both sides. Selecting animates the scale
     * from 1 to 1.1 and deselecting from 1.1 to 1. Unselected cards always stay at 1 and only
     * slide. Both translation animators start from translationX 0, not from the current offset.
     */
    public void showAnimation(boolean isSelect, int direction) {
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        AnimatorSet animatorSet = new AnimatorSet();
        float start = 1.1f;
        float end = 1f;
        if (isSelect) {
            start = 1f;
            end = 1.1f;
        }
        if (this instanceof BaseUnSelectedCardView) {
            start = 1f;
            end = 1f;
        }
        ObjectAnimator scaleStartX = ObjectAnimator.ofFloat(this, "scaleX", start, end);
        ObjectAnimator scaleStartY = ObjectAnimator.ofFloat(this, "scaleY", start, end);
        float translationX = 0f;

        if (this instanceof BaseUnSelectedCardView) {

            if (this instanceof AirUnSelectedCardView) {
                translationX = DEVIATION;
                if (RIGHT == direction) {
                    // Integer math. For a 200 px card, (30 - 20) / 2 = 5, so the card slides 5 px
                    // instead of 30.
                    translationX = (DEVIATION - (int) (getWidth() * (0.1))) / 2;
                }
            }

            if (this instanceof SafeUnSelectedCardView) {
                translationX = DEVIATION;
                if (LEFT == direction) {
                    translationX = (DEVIATION - (int) (getWidth() * (0.1))) / 2;
                }

            }
        } else if (this instanceof AirSelectedCardView) {
            // For a 400 px selected card the offset is 40 - 30 = 10. Selecting with LEFT therefore
            // animates translationX from 0 to -10; RIGHT sets the offset to 0.
            translationX = (int) (getWidth() * (0.1)) - DEVIATION;
            if (RIGHT == direction) {
                translationX = 0f;
            }
        } else if (this instanceof SafeSelectedCardView) {
            translationX = (int) (getWidth() * (0.1)) - DEVIATION;
            if (LEFT == direction) {
                translationX = 0f;
            }
        }

        ObjectAnimator translationLeftX = ObjectAnimator.ofFloat(this, "translationX", 0f, -translationX);
        ObjectAnimator translationRightX = ObjectAnimator.ofFloat(this, "translationX", 0f, translationX);


        // All parts of the animation run together for 600 ms and slow down toward the end.
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        switch (direction) {
            case NONE:
                animatorSet.play(scaleStartX).with(scaleStartY);
                break;
            case LEFT:
                animatorSet.play(scaleStartX).with(scaleStartY).with(translationLeftX);
                break;
            case RIGHT:
                animatorSet.play(scaleStartX).with(scaleStartY).with(translationRightX);
                break;
            default:
                animatorSet.play(scaleStartX).with(scaleStartY);
                break;
        }
        animatorSet.start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    /**
     * On detach, the child views are removed and the timer is disposed, so refreshUI is not called
     * after the card leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeAllViews();
        stopTimer();
    }

    /**
     * Marker for direction ints. With SOURCE retention it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.LOCAL_VARIABLE, ElementType.FIELD})
    public @interface Direction {

    }

    /**
     * Acts only on a real change of state, so calling setChecked(true) again does not replay the
     * animation. The air card grows with LEFT and the safe card with RIGHT, and unchecking uses
     * the opposite direction. The stroke is shown only while the card is checked, and only if a
     * subclass has set it.
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked && !isChecked) {
            isChecked = true;
            if (this instanceof AirSelectedCardView) {
                showAnimation(true, LEFT);
            } else if (this instanceof SafeSelectedCardView) {
                showAnimation(true, RIGHT);
            } else {
                showAnimation(true, NONE);
            }
            if (stroke != null) {
                stroke.setVisibility(VISIBLE);
            }
        }
        if (!checked && isChecked) {
            isChecked = false;
            if (this instanceof AirSelectedCardView) {
                showAnimation(false, RIGHT);
            } else if (this instanceof SafeSelectedCardView) {
                showAnimation(false, LEFT);
            } else {
                showAnimation(false, NONE);
            }
            if (stroke != null) {
                stroke.setVisibility(GONE);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }

    protected abstract CharSequence getTitleText();

    protected abstract void refreshUI();

    /**
     * Float.parseFloat throws on null or non-numeric text. isSelect chooses between the full text
     * and the small text for the level.
     */
    protected CharSequence getHumStatus(String data, boolean isSelect) {
        DeviceUtil.HumidityLevel level = DeviceUtil.getHumidityLevel(Float.parseFloat(data));
        return isSelect ? DeviceUtil.getHumidityText(getContext(), level) : DeviceUtil.getSmallHumidityText(getContext(), level);
    }

    protected CharSequence getPm25Status(String data, boolean isSelect) {
        DeviceUtil.Pm25Level level = DeviceUtil.getPm25Level(Float.parseFloat(data));
        return isSelect ? DeviceUtil.getPM25Text(getContext(), level) : DeviceUtil.getSmallPM25Text(getContext(), level);
    }

    protected CharSequence getCo2Status(String data, boolean isSelect) {
        DeviceUtil.CO2Level level = DeviceUtil.getCO2Level(Float.parseFloat(data));
        return isSelect ? DeviceUtil.getCO2Text(getContext(), level) : DeviceUtil.getSmallCO2Text(getContext(), level);
    }

    protected CharSequence getCh2oStatus(String data, boolean isSelect) {
        // The parsed value is multiplied by 1000 before the level is chosen; for example, "0.08"
        // is looked up as 80.
        DeviceUtil.Ch2oLevel level = DeviceUtil.getCh2oLevel(1000 * Float.parseFloat(data));
        return isSelect ? DeviceUtil.getCh2oText(getContext(), level) : DeviceUtil.getSmallCh2oText(getContext(), level);
    }

    protected CharSequence getTempStatus(String data, boolean isSelect) {
        DeviceUtil.TemperatureLevel level = DeviceUtil.getTemperatureLevel(Float.parseFloat(data));
        return isSelect ? DeviceUtil.getTempText(getContext(), level) : DeviceUtil.getSmallTempText(getContext(), level);
    }

    protected abstract
    @Direction
    int getDirection();

    /**
     * Does nothing if a subclass has not set imageView or if bitmap is null.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void startTimer() {
        // Any earlier subscription is disposed first, so attaching again does not leave two timers
        // calling refreshUI.
        stopTimer();
        // The first tick comes after 1000 ms, then one every 2000 ms. observeOn delivers the ticks
        // on the main thread so refreshUI can update views. Errors are only printed, and after an
        // error the interval stops.
        disposable = Observable.interval(1000, 2000, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        refreshUI();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Clearing the field makes repeated calls harmless; it is protected so subclasses can stop the
     * refresh early.
     */
    protected void stopTimer() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
