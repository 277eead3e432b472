/*
 * Describes the web-service API server: one base URL and the initers for its client. UwsIniter
 * adds the interceptor that fills in common headers and signs each request. The remaining initers
 * come from the shared common package.
 */
package com.galdarix.uhome.upcloud.uws;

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

public class UplusWebServer extends ApiServer {

    @Override
    public List<String> getBaseUrlList() {
        return Collections.singletonList("https://uws.haier.net");
    }

    @Override
    public List<Initer> getIniterList() {
        // Compared with UserCenter, this list also includes a token verifier and a scalars
        // converter; the scalars converter is listed ahead of the Gson converter.
        return Arrays.asList(
                new UwsIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new TokenVerifierIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter());
    }

}
