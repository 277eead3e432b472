/*
 * Gives app-wide access to stored push messages and to the cloud new-version query through one
 * lazily created singleton. The Persistence instance is fetched once when the singleton is built
 * and answers message lookups directly. The version query needs the Context stored by init, so
 * init must run before getNewVersion. Cloud results are converted into UplusGetNewVersionResult
 * before they reach the caller's handler, and failures go to HttpUtils.
 */
package com.galdarix.uhome.uplustv.seasia.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.UpCloudResponseCallback;
import com.galdarix.uhome.tvupcloud.asiaapi.AsiaApi;
import com.galdarix.uhome.tvupcloud.asiaapi.response.GetNewVersionResult;
import com.galdarix.uhome.uplustv.seasia.data.TVMsgInfo;
import com.galdarix.uhome.uplustv.seasia.data.UplusGetNewVersionResult;
import com.galdarix.uhome.uplustv.seasia.database.Persistence;
import com.galdarix.uhome.uplustv.seasia.util.HttpUtils;

import java.util.List;

public class DataManager {
    private static final String TAG = DataManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance to another thread.
     */
    private static volatile DataManager instance;
    private Context mContext;

    private Persistence persistence;

    private DataManager() {
        this.persistence = Persistence.getInstance();
    }

    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's context, so an Activity passed here
     * is not held by the singleton.
     */
    public synchronized void init(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Passes the type straight to Persistence; how it filters and what it returns for an unknown
     * type is decided there.
     */
    public List<TVMsgInfo> getPushMsgList(String type) {
        return persistence.getPushMsgList(type);
    }

    /**
     * Only the payload from result.getData() is copied into the wrapper, and the cloud message
     * text is dropped. On failure the error is logged and then passed to HttpUtils with the login
     * flag fixed to true.
     */
    public void getNewVersion(final ResultHandler<UplusGetNewVersionResult> handler) {
        AsiaApi.getInstance(mContext.getApplicationContext()).getNewVersion(new UpCloudResponseCallback<GetNewVersionResult>() {
            @Override
            public void onSuccess(GetNewVersionResult result, String msg) {
                UplusGetNewVersionResult uplusGetNewVersionResult = new UplusGetNewVersionResult();
                uplusGetNewVersionResult.setNewVersionResultBean(result.getData());
                handler.onSuccess(uplusGetNewVersionResult);
            }

            @Override
            public void onFailure(Throwable exception) {
                Log.d(TAG, "getNewVersion exception=" + exception);
                HttpUtils.dealWithErrorResponse(mContext, true, handler, exception);
            }
        });
    }
}
