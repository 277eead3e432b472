/*
 * Defines the SeAsia API server: one base URL and the initers that build its client. The initers
 * cover the header and signing interceptors, caching, logging, scalar and Gson converters, the
 * RxJava 2 adapter, eager validation and timeouts.
 */
package com.galdarix.uhome.upcloud.seasia;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.common.CacheIniter;
import com.galdarix.uhome.upcloud.common.GsonConverterIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.ScalarsConverterIniter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SeAsiaServer extends ApiServer {
    @Override
    public List<String> getBaseUrlList() {
        return Collections.singletonList("https://sea.example");
    }

    @Override
    public List<Initer> getIniterList() {
        // SeAsiaSignInterceptor reads the timestamp header that SeAsiaHeadersInterceptor adds, and
        // the header initer is listed before the signing one.
        return Arrays.asList(
                new SeAsiaHeadersIniter(),
                new SeAsiaSignIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter()
        );
    }
}
