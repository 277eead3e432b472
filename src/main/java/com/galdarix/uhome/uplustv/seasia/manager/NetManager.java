/*
 * Reports which kind of network is connected and shows a toast when there is none, through a
 * lazily created singleton that holds the application context. getNetworkState checks Ethernet,
 * then Wi-Fi, then mobile, and returns the first one that is connected or still connecting. So a
 * box with both Ethernet and Wi-Fi up reports NETWORK_ETHERNET.
 */
package com.galdarix.uhome.uplustv.seasia.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

public class NetManager {

    /**
     * Return values of getNetworkState. NETWORK_NONE is 0 and is the value callers test for
     * "offline".
     */
    public final static int NETWORK_NONE = 0;
    public final static int NETWORK_WIFI = 1;
    public final static int NETWORK_MOBILE = 2;
    public final static int NETWORK_ETHERNET = 3;
    private static final String TAG = NetManager.class.getSimpleName();

    private static NetManager nm;

    private Context mContext;

    private NetManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists. The context passed
     * to later calls is ignored.
     */
    public static NetManager getInstance(Context context) {
        if(nm == null) {
            synchronized (NetManager.class) {
                if(nm == null) {
                    nm = new NetManager(context);
                }
            }
        }

        return nm;
    }


    /**
     * A state of CONNECTING counts as available, so a link still being set up returns its type
     * rather than NETWORK_NONE. A null NetworkInfo for a type, for example a device without that
     * interface, just moves on to the next type.
     */
    public int getNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo.State state;
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if(networkInfo != null){
            state = networkInfo.getState();
            if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
                return NETWORK_ETHERNET;
            }
        }
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(networkInfo != null){
            state = networkInfo.getState();
            if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
                return NETWORK_WIFI;
            }
        }
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(networkInfo != null){
            state = networkInfo.getState();
            if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
                return NETWORK_MOBILE;
            }
        }
        return NETWORK_NONE;
    }

    /**
     * Returns true only when a toast was shown because no network was found. The logged state and
     * the tested state come from two separate queries, so they can differ if the network changes
     * between them.
     */
    public boolean toastNetworkUnavailable(){
        Log.d(TAG, "toastNetworkUnavailable netstate=" + getNetworkState());
        if(getNetworkState() == NETWORK_NONE) {
            MToast.makeToast(R.string.network_none);
            return true;
        }
        return false;
    }
}
