package com.galdarix.uhome.uplus.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

/**
 * The app started with the gray switch on (its own process: the resource module is set up once).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // the resource start with the gray switch, in a process the app has not started without it
public class UpResourceGrayTest {

    @Test
    public void grayEnvironmentInstallsFromTheGrayList() throws Exception {
        UpResourceManagerTest.startAsTheApp(UpResourceEnv.SE_ASIA_GRAY);

        UpResourceResult<UpResourceInfo> result =
                UpResourceManagerTest.requestConfig(UpResourceManagerTest.AIR_CONDITIONER, new UpResourceInfo[1]);

        assertTrue(result.toString(), result.isSuccessful());
        assertEquals("1.0.1", result.getExtraData().getVersion());
        assertTrue(result.getExtraData().getPath().contains("/app_test-uplus-resource/"));
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> r.path.equals("/resources/v1/gray/conf/list")));
    }
}
