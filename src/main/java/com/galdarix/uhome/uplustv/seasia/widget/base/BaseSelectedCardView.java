/*
 * Builds the expanded form of a card. It inflates a shared layout with a title, location,
 * background image, stroke and four status/name/value rows, and stores those views in fields for
 * subclasses to fill. The inflated content is added at the selected card dimensions that
 * SwitchCardLayout also uses for this card's bounds.
 */
package com.galdarix.uhome.uplustv.seasia.widget.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;

public abstract class BaseSelectedCardView extends BaseCardView {
    protected View layout;
    protected TextView status1;
    protected TextView status2;
    protected TextView status3;
    protected TextView status4;
    protected TextView name1;
    protected TextView name2;
    protected TextView name3;
    protected TextView name4;
    protected TextView value1;
    protected TextView value2;
    protected TextView value3;
    protected TextView value4;

    public BaseSelectedCardView(@NonNull Context context) {
        this(context, null);
    }

    public BaseSelectedCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSelectedCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * The layout is inflated with a null parent, so the size of its root comes only from the
     * LayoutParams passed to addView. getTitleText is called from within construction, before a
     * subclass's field initializers have run, so implementations must not depend on subclass
     * instance fields.
     */
    private void init(Context context) {
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_base_selected_cardview, null, false);
        title = (TextView) view.findViewById(R.id.title);
        location = (TextView) view.findViewById(R.id.location);
        imageView = (ImageView) view.findViewById(R.id.bg);
        stroke = view.findViewById(R.id.stroke);
        title.setText(getTitleText());
        status1 = (TextView) view.findViewById(R.id.status1);
        status2 = (TextView) view.findViewById(R.id.status2);
        status3 = (TextView) view.findViewById(R.id.status3);
        status4 = (TextView) view.findViewById(R.id.status4);
        name1 = (TextView) view.findViewById(R.id.name1);
        name2 = (TextView) view.findViewById(R.id.name2);
        name3 = (TextView) view.findViewById(R.id.name3);
        name4 = (TextView) view.findViewById(R.id.name4);
        value1 = (TextView) view.findViewById(R.id.value1);
        value2 = (TextView) view.findViewById(R.id.value2);
        value3 = (TextView) view.findViewById(R.id.value3);
        value4 = (TextView) view.findViewById(R.id.value4);


        // Every name and value label gets the same size, overriding the sizes in the layout. The
        // unit is COMPLEX_UNIT_PX because the dimension is already in pixels and must not be
        // scaled a second time.
        int size = getResources().getDimensionPixelSize(R.dimen.text_size_20px);
        name1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        name2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        name3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        name4.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        value1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        value2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        value3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        value4.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        layout = view.findViewById(R.id.layout);
        // The stroke starts hidden to match the unchecked state; setChecked(true) shows it.
        stroke.setVisibility(GONE);
        addView(view, new LayoutParams(getResources().getDimensionPixelSize(R.dimen.switch_card_select_width), getResources().getDimensionPixelSize(R.dimen.switch_card_height)));
    }

}
