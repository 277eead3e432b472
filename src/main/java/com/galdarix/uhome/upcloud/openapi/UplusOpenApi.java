/*
 * Declares the open-API server used by the resource uploader: a single base URL and the list of
 * initializers that configure its OkHttp client and Retrofit builder.
 */
package com.galdarix.uhome.upcloud.openapi;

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

/**
 * Uplus开放服务定义<br>
 */

public class UplusOpenApi extends ApiServer {

    @Override
    public List<String> getBaseUrlList() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(
				"https://uhome.haier.net:7343"
        );
    }

    @Override
    public List<Initer> getIniterList() {
        // OkHttp and Retrofit initializers share one list; OpenApiIniter implements OkHttpIniter
        // and ValidateEagerlyIniter implements RetrofitIniter. Each call creates new instances of
        // all of them.
        return Arrays.asList(
                new OpenApiIniter(),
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
