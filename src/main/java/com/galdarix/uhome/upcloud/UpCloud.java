/*
 * Keeps one process-wide registry that maps ApiServer classes to their instances and base URLs,
 * and lazily builds and caches one OkHttpClient per server class and one Retrofit per class and
 * base URL. It must be set up once through the Initializer builder before getInstance will return
 * it; setup stores the Context weakly, may register the preset servers, and installs the trace and
 * statistics interceptors and filters. A URL is resolved to its server by string-prefix match
 * against base URLs kept sorted longest first. The server then supplies the OkHttp and Retrofit
 * builders, which this class extends with the two shared interceptor repeaters and the cached
 * client. Unregistering a server also drops its cached client and Retrofits.
 */
package com.galdarix.uhome.upcloud;

import android.content.Context;
import android.util.Pair;

import com.galdarix.uhome.upcloud.appserver.UplusAppServer;
import com.galdarix.uhome.upcloud.common.InterceptorRepeater;
import com.galdarix.uhome.upcloud.common.RequestFilter;
import com.galdarix.uhome.upcloud.openapi.UplusOpenApi;
import com.galdarix.uhome.upcloud.resourceserver.UplusResourceServer;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.upcloud.ums.UplusMessageServer;
import com.galdarix.uhome.upcloud.usercenter.UserCenter;
import com.galdarix.uhome.upcloud.uws.UplusWebServer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * <b>功能描述：</b>管理其他所有模块<br>
 */

public class UpCloud {
	public static final String VERSION = "2.6.0";

	// ====== static ======
	private static class SingletonHolder {
		/**
		 * Flipped from false to true only once, by compareAndSet in initialize, so a second
		 * initialize throws; getInstance reads it to refuse access before setup.
		 */
		static AtomicBoolean isInitialized = new AtomicBoolean(false);
		/**
		 * Created when the holder class first loads, but only handed out by getInstance after the
		 * flag is set.
		 */
		static UpCloud instance = new UpCloud();
	}

	/**
	 * Each call returns a fresh builder; nothing takes effect until its initialize() is called.
	 */
	public static Initializer getInitializer() {
		return new Initializer();
	}

	public static UpCloud getInstance() {
		if (!SingletonHolder.isInitialized.get()) {
			throw new IllegalStateException("ERROR! Not initialized!");
		}
		return SingletonHolder.instance;
	}

	// ====== attribute ======
	private WeakReference<Context> contextWeakReference;

	/**
	 * Keyed by the runtime class, so at most one server per concrete class; subclasses count as
	 * separate keys.
	 */
	private final Map<Class<? extends ApiServer>, ApiServer> apiServerMap = new HashMap<>();
	/**
	 * Every registered base URL, re-sorted longest first after each registration;
	 * getApiServerClass scans it in this order.
	 */
	private final List<String> baseUrlOrderList = new LinkedList<>();
	/**
	 * Exact base URL to owning class, consulted once a prefix in the ordered list has matched.
	 */
	private final Map<String, Class<? extends ApiServer>> baseUrlMap = new HashMap<>();

	private final Map<Class<? extends ApiServer>, OkHttpClient> okHttpClientMap = new HashMap<>();
	private final Map<Pair<Class<? extends ApiServer>, String>, Retrofit> retrofitMap = new HashMap<>();

	/**
	 * The same repeater object is added to every client that createOkHttpClient builds; the
	 * setters below change this object rather than the clients.
	 */
	private final InterceptorRepeater traceRepeater = new InterceptorRepeater();
	private final InterceptorRepeater statisticsRepeater = new InterceptorRepeater();

	// ====== public method ======
	public void setTraceInterceptor(Interceptor interceptor) {
		traceRepeater.getHolder().setInterceptor(interceptor);
	}

	public void setTraceRequestFilter(RequestFilter filter) {
		traceRepeater.setFilter(filter);
	}

	public void setStatisticsInterceptor(Interceptor interceptor) {
		statisticsRepeater.getHolder().setInterceptor(interceptor);
	}

	public void setStatisticsRequestFilter(RequestFilter filter) {
		statisticsRepeater.setFilter(filter);
	}

	// ---------------------------------------- private method ----------------------------------------

	private static void checkNotNullApiServerClass(Class<? extends ApiServer> apiServerClass, String baseUrl) {
		if (apiServerClass == null) {
			throw new IllegalArgumentException("ERROR! Can not find ApiServer by url: " + baseUrl);
		}
	}

	private static void checkNotNullApiServer(ApiServer apiServer, Class<? extends ApiServer> apiServerClass) {
		if (apiServer == null) {
			throw new IllegalArgumentException("ERROR! Can not find ApiServer: " + apiServerClass);
		}
	}

