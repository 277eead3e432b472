/*
 * Describes the app server endpoint set: four base URLs that differ only in port, and the ten
 * initers that configure its OkHttp client and Retrofit instance. The header and sign initers come
 * first, then caching, logging and token verification, then the converters, call adapter, eager
 * validation and timeouts.
 */
package com.galdarix.uhome.upcloud.appserver;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.common.CacheIniter;
import com.galdarix.uhome.upcloud.common.GsonConverterIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.ScalarsConverterIniter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.common.TokenVerifierIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.util.Arrays;
import java.util.List;

public class UplusAppServer extends ApiServer {

    @Override
    public List<String> getBaseUrlList() {
        return Arrays.asList("https://appserver.example:7583", "https://appserver.example:9063", "https://appserver.example:7503", "https://appserver.example:443");
    }

    @Override
    public List<Initer> getIniterList() {
        // Each call builds a new fixed-size list with fresh initer instances, so entries cannot be
        // added or removed. The true argument turns on the flag that TokenVerifierIniter hands to
        // TokenVerifier.
        return Arrays.asList(
                new AppServerHeadersIniter(),
                new AppServerSignIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new TokenVerifierIniter(true),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter()
        );
    }
}
