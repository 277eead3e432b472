/*
 * Shows country names as RecyclerView rows, one TextView per row. It forwards taps and long
 * presses to an optional OnItemClickListener, along with the row's current position. The list is
 * kept by reference, not copied.
 */
package com.galdarix.uhome.uplustv.seasia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;

import java.util.List;

/**
 *  国家下拉
 */
public class CountryDropdownAdapter extends RecyclerView.Adapter<CountryDropdownAdapter.ViewHolder>  {
    private static final String TAG = "CountryDropdownAdapter";

    private Context mContext;
    private List<String> listCountry;


    public CountryDropdownAdapter(Context context, List<String> countryList){
        mContext = context;
        listCountry = countryList;
    }

    @NonNull
    @Override
    public CountryDropdownAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_country_dropdown_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryDropdownAdapter.ViewHolder viewHolder, int position) {
        String country = listCountry.get(position);
        viewHolder.txtCountry.setText(country);
        // Handlers are attached only if a listener is already set at bind time; setting one later
        // leaves existing rows without handlers until they are bound again.
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of using the bound one, so it still
                    // matches after rows move.
                    int position = viewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(viewHolder.itemView, position);
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = viewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(viewHolder.itemView, position);
                    // Returning false leaves the long press unconsumed by this handler.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return listCountry == null ? 0 : listCountry.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCountry;
        public ViewHolder(View itemView) {
            super(itemView);
            txtCountry = (TextView) itemView.findViewById(R.id.txt_country);
        }
    }

    //define interface
    public static interface OnItemClickListener {
        /**
         * Both callbacks receive the row's item view and its layout position.
         */
        void onItemClick(View view, int position);
        void onItemLongClick(View view , int postion);
    }

    /**
     * Null until setOnItemClickListener is called; rows bound while it is null get no click
     * handlers.
     */
    private OnItemClickListener mOnItemClickListener ;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