	// =============================== init ===============================

	private UpCloud initialize(Initializer initializer) {
		// compareAndSet lets only one caller pass, even with concurrent callers; the flag is
		// already set when the checks below run.
		if (!SingletonHolder.isInitialized.compareAndSet(false, true)) {
			throw new IllegalStateException("ERROR! UpCloud has already been initialized !");
		}

		if (initializer.context == null) {
			throw new IllegalArgumentException("ERROR! The Context is null !");
		}

		Log.initialize();
		// Held weakly, so createOkHttpClient and createRetrofit may read null here once the
		// Context has been collected, and pass that to the server's builder methods.
		contextWeakReference = new WeakReference<>(initializer.context);

		if (initializer.isEnablePresetApiServers) {
			registerPresetApiServers();
		}

		// A null interceptor leaves the repeater's holder untouched, whereas the filters below are
		// always set, even to null.
		if (initializer.traceInterceptor != null) {
			setTraceInterceptor(initializer.traceInterceptor);
		}
		setTraceRequestFilter(initializer.traceRequestFilter);

		if (initializer.statisticsInterceptor != null) {
			setStatisticsInterceptor(initializer.statisticsInterceptor);
		}
		setStatisticsRequestFilter(initializer.statisticsRequestFilter);

		// Logged after registration, so the dump shows the final longest-first match order.
		dumpApiServerList();
		return this;
	}

	/**
	 * Registering any of these classes or their base URLs again later throws, because
	 * registerApiServer rejects duplicates.
	 */
	private void registerPresetApiServers() {
		registerApiServer(new UplusAppServer());
		registerApiServer(new UplusOpenApi());
		registerApiServer(new UplusMessageServer());
		registerApiServer(new UplusWebServer());
		registerApiServer(new UplusResourceServer());
		registerApiServer(new UserCenter());
		registerApiServer(new SeAsiaServer());
	}

	private void dumpApiServerList() {
		Log.logger().trace("UpCloud.dumpApiServerList(): ");
		for (int i = 0; i < baseUrlOrderList.size(); i++) {
			String baseUrl = baseUrlOrderList.get(i);
			// The index i is the match priority used by getApiServerClass.
			Log.logger().trace(" [{}] {} -> {}", i, baseUrl, baseUrlMap.get(baseUrl));
		}
	}

	// =============================== api server ===============================

	public void registerApiServer(ApiServer apiServer) {
		Log.logger().debug("UpCloud.registerApiServer() called with: apiServer = [{}]", apiServer);

		Class<? extends ApiServer> apiServerClass = apiServer.getClass();
		if (apiServerMap.containsKey(apiServerClass)) {
			throw new IllegalArgumentException("ERROR! Already existed ApiServer: " + apiServerClass);
		}
		// The server is stored before its URLs are checked, so if a later URL is rejected, the
		// server and any URLs already added stay registered.
		apiServerMap.put(apiServerClass, apiServer);

		List<String> baseUrlList = apiServer.getBaseUrlList();
		// A server with no base URL stays registered and reachable by class, but no URL resolves
		// to it.
		if (baseUrlList == null || baseUrlList.isEmpty()) {
			Log.logger().warn("UpCloud.registerApiServer(): No base url !");
			return;
		}

		for (String baseUrl : baseUrlList) {
			// HttpUrl.parse returns null for anything that is not a well-formed http or https URL.
			if (HttpUrl.parse(baseUrl) == null) {
				throw new IllegalArgumentException("ERROR! Illegal url: " + baseUrl);
			}
			// Duplicates are checked across all servers, so two servers can never claim the same
			// base URL.
			if (baseUrlOrderList.contains(baseUrl)) {
				throw new IllegalArgumentException("ERROR! Already existed base url: " + baseUrl);
			}
			baseUrlMap.put(baseUrl, apiServerClass);
			baseUrlOrderList.add(baseUrl);
		}
		// longest base url first, so the most specific prefix matches
		Collections.sort(baseUrlOrderList, (urlA, urlB) -> urlB.length() - urlA.length());
	}

