package com.galdarix.uhome.uplus.downloader;

public final class R {
    /**
     * Resource integers.
     */
    public static final class string {

        /**
         * The resource id for the application's name. Has string type.
         */
        public static final int app_name = 2131427365;

    }
}
