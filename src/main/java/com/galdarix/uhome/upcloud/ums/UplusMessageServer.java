/*
 * Defines the message server: one base URL and the initers for its client. They cover the signing
 * interceptor, caching, logging, token verification, scalar and Gson converters, the RxJava 2
 * adapter, eager validation and timeouts.
 */
package com.galdarix.uhome.upcloud.ums;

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
import java.util.Collections;
import java.util.List;

public class UplusMessageServer extends ApiServer {
    @Override
    public List<String> getBaseUrlList() {
        return Collections.singletonList("https://messages.example/ums");
    }

    @Override
    public List<Initer> getIniterList() {
        // UmsIniter comes first; each call returns new initer instances in a fixed-size list.
        return Arrays.asList(
                new UmsIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new TokenVerifierIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter()
        );
    }
}