	public void unregisterApiServer(Class<? extends ApiServer> apiServerClass) {
		Log.logger().debug("UpCloud.unregisterApiServer() called with: apiServerClass = [{}]", apiServerClass);

		// An unknown or null class returns null, so unregistering it is a no-op.
		ApiServer apiServer = getApiServer(apiServerClass);
		if (apiServer == null) {
			return;
		}
		apiServerMap.remove(apiServerClass);
		// Clients and retrofits built from this server go with it, so a server registered later
		// under the same class builds its own.
		okHttpClientMap.remove(apiServerClass);
		// Removing through the iterator is what allows deletion while walking the key set; ==
		// works because each Class object is unique.
		for (Iterator<Pair<Class<? extends ApiServer>, String>> keys = retrofitMap.keySet().iterator(); keys.hasNext(); ) {
			if (keys.next().first == apiServerClass) {
				keys.remove();
			}
		}

		// Removes the URLs the server reports now, so it relies on getBaseUrlList returning the
		// same list it returned at registration.
		List<String> baseUrlList = apiServer.getBaseUrlList();
		if (baseUrlList == null || baseUrlList.isEmpty()) {
			return;
		}
		// Removal keeps the remaining order, so the list stays longest first without re-sorting.
		baseUrlOrderList.removeAll(baseUrlList);
		baseUrlMap.keySet().removeAll(baseUrlList);
	}

	public <AS extends ApiServer> AS getApiServer(Class<AS> apiServerClass) {
		if (apiServerClass == null) {
			return null;
		}
		ApiServer apiServer = apiServerMap.get(apiServerClass);
		// isInstance is false for null, so a missing entry returns null rather than failing the
		// cast.
		if (apiServerClass.isInstance(apiServer)) {
			return (AS) apiServerClass.cast(apiServer);
		}
		return null;
	}

	public ApiServer getApiServer(String baseUrl) {
		Class<? extends ApiServer> apiServerClass = getApiServerClass(baseUrl);
		if (apiServerClass == null) {
			return null;
		}
		return getApiServer(apiServerClass);
	}

	public Class<? extends ApiServer> getApiServerClass(String baseUrl) {
		for (String url : baseUrlOrderList) {
			if (baseUrl.startsWith(url)) {
				return baseUrlMap.get(url);
			}
		}
		return null;
	}

	// =============================== ok http client ===============================

	public OkHttpClient getOkHttpClient(String baseUrl) {
		Class<? extends ApiServer> apiServerClass = getApiServerClass(baseUrl);
		Log.logger().trace("UpCloud.getOkHttpClient(): url: {} -> {}", baseUrl, apiServerClass);

		// An unresolvable URL throws here instead of returning null.
		checkNotNullApiServerClass(apiServerClass, baseUrl);
		return getOkHttpClient(apiServerClass);
	}

	public OkHttpClient getOkHttpClient(Class<? extends ApiServer> apiServerClass) {
		OkHttpClient okHttpClient = okHttpClientMap.get(apiServerClass);

		// When the server supplies no builder, createOkHttpClient returns null, nothing is cached,
		// and each later call tries again.
		if (okHttpClient == null) {
			okHttpClient = createOkHttpClient(apiServerClass);
		}

		if (okHttpClient != null) {
			okHttpClientMap.put(apiServerClass, okHttpClient);
			Log.logger().trace("UpCloud.getOkHttpClient(): okHttpClientMap put:  {} -> {}", apiServerClass, okHttpClient);
		}
		return okHttpClient;
	}

	/**
	 * Builds a new client every time without caching; getOkHttpClient is the caching entry point.
	 * Throws if the class is not registered.
	 */
	public OkHttpClient createOkHttpClient(Class<? extends ApiServer> apiServerClass) {
		Log.logger().debug("UpCloud.createOkHttpClient() called with: apiServerClass = [{}]", apiServerClass);

		ApiServer apiServer = getApiServer(apiServerClass);
		checkNotNullApiServer(apiServer, apiServerClass);

		Context context = contextWeakReference.get();

		OkHttpClient.Builder builder = apiServer.createOkHttpBuilder(context);
		if (builder == null) {
			return null;
		}
		// The repeaters are appended after whatever interceptors the server's builder already
		// holds, and onOkHttpBuilderCreated can add more after them.
		builder.addInterceptor(traceRepeater);
		builder.addInterceptor(statisticsRepeater);
		return apiServer.onOkHttpBuilderCreated(builder, context).build();
	}

	// =============================== retrofit ===============================

	public <T> T createRetrofitApi(String baseUrl, Class<T> api) {
		Class<? extends ApiServer> apiServerClass = getApiServerClass(baseUrl);
		Log.logger().debug("UpCloud.createRetrofitApi(): baseUrl: {} -> {}", baseUrl, apiServerClass);

		// Throws for a URL no registered server claims.
		checkNotNullApiServerClass(apiServerClass, baseUrl);
		return createRetrofitApi(apiServerClass, baseUrl, api);
	}

