/*
 * Gives the app a static API for usage statistics, custom and timed events, error logs, location
 * and tags, forwarded to AnalyticsFacade. A HandlerThread started when the class loads owns one
 * Handler, and most methods wrap their work in an InitTask posted to it, so the work runs off the
 * caller's thread, one task at a time in posting order. onKillProcess instead calls the facade
 * directly, setExceptionCatchEnabled also calls CrashHandler2 on the caller's thread, and
 * onTraceEvent jumps to the front of the queue.
 */
package com.galdarix.uhome.uAnalytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.galdarix.uhome.analytics.reporting.AnalyticsFacade;
import com.galdarix.uhome.analytics.reporting.CrashHandler2;
import com.galdarix.uhome.analytics.reporting.InitTask;

import java.util.HashMap;
import java.util.Map;

public class MobEvent {
	/**
	 * Joins the release version and release date with an underscore; getVersion returns it.
	 */
	public static final String UANALYTICS_VERSION = BuildConfig.RELEASE_VERSION + "_" + BuildConfig.RELEASE_DATE;
	private static Handler handler;
	static {
		// Runs once at class load, so handler exists before any static method can post to it.
		initUAnalyticsHandler();
	}

	/** 启动异步线程处理Uanalytics处理线程 */
	private static void initUAnalyticsHandler() {
		HandlerThread ht = new HandlerThread("MobEvent");
		ht.start();
		// The Handler is bound to the new thread's looper, so posted tasks run on that thread
		// rather than the caller's.
		handler = new Handler(ht.getLooper());
	}

	// uAnalytics 必须在应用中要调用的接口
	/**
	 * 统计开始时长
	 * */
	public static void onResume(final Context context) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				// onResume and onPause are queued on the same thread, so a begin posted before an
				// end is handled first.
				AnalyticsFacade.beginAppUse(context);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 结束统计时长
	 * */
	public static void onPause(final Context context) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.endAppUse(context);
			}
		};
		handler.post(initTask);
	}

	// 自定义事件
	/**
	 * 事件统计1
	 * 
	 * @param context
	 *            上下文
	 * @param event
	 *            事件名字
	 */
	public static void onEvent(final Context context, final String event) {
		// Every onEvent overload ends in the four-argument one; this form passes a null map and a
		// count of 1.
		onEvent(context, event, 1);
	}
    
	/**
	 * 事件统计2，比事件统计1多了一个事件次数
	 * 
	 * @param context  上下文
	 * @param event   事件名字
	 * @param value   事件次数
	 */
	public static void onEvent(final Context context, final String event, int value) {
		onEvent(context, event, null, value);
	}

	/**
	 * 事件统计3，比事件统计2多了一个map，最终事件内容为 事件主体 + key-value对
	 * 
	 * @param map  key-value对
	 * 			
	 * */
	public static void onEvent(final Context context, final String event, final Map<String, String> map) {
		onEvent(context, event, map, 1);
	}

	/**
	 * 事件统计4，比事件统计3多了一个event_count
	 * 
	 * @param map  上面说的map
	 * @param event_count   事件次数
	 * 
	 * */
	public static void onEvent(final Context context, final String event, final Map<String, String> map,
			final int event_count) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				// The map is captured by reference and read only when the task runs, so changes
				// the caller makes after posting can be seen here.
				AnalyticsFacade.trackEvent(context, event, map, event_count);
			}
		};
		handler.post(initTask);

	}

	// 事件开始和结束
	/**
	 * 开始发送计数
	 * @param context 上下文
	 * @param event   事件后缀
	 * @param label   开始计数label
	 * */
	public static void onEventStart(final Context context, final String event, final String label) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.beginTimedEvent(context, event, label);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 结束计数
	 * @param event  上面所述的事件后缀
	 * @param label  结束计数label
	 * */
	public static void onEventEnd(final Context context, final String event, final String label) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.endTimedEvent(context, event, label);
			}
		};
		handler.post(initTask);
	}

	// 异常
	/**
	 * 设置是否开启异常捕获
	 * */
	public static void setExceptionCatchEnabled(final Context context, final Boolean isEnable) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
			}
		};
		handler.post(initTask);
		// This call runs immediately on the caller's thread while the posted task has an empty
		// body, so the setting can take effect before tasks queued earlier have run.
		CrashHandler2.setExceptionCatchEnabled(context, isEnable);
	}

	/**
	 * 记录捕获到的异常。基于Throwable e
	 * */
	public static void postException(final Context context, final Throwable e) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.saveErrorLog(context, "", e);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 记录捕获到的异常。基于String exception
	 * */
	public static void postException(final Context context, final String exception) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				// The cast fixes which saveErrorLog overload the null argument binds to; the
				// Throwable variant instead passes an empty message.
				AnalyticsFacade.saveErrorLog(context, exception, (Throwable) null);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 自动获取经纬度
	 * */
	public static void setAutoLocation(final Context context) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.collectAutoLocation(context);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 设置经纬度
	 * */
	public static void setLocation(final Context context, final double latitude, final double longitude) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.reportLocation(context, latitude, longitude);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 设置接入的sdk版本
	 * */
	public static void bindUSDK(final Context context, final String sdkversion) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.setSdkVersion(context, sdkversion);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 用来和服务器进行关联
	 * */
	public static void bindUserId(final Context context, final String UserId) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.setCustomTag(context, UserId);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 进程退出前调用
	 * */
	public static void onKillProcess(final Context context) {
		// Runs synchronously on the calling thread, so tasks still waiting in the handler's queue
		// may not have run when flushAll is called.
		AnalyticsFacade.flushAll(context);
	}

	public static void onKillProcess(Context context, Throwable e) {
		// 杀死进程时，记下调必要日志
		AnalyticsFacade.saveThrowable(context, e);
		AnalyticsFacade.flushAll(context);
	}

	/**
	 * 当前版本信息
	 * */
	public static String getVersion(Context context) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
			}
		};
		handler.post(initTask);
		// The version string is returned right away without waiting for the posted task.
		return UANALYTICS_VERSION;
	}

	/**
	 * 设置渠道
	 * */
	public static void setChannel(final Context context, final String channel) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.setChannel(channel);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 是否显示日志。用于调试。
	 * */
	public static void setLogLevel(final Context context, final LogLevel level) {
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.setLogLevel(level);
			}
		};
		handler.post(initTask);
	}

	/**
	 * 优先处理的事件统计，插入到处理队列最前面
	 * @param context   上下文
	 * @param eventName  事件名称
	 * @param map		见 onEvent
	 * */
	protected static void onTraceEvent(final Context context, final String eventName, final HashMap<String,String> map){
		InitTask initTask = new InitTask(context, handler) {
			@Override
			public void run() {
				AnalyticsFacade.trackEventMap(context, eventName, map);
			}
		};
		// postAtFrontOfQueue puts this task ahead of all pending ones, so it can run before events
		// posted earlier.
		handler.postAtFrontOfQueue(initTask);
	}
}
