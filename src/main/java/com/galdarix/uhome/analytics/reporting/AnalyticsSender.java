/*
 * Turns each kind of analytics record into a protobuf message and either uploads it at once or
 * stores it for later batch upload. Each send method gets a builder from MessageBuilder and tags
 * an AccountInfo with a command code in its email field. It then passes the bytes to
 * sendWithChecksum, which puts a salted SHA-256 hex digest into the phone field before
 * dispatchPayload. dispatchPayload uploads only under the realtime report policy, and stores the
 * payload otherwise or when the upload fails. sendBatchData drains stored events for a user ID in
 * repeated batches and deletes them after each accepted upload.
 */
package com.galdarix.uhome.analytics.reporting;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.galdarix.uhome.analytics.model.AccountInfo;
import com.galdarix.uhome.analytics.model.ClientInfo;
import com.galdarix.uhome.analytics.model.FlagInfo;
import com.galdarix.uhome.analytics.model.ReportRequest;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.BatchData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.EventDurationData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.ExceptionData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.FirstStartData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.LocationData;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.StartData;
import com.galdarix.uhome.analytics.storage.EventItem;
import com.galdarix.uhome.analytics.storage.TraceStorage;
import com.galdarix.uhome.analytics.util.AppUtils;
import com.galdarix.uhome.uAnalytics.PolicyConst;
import com.zalteno.library.common.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class AnalyticsSender {

	public static boolean sendFirstStartData(Context ctx) {
		FirstStartData.Builder firstStartData = MessageBuilder.buildFirstStartData(ctx);
		AccountInfo accountInfo = new AccountInfo();
		// 1001 is the first-start command code; dispatchPayload parses it back as the storage
		// code, and buildBatchData uses the same value to parse the stored bytes as
		// FirstStartData.
		accountInfo.setEmail(String.valueOf(1001));
		FirstStartData commonData = firstStartData.build();
		AppUtils.logProtobufMessage(commonData);
		
		// The operator name is logged as UTF-8 text; this has no effect on what is sent.
		ByteString bs = commonData.getSimBytes();
		if (bs != null) {
			Logger2.debug("http_content_sim: " +  bs.toStringUtf8());
		}
		
		return sendWithChecksum(ctx, commonData.toByteArray(), accountInfo);
	}
	
	public static boolean sendStartData(Context ctx) {
		StartData.Builder startData = MessageBuilder.buildStartData(ctx);
		AccountInfo accountInfo = new AccountInfo();

		accountInfo.setEmail(String.valueOf(1002));
		StartData commonData = startData.build();
		AppUtils.logProtobufMessage(commonData);
		return sendWithChecksum(ctx, commonData.toByteArray(), accountInfo);
	}
	
	public static boolean sendLocationData(Context ctx, String source, String loc) {
		LocationData.Builder locData = MessageBuilder.buildLocationData(ctx, source, loc);
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setEmail(String.valueOf(1006));
		LocationData evDurationData = locData.build();
		AppUtils.logProtobufMessage(evDurationData);
		return sendWithChecksum(ctx, evDurationData.toByteArray(), accountInfo);
	}
	
    public static boolean sendEventData(Context context, ReportRequest evData) {
        // An invalid request is still sent, with its code, which becomes the event count, reset to
        // 0.
        if (!evData.isValid()) {
            Logger2.warning("Illegal value of acc in postEventInfo");
            evData.setCode(0);
        }

        //生成pb数据
        EventData.Builder evDataBuilder = MessageBuilder.buildEventData(evData, context);

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setEmail(String.valueOf(1004));

        EventData eventData = evDataBuilder.build();
        AppUtils.logProtobufMessage(eventData);
        return sendWithChecksum(context, eventData.toByteArray(), accountInfo);
    }

    public static boolean sendEventDuration(Context ctx, ClientInfo evDuration) {
		return sendEventDurationWithCache(ctx, evDuration, false);
	}
	
	public static boolean sendEventDurationWithCache(Context ctx, ClientInfo evDuration, boolean cache) {
		EventDurationData.Builder evDurationDataBuilder = MessageBuilder.buildEventDurationData(evDuration, ctx);
		if (cache) {
			// With cache set, the message is stored with the version code of evDuration as its
			// code and not uploaded, so false here means deferred rather than failed.
			AnalyticsFacade.saveToDatabase(ctx, evDurationDataBuilder.build().toByteArray(), evDuration.getVersionCode());
			return false;
		}
		
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setEmail(String.valueOf(1003));
		EventDurationData evDurationData = evDurationDataBuilder.build();
		AppUtils.logProtobufMessage(evDurationData);
		return sendWithChecksum(ctx, evDurationData.toByteArray(), accountInfo);
	}
	
	public static boolean sendExceptionData(Context ctx, String errorInfo, Throwable ex) {
		ExceptionData.Builder exceptionDataBuilder = MessageBuilder.buildExceptionData(ex, errorInfo, ctx);
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setEmail(String.valueOf(1005));
		ExceptionData exData = exceptionDataBuilder.build();
		AppUtils.logProtobufMessage(exData);
		return sendWithChecksum(ctx, exData.toByteArray(), accountInfo);
	}
	
	public static Boolean sendBatchData(Context context, String uid) {
		Logger2.info("get batch data success and sendMessage!");
		Integer count = 0;
		boolean sendResult  = false;
		// Each pass fetches the stored sessions for uid, sends them as one batch and deletes them
		// when the upload is accepted.
		while (true) {
			//获取一条数据进行发送后,然后在队列里面删除
			Map<String, ArrayList<EventItem>> sessions = TraceStorage.getInstance(context).getEventsByUid(uid);
			// With nothing stored on the first pass the method returns false; on a later pass it
			// keeps the previous result.
			if (sessions.size() == 0) {
				break;
			}
			//保存batch items 用来一次删除
			ArrayList<EventItem> batchArray = new ArrayList<EventItem>();
			try {
				BatchData.Builder batchDataBuilder = MessageBuilder.buildBatchData(context, sessions, batchArray, uid);
				if (batchDataBuilder.getBatchPaCount() != 0) { // 如果为0,则不发送
					AccountInfo accountInfo = new AccountInfo();
					// 2001 is the batch command code, apart from the single-record codes 1001 to
					// 1006.
					accountInfo.setEmail(String.valueOf(2001));
	
					// 增加sha256校验
					accountInfo.setPhone(sha256Hex(batchDataBuilder.build().toByteArray()));
					BatchData mBatchData = batchDataBuilder.build();
					AppUtils.logProtobufMessage(mBatchData);
					FlagInfo flagInfo = DataUploader.uploadEvent(context, mBatchData.toByteArray(), accountInfo);
					// Only an enabled flag counts as success; otherwise the stored items remain
					// for a later attempt.
					if (flagInfo.isEnabled()) {
						TraceStorage.getInstance(context).deleteEvents(batchArray);
						Logger2.info("batch send success!");
	                }
					sendResult = flagInfo.isEnabled();
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendResult = false;
			}
			// Stops after a short pass or a failure: a pass of 50 items that was sent leads to
			// another pass, while a pass of 20 items ends the loop.
			if (Integer.valueOf(batchArray.size()) < 50 || !sendResult) {
				break;
			}
		}
		return sendResult;
	}
	
	public static boolean dispatchPayload(Context ctx, byte[] commonData, AccountInfo accountInfo) {
		boolean sentResult = false;
		
		int commandCode = 0;
		if (accountInfo != null && accountInfo.getEmail() != null) {
			// The email field carries the command code as decimal text, e.g. "1004" becomes 1004;
			// non-numeric text makes parseInt throw NumberFormatException.
			commandCode = Integer.parseInt(accountInfo.getEmail());
		}

		// Only the realtime policy uploads immediately; any other policy stores the payload for
		// batch sending, and a failed realtime upload also falls back to storage.
		if (PolicyConst.UANALYTICS_REALTIME.ordinal() == AppUtils.getReportPolicy(ctx)) {
            FlagInfo uploadResult = DataUploader.uploadEvent(ctx, commonData, accountInfo);
            if (!uploadResult.isEnabled()) {
            	AnalyticsFacade.saveToDatabase(ctx, commonData, commandCode);
            } else {
            	sentResult = true;
			}
		} else {
			AnalyticsFacade.saveToDatabase(ctx, commonData, commandCode);
		}
		// True only when a realtime upload succeeded; stored payloads give false.
		return sentResult;
	}
	
	public static boolean sendWithChecksum(Context ctx, byte[] commonData, AccountInfo accountInfo) {
		// The phone field carries the checksum of the exact bytes that are dispatched.
		accountInfo.setPhone(sha256Hex(commonData));
		return dispatchPayload(ctx, commonData, accountInfo);
	}
	
	private static String sha256Hex(byte[] payload) {
        // Null or empty input gives an empty string instead of a digest.
        if (payload == null || payload.length == 0) {
            Logger2.error("sha null protoBuffer data");
            return "";
        }
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Logger2.error("sha2 error");
            e.printStackTrace();
        }
        try {
        	// The digest covers the salt prefix, the payload and the salt suffix joined in that
        	// order, with each salt taken as UTF-8 bytes.
        	messageDigest.update(concatBytes("<SHA_SALT_PREFIX>".getBytes("UTF-8"), payload, "<SHA_SALT_SUFFIX>".getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			 Logger2.error("sha2 error");
            e.printStackTrace();
		}

        byte[] arrayOfBytes = messageDigest.digest();
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < arrayOfBytes.length; i++) {
            // Masking makes the byte unsigned, e.g. -1 becomes 255 and prints as "ff"; values
            // under 16 get a leading 0, so each byte is two hex digits and the result is 64
            // characters.
            int val = ((int) arrayOfBytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append(0);
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
	
	// 字节数组拼接
    private static byte[] concatBytes(byte[] first, byte[]... rest) {
        // All lengths are summed first so one array can be allocated, e.g. lengths 3, 10 and 4
        // give 17.
        int totalLength = first.length;
        byte[][] arrays = rest;
        int arrayCount = rest.length;

        for (int i = 0; i < arrayCount; ++i) {
            byte[] array = arrays[i];
            totalLength += array.length;
        }

        // copyOf copies the first array and pads it with zeros to the total length; the loop then
        // fills the rest at increasing offsets.
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        byte[][] sources = rest;
        int sourceCount = rest.length;

        for (int j = 0; j < sourceCount; ++j) {
            byte[] source = sources[j];
            System.arraycopy(source, 0, result, offset, source.length);
            offset += source.length;
        }

        return result;
    }
	
}