	public <T> T createRetrofitApi(Class<? extends ApiServer> apiServerClass, String baseUrl, Class<T> api) {
		Retrofit retrofit = getRetrofit(apiServerClass, baseUrl);
		// Null when the server supplies no Retrofit builder.
		if (retrofit == null) {
			return null;
		}
		return retrofit.create(api);
	}

	public <T> T createRetrofitApi(Class<? extends ApiServer> apiServerClass, Class<T> api) {
		ApiServer apiServer = getApiServer(apiServerClass);
		checkNotNullApiServer(apiServer, apiServerClass);

		// Uses the first URL in the server's own list order, not the longest-first order used for
		// matching.
		List<String> baseUrlList = apiServer.getBaseUrlList();
		if (baseUrlList == null || baseUrlList.isEmpty()) {
			throw new IllegalArgumentException("ERROR! Can not find default base url by ApiServer: " + apiServerClass);
		}
		return createRetrofitApi(apiServerClass, baseUrlList.get(0), api);
	}

	public Retrofit getRetrofit(Class<? extends ApiServer> apiServerClass, String baseUrl) {
		// Pair equality compares both elements, so one server class with two base URLs gets two
		// separate Retrofit instances.
		Pair<Class<? extends ApiServer>, String> key = Pair.create(apiServerClass, baseUrl);
		Retrofit retrofit = retrofitMap.get(key);

		if (retrofit == null) {
			retrofit = createRetrofit(apiServerClass, baseUrl);
		}

		if (retrofit != null) {
			retrofitMap.put(key, retrofit);
			Log.logger().trace("UpCloud.getRetrofit(): retrofitMap put: {} -> {}", key, retrofit);
		}
		return retrofit;
	}

	/**
	 * Builds a new Retrofit every time; getRetrofit is the caching entry point. Throws if the
	 * class is not registered.
	 */
	public Retrofit createRetrofit(Class<? extends ApiServer> apiServerClass, String baseUrl) {
		Log.logger().trace("UpCloud.createRetrofit() called with: apiServerClass = [{}], baseUrl = [{}]", apiServerClass,
				baseUrl);

		ApiServer apiServer = getApiServer(apiServerClass);
		checkNotNullApiServer(apiServer, apiServerClass);

		Context context = contextWeakReference.get();

		Retrofit.Builder builder = apiServer.createRetrofitBuilder(context);
		if (builder == null) {
			return null;
		}
		// Going through the cache makes all Retrofits of one server share a single client; if none
		// can be built, the builder keeps whatever call factory the server set.
		OkHttpClient httpClient = getOkHttpClient(apiServerClass);
		if (httpClient != null) {
			builder.callFactory(httpClient);
		}
		// A null baseUrl keeps whatever the server's builder already set, which Retrofit requires
		// by the time build() runs.
		if (baseUrl != null) {
			builder.baseUrl(baseUrl);
		}
		return apiServer.onRetrofitBuilderCreated(builder, context).build();
	}

	// =============================== Initializer ===============================

	@SuppressWarnings("WeakerAccess")
	public static class Initializer {
		/**
		 * Presets are on unless turned off explicitly.
		 */
		private boolean isEnablePresetApiServers = true;
		/**
		 * Required: initialize throws IllegalArgumentException when it is null.
		 */
		private Context context;

		private Interceptor traceInterceptor;
		private RequestFilter traceRequestFilter;

		private Interceptor statisticsInterceptor;
		private RequestFilter statisticsRequestFilter;

		/**
		 * Private so that instances come only from UpCloud.getInitializer().
		 */
		private Initializer() {
		}

		public Initializer setContext(Context context) {
			this.context = context;
			return this;
		}

		public Initializer setIsEnablePresetApiServers(boolean isEnablePresetApiServers) {
			this.isEnablePresetApiServers = isEnablePresetApiServers;
			return this;
		}

		public Initializer setTraceInterceptor(Interceptor traceInterceptor) {
			this.traceInterceptor = traceInterceptor;
			return this;
		}

		public Initializer setTraceRequestFilter(RequestFilter traceRequestFilter) {
			this.traceRequestFilter = traceRequestFilter;
			return this;
		}

		public Initializer setStatisticsInterceptor(Interceptor statisticsInterceptor) {
			this.statisticsInterceptor = statisticsInterceptor;
			return this;
		}

		public Initializer setStatisticsRequestFilter(RequestFilter statisticsRequestFilter) {
			this.statisticsRequestFilter = statisticsRequestFilter;
			return this;
		}

		/**
		 * Applies this configuration to the singleton; calling it a second time, from any
		 * Initializer, throws IllegalStateException.
		 */
		public UpCloud initialize() {
			return SingletonHolder.instance.initialize(this);
		}
	}

}
