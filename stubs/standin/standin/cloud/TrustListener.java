package standin.cloud;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test-run hook: trusts the cloud stand-in's CA before any test builds an HTTP client.
 */
public class TrustListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        CloudStandIn.trustOnce();
    }
}
