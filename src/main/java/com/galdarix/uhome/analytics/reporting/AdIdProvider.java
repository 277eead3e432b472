/*
 * Reads the advertising ID by binding to the Google Play services identifier service and calling
 * it through raw Binder transactions, then caches the outcome for the process. getAdId is the
 * entry point: it returns the cached value, or on a worker thread calls fetchAdInfo under the
 * class lock. fetchAdInfo checks that the Play Store package is installed and binds with an
 * AdIdServiceConnection. It then blocks in takeBinder until onServiceConnected hands over the
 * IBinder, wraps it in AdIdServiceProxy for the two remote calls, and unbinds in finally. Neither
 * entry point blocks on the main thread: getAdId returns an empty string there and fetchAdInfo
 * throws.
 */
package com.galdarix.uhome.analytics.reporting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalteno.library.common.log.Logger2;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdIdProvider {

    /**
     * Holds the cached result and is volatile so the unlocked read in getAdId sees a value stored
     * inside the synchronized block. null means no attempt has finished yet; an empty string means
     * the last attempt failed or tracking is limited.
     */
    private static volatile String adId;

    /**
    * 获取adId，内部调用fetchAdInfo，再将结果进行封装和返回
    *  
    */
    public static String getAdId(Context context) {
		// Read once into a local so the null check and the return use the same value without
		// taking the lock.
		String cached = adId;
		if (cached != null) {
			return cached;
		}
		// The main thread must not wait on a fetch that needs the main thread to connect.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return "";
		}
		// Double-checked locking: one thread binds at a time, and threads that waited find the
		// stored result on the second check instead of binding again.
		synchronized (AdIdProvider.class) {
			if (adId != null) {
				return adId;
			}
			// Starts as "" so a failed attempt is cached too, and later calls return at once
			// instead of binding again.
			String result = "";
			try {
				AdIdInfo idInfo = fetchAdInfo(context);
				// When the user limits ad tracking, the ID is discarded and the empty string is
				// cached instead.
				if (idInfo != null && !idInfo.getLimitAdTracking()) {
					result = idInfo.getId();
				}
			} catch (Exception e) {
				// Exceptions from the fetch, such as a missing Play Store, a refused bind or a
				// remote error, are logged and leave result empty.
				Logger2.info("get adid fail");
			}
			adId = result;
			return result;
		}
	}

    /**
    * 获取Google广告ID信息，不能在主线程调用
    *  
    */
    public static AdIdInfo fetchAdInfo(Context context) {
        // Bind callbacks are delivered on the main thread, so waiting in takeBinder from that
        // thread would never end; this check stops before any bind.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            PackageManager pm = context.getPackageManager();
            try {
                // Throws NameNotFoundException when the Play Store package is absent, which ends
                // the fetch before any bind attempt.
                pm.getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                throw e;
            }
            AdIdServiceConnection connection = new AdIdServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // 尝试绑定Google Play服务
            boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // A false result means no connection callback will come, so the method stops here
            // rather than blocking in takeBinder.
            if (!result) {
                throw new IOException("Google Play connection failed");
            }
            try {
                // Blocks until the connection supplies the binder; the ID is read first and the
                // limit-tracking flag second, each in its own transaction.
                AdIdServiceProxy adIdServiceProxy = new AdIdServiceProxy(connection.takeBinder());
                return new AdIdInfo(adIdServiceProxy.getAdvertisingId(), adIdServiceProxy.isAdTrackingLimited(true));
            } catch (Exception e) {
                throw e;
            } finally {
                // Unbinds on both the success and the failure path, so a fetch leaves no
                // connection open.
                context.unbindService(connection);
            }
        } catch (Throwable t) {
            // Every caught throwable, checked ones included, is rethrown unwrapped, so callers see
            // the original IOException or RemoteException.
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Immutable pair of the advertising ID and the limit-ad-tracking flag from one fetch.
     */
    public static final class AdIdInfo {

        private final String  id;  //广告ID
        private final boolean limitAdTracking; //是否限制广告跟踪

        /**
        *  基本参数初始化
        *  
        */
        AdIdInfo(String id, boolean isLAT) {
            this.id = id;
            this.limitAdTracking = isLAT;
        }

        public String getId() {
            return this.id;
        }

        public boolean getLimitAdTracking() {
            return this.limitAdTracking;
        }
    }

    /**
     * Each call writes the interface token, sends a transaction by code, rethrows any remote
     * exception and reads a single reply value.
     */
    private static final class AdIdServiceProxy implements IInterface {

        private IBinder binder; // Google Play服务绑定器

        /**
        *  基本参数初始化
        *  
        */
        public AdIdServiceProxy(IBinder pBinder) {
            this.binder = pBinder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        // 获取AdvertisingId  --　Google Play服务AIDL调用
        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // 创建发送包裹
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"); // 接口标记符
                // Transaction code 1 answers with the ID string; flag 0 makes it a blocking
                // two-way call.
                this.binder.transact(1, data, reply, 0);
                // Rethrows an exception reported by the service before the reply value is read.
                reply.readException();
                String s = reply.readString();
                return s;
            } finally {
                // Both parcels go back to the pool whether or not the call failed.
                reply.recycle();
                data.recycle();
            }
        }

        // 是否限制广告跟踪
        public boolean isAdTrackingLimited(boolean pIsAdTrackingLimited) throws RemoteException {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try {
                // 创建发送包裹
                localParcel1.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag is sent as 1 or 0; fetchAdInfo passes true.
                localParcel1.writeInt(pIsAdTrackingLimited ? 1 : 0);
                // 发送请求
                this.binder.transact(2, localParcel1, localParcel2, 0);
                // 读取接收包裹
                localParcel2.readException();
                // Any nonzero reply means tracking is limited.
                boolean bool = localParcel2.readInt() != 0;
                return bool;
            } finally {
                localParcel2.recycle();
                localParcel1.recycle();
            }
        }
    }

    /**
     * Bridges the asynchronous bind callback to the blocking fetch: the callback puts the binder
     * into a one-slot queue and takeBinder waits on it.
     */
    private static final class AdIdServiceConnection implements ServiceConnection {

        /**
         * Set by the first takeBinder call; a second call throws IllegalStateException.
         */
        boolean consumed = false;
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        public AdIdServiceConnection() {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks only when the single slot is already full.
                this.binderQueue.put(service);
            } catch (InterruptedException localInterruptedException) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        // 取出绑定器
        public IBinder takeBinder() throws InterruptedException {
            IBinder binder = null;
            // 进行绑定器判断
            if (this.consumed) { // 不能重复获取绑定器
                throw new IllegalStateException();
            } else {
                this.consumed = true;
                // Waits with no timeout until onServiceConnected supplies the binder.
                binder = this.binderQueue.take();
                return binder;
            }
        }

    }


}
