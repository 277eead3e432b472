/*
 * Pages a fixed list of ImageViews. Each page object is the ImageView itself, added to the
 * container when it is instantiated and removed when it is destroyed, so isViewFromObject can
 * compare by identity.
 */
package com.galdarix.uhome.uplustv.seasia.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class RoomImageAdapter extends PagerAdapter {
    private List<ImageView> mImageViewList;
    public RoomImageAdapter(List<ImageView> imageViewList) {
        mImageViewList = imageViewList;
    }
    @Override
    public int getCount() {
        return  mImageViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // On every instantiation the container is made non-focusable and non-clickable, so the
        // container itself takes neither focus nor clicks.
        container.setFocusable(false);
        container.setClickable(false);
        container.addView(mImageViewList.get(position));
        return mImageViewList.get(position);
    }
}
