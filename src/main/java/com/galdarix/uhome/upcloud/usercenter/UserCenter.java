/*
 * Describes the user-account API server: its one base URL, the initers applied to its HTTP client,
 * and the header placeholders that mark which stored token a request needs. A request declares a
 * placeholder such as HEADER_USER_ACCESS_TOKEN. The UserCenterInterceptor added by
 * UserCenterIniter then swaps that placeholder for the real bearer token from this server's
 * config. getUhomeSign reads a signature from the same config, or derives one there.
 */
package com.galdarix.uhome.upcloud.usercenter;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.Utils;
import com.galdarix.uhome.upcloud.common.CacheIniter;
import com.galdarix.uhome.upcloud.common.GsonConverterIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UserCenter extends ApiServer {

    public static final String AUTHORIZATION = "Authorization";

    /** 应用jwt **/
    public static final String APP_ACCESS_TOKEN = "APP_ACCESS_TOKEN";
    /** 用户jwt **/
    public static final String USER_ACCESS_TOKEN = "USER_ACCESS_TOKEN";
    /** 用户刷新jwt **/
    public static final String USER_REFRESH_TOKEN = "USER_REFRESH_TOKEN";

    /** 在http请求的Header中使用这些常量，表示使用相应的Token **/
    public static final String HEADER_APP_ACCESS_TOKEN = AUTHORIZATION + ":" + APP_ACCESS_TOKEN;
    /**
     * Each header constant has the form "Authorization:USER_ACCESS_TOKEN". The part after the
     * colon is the value UserCenterInterceptor compares against.
     */
    public static final String HEADER_USER_ACCESS_TOKEN = AUTHORIZATION + ":" + USER_ACCESS_TOKEN;
    public static final String HEADER_USER_REFRESH_TOKEN = AUTHORIZATION + ":" + USER_REFRESH_TOKEN;

    /**
     * 获取userCenterUhomeSign值, Sign = SHA-256(appId+appKey+uuid)
     *
     * @return uhomeSign
     */
    public static String getUhomeSign() {
        // A non-empty userCenterUhomeSign in config is returned as is. Otherwise the sign is
        // derived from appId, appKey and uuid and stored under that same key via setDefaultConfig.
        ApiServer userCenter = UpCloud.getInstance().getApiServer(UserCenter.class);
        String userCenterUhomeSign = userCenter.getConfig("userCenterUhomeSign");
        if (userCenterUhomeSign != null && !userCenterUhomeSign.isEmpty()) {
            return userCenterUhomeSign;
        }
        try {
            String appId = userCenter.getConfig("appId");
            String appKey = userCenter.getConfig("appKey");
            String uuid = userCenter.getConfig("uuid");
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The three values are joined with no separator and hashed as UTF-8 bytes.
            byte[] digestBytes = messageDigest.digest((appId + appKey + uuid).getBytes("UTF-8"));
            String uhomeSign = Utils.binaryToHexString(digestBytes);
            setDefaultConfig("userCenterUhomeSign", uhomeSign);
            return uhomeSign;
        } catch (Exception e) {
            // Any failure, such as SHA-256 or UTF-8 being unavailable, is printed and null is
            // returned, so callers must handle a null sign.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<String> getBaseUrlList() {
        return Collections.singletonList("https://account-api.haier.net/");
    }

    /**
     * Supplies UserCenterIniter, which installs the token interceptor, alongside the shared cache,
     * logging, converter, call adapter, validation and timeout initers.
     */
    @Override
    public List<Initer> getIniterList() {
        return Arrays.asList(
                new UserCenterIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter());
    }

}
