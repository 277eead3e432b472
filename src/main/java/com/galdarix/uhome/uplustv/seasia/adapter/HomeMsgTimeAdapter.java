/*
 * Binds a list of TVMsgInfo messages to timeline rows, each showing the message date, its weekday,
 * a type icon and a text. The weekday comes from parsing the date as yyyy-MM-dd and passing a
 * Calendar to UIUtil.getFormatWeek. A date that fails to parse leaves the weekday empty but still
 * shows the raw date string. The top line is hidden for the first row only. Type codes 033 and 000
 * show the title; other types show the content.
 */
package com.galdarix.uhome.uplustv.seasia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.data.TVMsgInfo;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *   全局消息
 */
public class HomeMsgTimeAdapter extends RecyclerView.Adapter<HomeMsgTimeAdapter.ViewHolder> {
    private static final String TAG = "HomeMsgTimeAdapter";

    private Context mContext;
    private List<TVMsgInfo> tvMsgInfos;

    public HomeMsgTimeAdapter(Context context, List<TVMsgInfo> msglist) {
        mContext = context;
        tvMsgInfos = msglist;
    }

    @NonNull
    @Override
    public HomeMsgTimeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_msg_item,parent,false);
        return new HomeMsgTimeAdapter.ViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeMsgTimeAdapter.ViewHolder holder, int position) {
        TVMsgInfo tvMsgInfo = tvMsgInfos.get(position);
        String title = tvMsgInfo.getTitle();
        String content = tvMsgInfo.getContent();
        String date = tvMsgInfo.getMsgDate();
        // Stays empty if parsing fails, so the week text is cleared rather than left over from a
        // recycled row.
        String week = "" ;
        try {
            // A string whose start cannot be parsed with this pattern throws ParseException, which
            // is logged and skipped.
            Date newDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date) ;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(newDate);
            week =  UIUtil.getFormatWeek(mContext, calendar);
        } catch (ParseException e) {
            Log.e(TAG, "SimpleDateFormat ParseException Date = " + date );
            e.printStackTrace();
        }

        // Both branches set visibility because rows are recycled; INVISIBLE keeps the line's
        // space, so the first row lines up with the rest.
        if(position == 0){
            holder.topLine.setVisibility(View.INVISIBLE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        holder.monthTextView.setText(date);
        holder.weekTextView.setText(week);

        switch (tvMsgInfo.getType()) {
            case "033" : //恋爱消息
                holder.ivTypemsg.setImageResource(R.drawable.icon_msg_time_love);
                holder.contentTextView.setText(title);
                break;
            case "000" : //设备消息
                holder.ivTypemsg.setImageResource(R.drawable.icon_msg_time_device);
                holder.contentTextView.setText(title);
                break;
            // Unknown types reuse the device icon but show the content instead of the title.
            default:
                holder.ivTypemsg.setImageResource(R.drawable.icon_msg_time_device);
                holder.contentTextView.setText(content);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return tvMsgInfos == null ? 0 : tvMsgInfos.size();
    }


    /**
     * Caches the row's views once per holder, so binding needs no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTypemsg ;
        TextView monthTextView;
        TextView weekTextView;
        TextView contentTextView;

        View topLine ;

        public ViewHolder(View holderView) {
            super(holderView);
            contentTextView = (TextView) holderView.findViewById(R.id.home_msg_item_contentId);
            monthTextView = (TextView) holderView.findViewById(R.id.home_msg_item_month);
            weekTextView = (TextView) holderView.findViewById(R.id.home_msg_item_week);
            ivTypemsg = (ImageView) holderView.findViewById(R.id.home_msg_item_top);
            topLine = holderView.findViewById(R.id.msg_time_top_line);
        }
    }
}
