/*
 * Carries one cloud client's environment choice and its two timeouts; when only the environment is
 * given, both timeouts default to 15 * 1000, that is 15000.
 */
package com.galdarix.uhome.tvupcloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class UpCloudConfig {

    public static final int PRODUCTION = 274;
    public static final int VERIFY = 275;
    public static final int DEVELOP = 276;

    private int mEnvType;
    private int mConnectTimeOut;
    private int mReadTimeOut;

    /**
     * The read timeout comes before the connect timeout in the argument list, the reverse of the
     * field order.
     */
    public UpCloudConfig(@CloudEnvType int envType, int readTimeOut, int connectTimeOut) {
        this.mEnvType = envType;
        this.mConnectTimeOut = connectTimeOut;
        this.mReadTimeOut = readTimeOut;
    }

    public UpCloudConfig(@CloudEnvType int envType) {
        this(envType, 15 * 1000, 15 * 1000);
    }

    /**
     * Has no members and only source retention, so it just marks where an environment constant is
     * expected and checks nothing at run time.
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CloudEnvType {
    }

    @CloudEnvType
    public int getEnvType() {
        return this.mEnvType;
    }

    public int getConnectTimeOut() {
        return mConnectTimeOut;
    }

    public int getReadTimeOut() {
        return mReadTimeOut;
    }
}
