/*
 * Lists the current user's push messages, or shows an empty placeholder when there are none. The
 * user id is read in onCreate, the list is loaded when the view is created, and it is loaded again
 * each time the fragment is shown after being hidden. The list adapter is built once on the first
 * non-empty load and later loads only notify it of changes. Views and data are released in
 * onDestroy.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.adapter.HomeMsgTimeAdapter;
import com.galdarix.uhome.uplustv.seasia.data.TVMsgInfo;
import com.galdarix.uhome.uplustv.seasia.manager.DataManager;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 */

public class MainMessageFragment extends BaseFragment {

    /**
     * Shared with the adapter; it is cleared and refilled in place on each refresh.
     */
    private List<TVMsgInfo> messageList = new ArrayList<>();

    private HomeMsgTimeAdapter adapter;

    private RecyclerViewTV lvMessage;

    private LinearLayout layoutEmpty;

    private DataManager dataManager;

    private static final String TAG = "MainMessageFragment";

    private String userId;

    public static MainMessageFragment newInstance() {
        Bundle args = new Bundle();
        MainMessageFragment fragment = new MainMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Scrolls the list back to the top but still lets the caller handle back.
        scrollToTop();
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.getInstance();
        // Read once, so messages stay tied to the user who was current when the fragment was
        // created.
        userId = UserManager.getInstance(getActivity()).getCurrentUser().getId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_center, container, false);
        lvMessage = (RecyclerViewTV) rootView.findViewById(R.id.msg_list);
        layoutEmpty = (LinearLayout) rootView.findViewById(R.id.msg_none);
        refreshData();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads messages whenever the fragment becomes visible again.
            refreshData();
        }
    }

    public void scrollToTop() {
        // Does nothing while the empty placeholder is shown.
        if (lvMessage.getVisibility() == View.VISIBLE) {
            lvMessage.scrollToPosition(0);
        }
    }

    private void refreshData() {
        // An empty result hides the list and shows the placeholder; the adapter is then left as it
        // was.
        List<TVMsgInfo> notifications = dataManager.getPushMsgList(userId);
        messageList.clear();
        if (!notifications.isEmpty()) {
            messageList.addAll(notifications);
            lvMessage.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            setAdapter();
        } else {
            //消息为空
            lvMessage.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void setAdapter() {
        //有消息
        if (adapter == null) {
            // Built only on the first non-empty load, with a vertical list whose selected item is
            // centred.
            adapter = new HomeMsgTimeAdapter(getActivity(), messageList);
            LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
            gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            lvMessage.setLayoutManager(gridLayoutManager);
            lvMessage.setAdapter(adapter);
            lvMessage.setFocusable(false);
            lvMessage.setSelectedItemAtCentered(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //设置刷新信息的焦点
    public void requestFocus() {
        // Focus is only asked for when there is at least one message to land on.
        if (messageList != null && messageList.size() > 0) {
            lvMessage.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        messageList = null;
        adapter = null;
        lvMessage = null;
        layoutEmpty = null;
        super.onDestroy();
    }
}
