/*
 * Builds the protobuf message for each analytics record type, each starting from a shared
 * CommonData header. buildCommonDataForUser fills the header from device values cached in static
 * fields on first use and from values read on each call: session and agent from AnalyticsConfig,
 * user tag and channel from AnalyticsFacade, and the advertising ID. Each build method catches its
 * own exceptions and returns the builder as far as it got, so a failure yields a partly filled
 * message instead of an error. buildBatchData merges stored serialized records into one BatchData
 * and removes each record's own header, because the batch carries a single header for all of them.
 */
package com.galdarix.uhome.analytics.reporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galdarix.uhome.analytics.model.ClientInfo;
import com.galdarix.uhome.analytics.model.ReportRequest;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.BatchData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.BatchData.BatchPa;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.CommonData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventData.EventPa;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventDurationData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.ExceptionData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.FirstStartData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.LocationData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.StartData;
import com.galdarix.uhome.analytics.storage.EventItem;
import com.galdarix.uhome.analytics.util.AppUtils;
import com.galdarix.uhome.analytics.util.DeviceUtils2;
import com.zalteno.library.common.log.Logger2;
import com.galdarix.library.common.util.ClientIdUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MessageBuilder {

	/**
	 * Device and app values loaded together by loadDeviceInfo; a null clientId means they have not
	 * been loaded yet.
	 */
	private static String clientId;
	private static String appKey;
	private static String agent;
	private static String appVersion;
	private static String extendIdBase;
	

	public static CommonData.Builder buildCommonData(Context context) {
		return buildCommonDataForUser(context, null);
	}
	
	public static CommonData.Builder buildCommonDataForUser(Context context, String userId) {
		CommonData.Builder commonBuilder = CommonData.newBuilder();
		try {
			if (clientId == null) {
				// Runs while clientId is still null; once it is set, the cached fields, the app
				// key included, are not read again.
				loadDeviceInfo(context);//load items that will not change any more
			}
			commonBuilder.setAgent(agent);
			// Joins the cached IMEI base and the current agent from AnalyticsConfig with a hyphen,
			// e.g. base A and agent B give "A-B".
			commonBuilder.setExtendid(extendIdBase + "-" + AnalyticsConfig.getInstance().getAgent());
			commonBuilder.setAppkey(appKey);
			commonBuilder.setClientid(clientId);
			commonBuilder.setAppversion(appVersion);
			
			// load re-change data
			String session = AnalyticsConfig.getInstance().getSession();
			commonBuilder.setSession(session == null ? "" : session);
			// An explicit userId takes precedence; otherwise the custom tag is used, or an empty
			// string when there is none.
			if (userId != null) {
				commonBuilder.setUserid(userId);
			} else {
				String eCustomTag = AnalyticsFacade.getCustomTag();
				commonBuilder.setUserid(eCustomTag == null ? "" : eCustomTag);
			}
			commonBuilder.setChannel(AnalyticsFacade.getChannel(context));
			// On the main thread getAdId returns "" without fetching or caching.
			commonBuilder.setAdid(AdIdProvider.getAdId(context));
			commonBuilder.setUanalyticsversion("3.1.8_20190718173944");

			// 构造对象最后调用build
			commonBuilder.build();

		} catch (Exception e) {
			Logger2.debug("Build CommonData ProtoBuffer Error!");
			e.printStackTrace();
			
		}
		// build() above only validates the message and its result is dropped; callers get the
		// builder, which after a failure holds the fields set so far.
		return commonBuilder;
	}
	
	private static void loadDeviceInfo(Context context) {
		clientId = ClientIdUtil.getClientId(context);
		appKey = AnalyticsConfig.getInstance().getAppKey();
		// Brand and model are joined by a pipe, e.g. brand X and model Y give "X|Y".
		agent = DeviceUtils2.getBrand() + "|" + DeviceUtils2.getModel();
		extendIdBase =  DeviceUtils2.getImei(context);
		// Version name and version code are joined by a hyphen, e.g. 1.2 and 12 give "1.2-12".
		appVersion = AppUtils.getVersionName(context, context.getPackageName()) + "-" + AppUtils.getVersionCode(context, context.getPackageName());
	}
	
	public static ExceptionData.Builder buildExceptionData(Throwable ex, String stackinfo, Context context) {
		
		// Returns null when there is no context or nothing to report; when both ex and stackinfo
		// are given, the throwable's stack trace is used and stackinfo is ignored.
		if (context == null || (ex == null && stackinfo == null)) {
			return null;
		}
		ExceptionData.Builder exDataBuilder = ExceptionData.newBuilder();
		try {
			exDataBuilder.setCommon(buildCommonData(context));
		 	exDataBuilder.setErrorinfo(ex != null ? AppUtils.stackTraceToString(ex) : stackinfo);
			// The error type is the throwable's class name, or empty when only text was passed.
			exDataBuilder.setErrortype(ex == null ? "" : ex.getClass().getName());
			String sdkVersion = AppUtils.getSdkVersion(context);
			exDataBuilder.setUsdkversion(sdkVersion == null ? "" : sdkVersion);
			exDataBuilder.setTime(AppUtils.formatNow());
			exDataBuilder.setNet(AppUtils.getNetworkType2(context));
			//构造对象最后调用build
			exDataBuilder.build();
		
		} catch (Exception e) {
			Logger2.debug("Build ExceptionData ProtoBuffer Error!");
			e.printStackTrace();
		}
		return exDataBuilder;
	}
	
    /**
     * construct eventData pb
     */
    public static EventData.Builder buildEventData(ReportRequest evData, Context context) {
        EventData.Builder evDataBuilder = EventData.newBuilder();

        //add event data
        try {
            evDataBuilder.setCommon(buildCommonData(context));
            // The request's URL becomes the event ID, and its code becomes the event count.
            evDataBuilder.setEid(evData.getUrl());
            evDataBuilder.setTime(AppUtils.formatNow());
            evDataBuilder.setCount(evData.getCode());
            //如果参数列表不为空,则计算
            if (evData.getParams() != null) {
                // One EventPa builder is reused for every pair; addEventPa builds a snapshot of
                // its current contents, so each added entry keeps its own key and value.
                EventData.EventPa.Builder headerBuilder = EventPa.newBuilder();
                //取参数列表
                Iterator<String> headerIterator = evData.getParams().keySet().iterator();

                //拼接参数对
                String eventName;
                while (headerIterator.hasNext()) {
                    eventName = headerIterator.next();
                    //要加入SDK版本
                    if ("e_dev_bind".equals(evData.getUrl()) && "uv".equals(eventName)) {
                    	// For the bind event, the uv parameter is replaced by the SDK version, or
                    	// by an empty string when that is null.
                    	String sdkVesion = AppUtils.getSdkVersion(context);
                        headerBuilder.setEventKey("uv");
                        headerBuilder.setEventValue(sdkVesion == null ? "" : sdkVesion);
                    } else {
                        headerBuilder.setEventKey(eventName);
                        headerBuilder.setEventValue((String) evData.getParams().get(eventName));
                    }
                    evDataBuilder.addEventPa(headerBuilder);

                }
            }
            // The request's device ID is written into the net field.
            evDataBuilder.setNet(evData.getDeviceId());
           
            //构造对象最后调用build
            evDataBuilder.build();

        } catch (Exception e) {
            Logger2.debug("Build EventData ProtoBuffer Error!");
            e.printStackTrace();
        }
        return evDataBuilder;
    }
	
	
	@SuppressLint("NewApi")
	public static FirstStartData.Builder buildFirstStartData(Context ctx) {
		FirstStartData.Builder firstStartBuilder = FirstStartData.newBuilder();
		try {
		
			WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			//display metrics
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			
			//operator name
			String simName = DeviceUtils2.getOperatorName(ctx);
			
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			Point size = new Point();
			int numX = 0;
			int numY = 0;
			// getRealSize reports the whole display, while getMetrics above may report a smaller
			// area, so the diagonal is taken over the full panel.
			windowManager.getDefaultDisplay().getRealSize(size);
			numX = size.x;
			numY = size.y;
			float x = 0, y = 0; // 横纵的英寸数
			// Inches per axis are pixels over that axis's DPI, e.g. 1080 px at 400 dpi is 2.7 in
			// and 1920 px at 400 dpi is 4.8 in, giving a diagonal of about 5.51 that is formatted
			// as "5.5".
			x = numX / dm.xdpi;
			y = numY / dm.ydpi;
			double screen = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
			// "#.0" keeps one decimal and drops a leading zero, e.g. 0.5 becomes ".5".
			DecimalFormat df = new DecimalFormat("#.0");
			
			
			// load key fields
			firstStartBuilder.setCommon(buildCommonData(ctx));
			firstStartBuilder.setOs(AppUtils.getOsVersion(ctx));
			
			// Width and height come from getMetrics, e.g. "1080x1920".
			firstStartBuilder.setScreen(displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
			firstStartBuilder.setSim(simName);
			firstStartBuilder.setScreensize(df.format(screen));
			firstStartBuilder.setTime(AppUtils.formatNow());
			firstStartBuilder.setNet(AppUtils.getNetworkType2(ctx));
			
			
			//构造对象最后调用build
			firstStartBuilder.build();
			
		} catch (Exception e) {
			Logger2.debug("Build FirstStartData ProtoBuffer Error!");
			e.printStackTrace();
		}
		return firstStartBuilder;
	}
	
	public static StartData.Builder buildStartData(Context ctx) {
		StartData.Builder startDataBuider = StartData.newBuilder();
		try {
			startDataBuider.setCommon(buildCommonData(ctx));
			startDataBuider.setTime(AppUtils.formatNow());
			startDataBuider.setNet(AppUtils.getNetworkType2(ctx));
			
			//构造对象最后调用build
			startDataBuider.build();
		
		} catch (Exception e) {
			Logger2.debug("Build StartData ProtoBuffer Error!");
			e.printStackTrace();
		}
		return startDataBuider;
	}
	
	public static LocationData.Builder buildLocationData(Context context, String source, String location) {
		LocationData.Builder locDataBuilder = LocationData.newBuilder();
		try {
			locDataBuilder.setCommon(buildCommonData(context));
			locDataBuilder.setLocation(location);
			locDataBuilder.setSource(source);
			locDataBuilder.setTime(AppUtils.formatNow());
			locDataBuilder.setNet(AppUtils.getNetworkType2(context));
			
			//构造对象最后调用build
			locDataBuilder.build();
		
		} catch (Exception e) {
			Logger2.debug("Build LocationData ProtoBuffer Error!");
			e.printStackTrace();
		}
		return locDataBuilder;
	}

	public static EventDurationData.Builder buildEventDurationData(ClientInfo duration, Context context) {
		EventDurationData.Builder evDurationDataBuilder = EventDurationData.newBuilder();
		try {
			evDurationDataBuilder.setCommon(buildCommonData(context));
			// ClientInfo fields map by position: channel holds the start time, model the end time,
			// app key the event ID, user ID the label, and device ID the net value.
			evDurationDataBuilder.setStarttime(duration.getChannel());
			evDurationDataBuilder.setEndtime(duration.getModel());
			evDurationDataBuilder.setEventid(duration.getAppKey());
			evDurationDataBuilder.setLabel(duration.getUserId() == null ? "" : duration.getUserId());
			evDurationDataBuilder.setNet(duration.getDeviceId());
		 	
		 	//构造对象最后调用build
			evDurationDataBuilder.build();
			
		} catch (Exception e) {
			Logger2.debug("Build EventDurationData ProtoBuffer Error!");
			e.printStackTrace();
		}
		return evDurationDataBuilder;
	}
	
	
	public static BatchData.Builder buildBatchData(Context context, Map<String, ArrayList<EventItem>> sessions, ArrayList<EventItem> batchArray, String uid) {
		BatchData.Builder batchDataBuilder =  BatchData.newBuilder();
		CommonData.Builder mCommon = buildCommonData(context);
		try {
			// A batch has one header, with the user ID set to uid, so every merged record is
			// attributed to it.
			mCommon.setUserid(uid);
			batchDataBuilder.setCommon(mCommon);
			//循环session
			Iterator<String> iterator = sessions.keySet().iterator();
			while (iterator.hasNext()) {
				String sessionKey = iterator.next();
				ArrayList<EventItem> eventItems = sessions.get(sessionKey);
				// Every fetched item is recorded for deletion before any filtering, so skipped and
				// unparseable items are deleted with the rest after an accepted upload.
				batchArray.addAll(eventItems);
				for (int i = 0; i < eventItems.size(); i++) {
					// Content that is null or the text "null" is skipped and produces no BatchPa.
					if (eventItems.get(i).getContentData() != null && !"null".equals(eventItems.get(i).getContentData())) {
						
						BatchPa.Builder batchPABuilder = BatchPa.newBuilder();
						// Each entry carries its session key, so records from several sessions
						// share one batch.
						batchPABuilder.setSs(sessionKey);
						batchPABuilder.setCmd(eventItems.get(i).getCmd()+"");
						try {
						// The command code chooses the message type the stored bytes are parsed
						// as, and each parsed header is cleared because the batch header replaces
						// it; an unknown code still adds an entry with only the session and
						// command set.
						switch (eventItems.get(i).getCmd()) {
						case 1001 :
							FirstStartData.Builder firstStartDataBuilder = FirstStartData.parseFrom(eventItems.get(i).getContentData()).toBuilder();
							firstStartDataBuilder.clearCommon();
							batchPABuilder.setFirstStartData(firstStartDataBuilder);
							break;
						case 1002 :
							StartData.Builder startDataBuilder = StartData.parseFrom(eventItems.get(i).getContentData()).toBuilder();
							startDataBuilder.clearCommon();
							batchPABuilder.setStartData(startDataBuilder);
							break;
						case 1003 :
							EventDurationData.Builder eventDurationDataBuilder = EventDurationData.parseFrom(eventItems.get(i).getContentData()).toBuilder();
							eventDurationDataBuilder.clearCommon();
							batchPABuilder.setEventDurationData(eventDurationDataBuilder);
							break;
						case 1004 :
							EventData.Builder eventDataBuilder = EventData.parseFrom(eventItems.get(i).getContentData()).toBuilder();
							eventDataBuilder.clearCommon();
							batchPABuilder.setEventData(eventDataBuilder);
							break;
						case 1005 :
							ExceptionData.Builder exceptionDataBuilder = ExceptionData.parseFrom(eventItems.get(i).getContentData()).toBuilder();
							exceptionDataBuilder.clearCommon();
							batchPABuilder.setExceptionData(exceptionDataBuilder);
							break;
						case 1006 :
							LocationData.Builder locationDataBuilder = LocationData.parseFrom(eventItems.get(i).getContentData()).toBuilder();
							locationDataBuilder.clearCommon();
							batchPABuilder.setLocationData(locationDataBuilder);
							break;
						default :
							break;
						}
						} catch (Exception e) {
							// An unparseable stored message is skipped, and the merge goes on.
							e.printStackTrace();
							continue;
						}
						// Reached only when parsing succeeded or the code matched no case.
						batchDataBuilder.addBatchPa(batchPABuilder);//多个Session
					}
					
				}
				
			}
			
			
		} catch (Exception e) {
			// Any other failure ends the merge, and BatchPa entries already added stay in the
			// returned builder.
			e.printStackTrace();
		}
		
		return batchDataBuilder;
	}
	
	
}
