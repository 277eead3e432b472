/*
 * Shared network helpers: turning a failure into an error object for a result handler, logging in
 * again when the server rejects the session, JSON conversion, and a request signature.
 * dealWithErrorResponse classifies the throwable and may call checkToken. checkToken logs in again
 * with the stored credentials and, if that fails, clears the stored session and opens the login
 * screen.
 */
package com.galdarix.uhome.uplustv.seasia.util;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.UpCloudException;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.config.ServerConfigImpl;
import com.galdarix.uhome.uplustv.seasia.data.ErrorType;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.ui.LoginActivity;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

import java.lang.reflect.Type;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();

    private static GsonBuilder builder = new GsonBuilder();
    private static Gson gson = builder.create();

    /**
     * 统一错误处理
     *
     * @param shouldCheckToken 是否检查token
     */
    public static <T extends UplusResult> void dealWithErrorResponse(Context context, boolean shouldCheckToken, ResultHandler<T> handler, Throwable throwable) {
        // Without a handler nothing happens, not even the token check.
        if (handler == null) {
            return;
        }
        HDError error = new HDError();
        // Cloud errors keep their server code and message and are the only ones that can trigger a
        // new login; any other throwable becomes a bare HTTP error with no code, and the handler
        // gets the error with null data.
        if (throwable instanceof UpCloudException) {
            UpCloudException upCloudException = (UpCloudException) throwable;
            error.setErrorType(ErrorType.UHOME_PROTOCOL_ERROR);
            error.setCode(upCloudException.getCode());
            error.setInfo(upCloudException.getMessage());
            if (shouldCheckToken) {
                checkToken(context, error);
            }
        } else {
            error.setErrorType(ErrorType.HTTP_ERROR);
        }
        handler.onFailure(error, null);
    }

    /**
     * token检查
     */
    private static void checkToken(Context context, HDError hdError) {
        boolean isLoginSuccess = PreferencesUtils.getInstance().getBoolean(HTConstants.KEY_IS_LOGIN, false);
        //如果logining状态不重复登录
        if (!UserManager.getInstance(context).isLogining() && isLoginSuccess) {
            String code = hdError.getCode();
            // Only these six server codes start an automatic login; any other code just reaches
            // the handler.
            if ("21016".equals(code) || "21018".equals(code)
                    || "21019".equals(code) || "21022".equals(code)
                    || "21024".equals(code) || "30007".equals(code)) {

                String mobile = PreferencesUtils.getInstance().getString(HTConstants.KEY_MOBILE);
                String password = PreferencesUtils.getInstance().getString(HTConstants.KEY_PASSWORD);
                String refresh_token = PreferencesUtils.getInstance().getString(HTConstants.KEY_UC_REFRESH_TOKEN);
                // Uses the mobile, password and refresh token saved at login; on success it only
                // logs, so the failed request is not retried here.
                UserManager.getInstance(context).autoLogin(false, mobile, password, refresh_token, new ResultHandler<UplusResult>(TAG) {
                    @Override
                    public void onSuccess(UplusResult data) {
                        Log.d(HttpUtils.TAG, "checkToken ucAutoLogin onSuccess");
                    }

                    @Override
                    public void onFailure(HDError error, UplusResult data) {
                        Log.e(HttpUtils.TAG, "checkToken ucAutoLogin onFailure");

                        // A failed new login drops the session: login status off, device manager
                        // destroyed, login time, expiry and each reminder key deleted.
                        UserManager.getInstance(context).setLoginStatus(false);
                        DeviceManager.destroy();

                        PreferencesUtils.getInstance().delete(HTConstants.KEY_LOGIN_TIME);
                        PreferencesUtils.getInstance().delete(HTConstants.KEY_UC_EXPIRES_IN);
                        for (String key : UIUtil.REMIND_KEYS) {
                            PreferencesUtils.getInstance().delete(key);
                        }

                        // The toast appears only when the first-login flag is stored as false; a
                        // missing flag counts as true and suppresses it.
                        boolean isLoginFirst = PreferencesUtils.getInstance().getBoolean(HTConstants.KEY_IS_FIRST_LOGIN, true);
                        if (!isLoginFirst) {
                            MToast.makeToast(R.string.login_order);
                        }

                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        // NEW_TASK is required to start an activity from a context that is not an
                        // Activity.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(loginIntent);

                    }
                });
            }
        }
    }

    /**
     * 转为JsonObject
     *
     * @param content content string
     * @return json object
     * @throws Exception 转换异常
     */
    public static JSONObject parseToJson(String content) throws Exception {
        if (content == null) {
            return null;
        }
        Object json = null;
        // Only text starting with a brace or bracket is tokenized, so leading whitespace goes to
        // the exception; a top-level array parses but is also rejected.
        if (content.startsWith("{") || content.startsWith("[")) {
            json = new JSONTokener(content).nextValue();
        }
        if (json instanceof JSONObject) {
            return (JSONObject) json;
        } else {
            throw new Exception(content + " can not parse to jsonObject");
        }

    }

    /**
     * 转为Json String
     */
    public static String classToJson(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }

    public static Object jsonToClass(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * 获取签名
     *
     * @return sha256 签名
     */
    public static String getSignForUserCenter(Context context) {
        ServerConfigImpl serverConfig = ServerConfigImpl.getInstance();
        String key = serverConfig.getAppKey();
        String appId = serverConfig.getAppId();
        String uuid = serverConfig.getUuid();

        String content = appId + key + uuid;

        byte[] digest = null;

        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            digest = mDigest.digest(content.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sha256 = new StringBuilder();
        // Each byte becomes two lowercase hex digits, high nibble first, giving 64 characters;
        // masking first avoids sign extension, e.g. byte -1 gives (0xff & 0xf0) >> 4 = 15, so
        // "ff".
        for (int i = 0; i < digest.length; i++) {
            sha256.append(String.valueOf("0123456789abcdef".charAt((digest[i] & 0xf0) >> 4)));
            sha256.append(String.valueOf("0123456789abcdef".charAt((digest[i] & 0x0f))));
        }
        return sha256.toString();
    }
}
