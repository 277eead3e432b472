/*
 * Drives the resource manager the way the app sets it up, then checks device config requests
 * against the requests CloudStandIn records. startAsTheApp runs before each test, but it sets up
 * logging, UpCloud, the ApiServer defaults and the resource injection only while provideManager
 * still returns null, so later tests reuse the manager, database and installed files the first
 * call created. requestConfig asks through getDeviceResource and blocks on an Answer callback for
 * the result; downloads counts file fetches so a test can show a repeat request reused an install.
 * Tests needing other conditions publish their own resources through ResourceRoutes or build a
 * separate manager.
 */
package com.galdarix.uhome.uplus.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplus.resource.delegate.connection.impl.UpConnectionMonitor;
import com.galdarix.uhome.uplus.resource.delegate.database.impl.UpResourceDatabase;
import com.galdarix.uhome.uplus.resource.delegate.download.impl.UpDownloaderDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.impl.UpResourceFileDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.impl.UpResourceTimeDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.source.seasia.SeAsiaResDataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

import standin.cloud.CloudStandIn;
import standin.cloud.ResourceRoutes;

/**
 * Device config resources as the app sets the resource manager up, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpResourceManagerTest {

    /**
     * Type id of the config most tests request and the prefix of the installed file name; other
     * tests make their own ids by changing its last characters.
     */
    static final String AIR_CONDITIONER = "2008610800820324021200118009090000000000000000000000000000000040";

    /**
     * Runs before every test; once the manager exists it only calls CloudStandIn.start again and
     * returns.
     */
    @Before
    public void startAsTheApp() {
        startAsTheApp(UpResourceEnv.SE_ASIA);
    }

    /**
     * UplusApplication's initLog, initUpCloud and initUpResource, once per run as in the app.
     */
    public static void startAsTheApp(UpResourceEnv env) {
        CloudStandIn.start();
        // The early return skips everything below, including env, so a second environment asked
        // for in the same process has no effect; that is why the gray environment runs in a class
        // of its own.
        if (UpResourceInjection.provideManager() != null) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        UpLoggerInjection.initialize(app, false);
        // Logging and UpCloud are set up before UpResourceInjection.initialize below, the same
        // order the method's doc gives for the app.
        UpCloud.getInitializer().setContext(app).setIsEnablePresetApiServers(true).initialize();
        // Default config values ApiServer keeps under these keys; both tokens are empty strings
        // because no user is logged in for these tests.
        ApiServer.setDefaultConfig("contentType", "application/json; charset=UTF-8");
        ApiServer.setDefaultConfig("accessToken", "");
        ApiServer.setDefaultConfig("appId", "test-app");
        ApiServer.setDefaultConfig("appKey", "test-key");
        ApiServer.setDefaultConfig("appVersion", "1.0.0");
        ApiServer.setDefaultConfig("uuid", "test-client");
        ApiServer.setDefaultConfig("serviceModel", "");
        ApiServer.setDefaultConfig("userCenterUserAccessToken", "");
        // Builds the manager for env; after this provideManager no longer returns null, so later
        // calls stop at the check above.
        UpResourceInjection.initialize(app, env);
        UpResourceManager.Settings settings = UpResourceInjection.provideSettings();
        // The settings object comes from the injection just initialised, so it can only be tuned
        // after initialize; appVersion 1.0.0 matches the version given to ApiServer.
        settings.setResourceUpdateInterval(-1L);
        settings.setDownloadPolicy(0);
        settings.setAppVersion("1.0.0");
    }

    /**
     * Asks for a device's config as UpEngineDevice does; returns what the callback got, the
     * synchronous answer (an installed config) in found[0].
     */
    static UpResourceResult<UpResourceInfo> requestConfig(String typeId, UpResourceInfo[] found) throws Exception {
        // Default selector: null for an empty list, so the request fails as in
        // configTheSelectorDoesNotPickIsAFailure, otherwise the first entry filterByLatestVersion
        // returns.
        return requestConfig(typeId, list -> list.isEmpty() ? null : UpResourceHelper.filterByLatestVersion(list).get(0), found);
    }

    /**
     * found is a one-slot array so the caller also gets what getDeviceResource returns straight
     * away, besides the callback result this method waits for.
     */
    static UpResourceResult<UpResourceInfo> requestConfig(String typeId, UpResourceSelector selector,
                                                          UpResourceInfo[] found) throws Exception {
        Answer answer = new Answer();
        // Model and the two codes are fixed, so requests differ only in typeId; the trailing null
        // is passed the same way by every request in these tests.
        found[0] = UpResourceInjection.provideManager().getDeviceResource(new UpResourceCondition.DeviceCondition(
                UpResourceType.DEVICE_CONFIG, "SPLIT-AC-09", typeId, "AC0901", "0201"), selector, answer, null);
        return answer.get();
    }

    /** A callback that, like UpEngineDevice, cancels a task that prompts for no connection. */
    static class Answer implements UpResourceCallback {
        /**
         * The callback can come after getDeviceResource has returned, so results are queued and
         * get waits on the queue.
         */
        final BlockingQueue<UpResourceResult<UpResourceInfo>> results = new LinkedBlockingQueue<>();
        String prompt;

        @Override
        public void onPrompt(UpResourcePrompter.PromptAction action) {
            // The prompt's name is kept so a test can check which prompt came, then the action is
            // cancelled at once.
            prompt = action.getName();
            action.cancel();
        }

        @Override
        public void onResult(UpResourceResult<UpResourceInfo> result) {
            results.add(result);
        }

        UpResourceResult<UpResourceInfo> get() throws InterruptedException {
            // Waits at most 20 seconds; no result fails the test with "no answer" instead of
            // hanging it.
            UpResourceResult<UpResourceInfo> result = results.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", result);
            return result;
        }
    }

    static long downloads() {
        // Requests under /files/ are the file fetches; callers compare two counts rather than
        // trusting an absolute number.
        return CloudStandIn.received().stream().filter(r -> r.path.startsWith("/files/")).count();
    }

    @Test
    public void deviceConfigIsListedDownloadedValidatedAndInstalledThenFoundInstalled() throws Exception {
        UpResourceInfo[] found = new UpResourceInfo[1];
        // The test name gives the path: list, download, validate, install.
        UpResourceResult<UpResourceInfo> result = requestConfig(AIR_CONDITIONER, found);

        assertTrue(result.toString(), result.isSuccessful());
        UpResourceInfo info = result.getExtraData();
        assertEquals("1.0.0", info.getVersion());
        File installed = new File(info.getPath());
        // The install lands in a DeviceConfig directory, named typeId@version plus .signed.json,
        // here AIR_CONDITIONER + "@1.0.0.signed.json".
        assertEquals("DeviceConfig", installed.getParentFile().getName());
        assertEquals(AIR_CONDITIONER + "@1.0.0.signed.json", installed.getName());
        // Byte equality with the stub file shows the downloaded file was installed unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/resources/airCondition.signed.json")),
                Files.readAllBytes(installed.toPath()));
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> r.path.equals("/resources/v1/conf/list")));
        // Download count taken before the repeat request, to compare after it.
        long downloads = downloads();

        // Repeat request for the same config: the callback and the synchronous found[0] must both
        // give the installed path, and no new /files/ request may appear.
        result = requestConfig(AIR_CONDITIONER, found);
        assertTrue(result.toString(), result.isSuccessful());
        assertEquals(installed.getPath(), result.getExtraData().getPath());
        assertEquals(installed.getPath(), found[0].getPath());
        assertEquals(downloads, downloads());
    }

    @Test
    public void fileWhoseMd5DoesNotMatchFailsValidation() throws Exception {
        // A type id of its own, so the bad file cannot be mixed up with the air conditioner config
        // other tests install.
        String typeId = "2008610800820324021200118009090000000000000000000000000000000041";
        // Published for one body, then the served body is swapped, so the file downloaded no
        // longer matches what the list announced.
        ResourceRoutes.Resource resource = ResourceRoutes.publish(false, "config", typeId, "1.0.0", "SPLIT-AC-09",
                typeId, "AC0901", "0201", "{\"attributes\":[]}".getBytes("UTF-8"));
        resource.body = "{\"attributes\":[{}]}".getBytes("UTF-8");

        UpResourceResult<UpResourceInfo> result = requestConfig(typeId, new UpResourceInfo[1]);

        assertEquals(UpResourceResult.ErrorCode.FAILURE, result.getErrorCode());
        // The failure text starts with the validator's name, showing the validator rejected the
        // file rather than the download failing.
        assertTrue(result.getExtraInfo(), result.getExtraInfo().startsWith("UpResourceValidator"));
        // The rejected resource stays inactive and no file with its install name is left in the
        // DEVICE_CONFIG directory.
        assertFalse(result.getExtraData().isActive());
        String root = UpResourceInjection.provideManager().getPathByType(UpResourceType.DEVICE_CONFIG);
        assertFalse(new File(root, typeId + "@1.0.0.signed.json").exists());
    }

    @Test
    public void twoConfigsAskedForTogetherAreBothInstalled() throws Exception {
        Answer[] answers = {new Answer(), new Answer()};
        for (int i = 0; i < answers.length; i++) {
            // The first 62 characters of AIR_CONDITIONER followed by 5 and the index, so the ids
            // end in ...50 and ...51.
            String typeId = AIR_CONDITIONER.substring(0, 62) + "5" + i;
            ResourceRoutes.publish(false, "config", typeId, "1.0.0", "SPLIT-AC-09", typeId, "AC0901", "0201",
                    "{\"attributes\":[]}".getBytes("UTF-8"));
            // Both requests start before any result is awaited, so the two installs run at the
            // same time.
            UpResourceInjection.provideManager().getDeviceResource(new UpResourceCondition.DeviceCondition(
                    UpResourceType.DEVICE_CONFIG, "SPLIT-AC-09", typeId, "AC0901", "0201"),
                    list -> list.isEmpty() ? null : UpResourceHelper.filterByLatestVersion(list).get(0), answers[i], null);
        }
        for (Answer answer : answers) {
            UpResourceResult<UpResourceInfo> result = answer.get();
            assertTrue(result.toString(), result.isSuccessful());
        }
    }

    @Test
    public void configTheSelectorDoesNotPickIsAFailure() throws Exception {
        // A selector that never picks must end in FAILURE even though the config is published.
        UpResourceResult<UpResourceInfo> result = requestConfig(AIR_CONDITIONER, list -> null, new UpResourceInfo[1]);

        assertEquals(UpResourceResult.ErrorCode.FAILURE, result.getErrorCode());
    }

    @Test
    public void withoutConnectionAPromptCancelledAtOnceEndsTheInstallAsCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reports no active network from here on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A manager built by hand with its own directory and database, so the offline install
        // leaves the shared manager untouched.
        UpResourceManager manager = new UpResourceManager("1.0.0", app.getDir("offline", 0).getPath(),
                new SeAsiaResDataSource(false), new UpResourceDatabase(app, "offline.db"), new UpResourceFileDelegate(),
                new UpResourceTimeDelegate(), new UpConnectionMonitor(app), new UpDownloaderDelegate(app),
                new UpAndroidScheduler());
        // The info is built by hand, so install starts without any list request.
        UpResourceInfo info = new UpResourceInfo();
        info.setType("config");
        info.setName(AIR_CONDITIONER);
        info.setVersion("1.0.0");
        info.setLink("https://sea-resources.example/files/config/" + AIR_CONDITIONER + "@1.0.0");
        Answer answer = new Answer();

        // The install meets the no-connection prompt; Answer cancels it, which must end the
        // install as CANCEL.
        manager.install(info, answer, null);

        assertEquals(UpResourceResult.ErrorCode.CANCEL, answer.get().getErrorCode());
        assertEquals("no_connection", answer.prompt);
    }

    /** A server whose clients give up connecting after the time it is made with. */
    static class TimedServer extends ApiServer {
        static final String URL = "https://timed.example/";
        /**
         * Connect timeout of every client this server builds; instances made with 1000 and 2000
         * show which registration a client came from.
         */
        final int connectTimeoutMs;

        TimedServer(int connectTimeoutMs) {
            this.connectTimeoutMs = connectTimeoutMs;
        }

        @Override
        public List<String> getBaseUrlList() {
            return Collections.singletonList(URL);
        }

        @Override
        public List<Initer> getIniterList() {
            return Collections.emptyList();
        }

        @Override
        public OkHttpClient.Builder createOkHttpBuilder(Context context) {
            return new OkHttpClient.Builder().connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
        }

        @Override
        public Retrofit.Builder createRetrofitBuilder(Context context) {
            return new Retrofit.Builder();
        }
    }

    @Test
    public void aServerRegisteredAgainIsServedByClientsBuiltFromIt() {
        UpCloud cloud = UpCloud.getInstance();
        try {
            cloud.registerApiServer(new TimedServer(1000));
            // Building a Retrofit first gives UpCloud a client made from the 1000 ms server before
            // it is unregistered.
            cloud.getRetrofit(TimedServer.class, TimedServer.URL);
            cloud.unregisterApiServer(TimedServer.class);
            cloud.registerApiServer(new TimedServer(2000));

            // After the new registration, both the plain client and the Retrofit must come from
            // the 2000 ms server rather than the one built earlier.
            assertEquals(2000, cloud.getOkHttpClient(TimedServer.class).connectTimeoutMillis());
            // The Retrofit's call factory is its OkHttpClient, so its timeout tells which server
            // built it.
            assertEquals(2000, ((OkHttpClient) cloud.getRetrofit(TimedServer.class, TimedServer.URL).callFactory())
                    .connectTimeoutMillis());
        } finally {
            // Unregistered in finally so the server does not stay in the UpCloud instance shared
            // with later tests.
            cloud.unregisterApiServer(TimedServer.class);
        }
    }
}
