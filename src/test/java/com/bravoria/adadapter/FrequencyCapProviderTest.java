/*
 * Robolectric tests for FrequencyCapProvider's call method canLoadAdAndRecordLoadingAd, reached
 * through the ContentResolver the way callers reach it. Each request sends a FrequencyConfig
 * serialized under the extra adapterconfig and reads the boolean CanLoadAd from the reply. The
 * tests check that a vendor is allowed up to its cap within the interval and refused after that,
 * that vendors are counted apart, that a load stops blocking once it is older than the interval,
 * that a cap of zero never refuses, and that a request without a config gets no reply Bundle.
 */
package com.bravoria.adadapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrequencyCapProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registered under the manifest's authority, which getContentUri builds from the package.
        Robolectric.setupContentProvider(FrequencyCapProvider.class,
                FrequencyCapProvider.getContentUri(RuntimeEnvironment.getApplication()).getAuthority());
        // Taken from the same application, so calls reach the provider registered just above.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Returns the provider's reply; a later call for the same vendor sees the earlier calls, which
     * the tests below rely on.
     */
    private Bundle canLoad(FrequencyConfig config) {
        Bundle extras = new Bundle();
        extras.putSerializable("adapterconfig", config);
        return resolver.call(FrequencyCapProvider.getContentUri(RuntimeEnvironment.getApplication()),
                "canLoadAdAndRecordLoadingAd", null, extras);
    }

    @Test
    public void allowsCapLoadsPerVendorWithinTheInterval() {
        // Vendor, cap 2, interval 5: the first two calls are allowed, and the third and fourth are
        // refused within the same interval.
        FrequencyConfig admob = new FrequencyConfig("AdmobNative", 2, 5);
        assertTrue(canLoad(admob).getBoolean("CanLoadAd"));
        assertTrue(canLoad(admob).getBoolean("CanLoadAd"));
        assertFalse(canLoad(admob).getBoolean("CanLoadAd"));
        assertFalse(canLoad(admob).getBoolean("CanLoadAd"));
        // Another vendor keeps its own count.
        assertTrue(canLoad(new FrequencyConfig("FacebookNative", 2, 5)).getBoolean("CanLoadAd"));
    }

    @Test
    public void allowsAgainOnceTheOldestLoadLeavesTheInterval() throws Exception {
        // Cap 1 with an interval of 0, so a load blocks only briefly.
        FrequencyConfig config = new FrequencyConfig("AdmobNative", 1, 0);
        assertTrue(canLoad(config).getBoolean("CanLoadAd"));
        // With a zero-minute interval a load only blocks within the same millisecond.
        Thread.sleep(5);
        // Allowed because the first load now lies outside the zero interval, not because the cap
        // was raised.
        assertTrue(canLoad(config).getBoolean("CanLoadAd"));
    }

    @Test
    public void noCapAllowsAlwaysAndNoConfigAnswersNothing() {
        // A cap of 0 means no limit: five calls in a row within the interval are all allowed.
        FrequencyConfig unlimited = new FrequencyConfig("AdmobNative", 0, 5);
        for (int i = 0; i < 5; i++) {
            assertTrue(canLoad(unlimited).getBoolean("CanLoadAd"));
        }
        // Without the adapterconfig extra the reply is null rather than a Bundle holding false.
        assertNull(resolver.call(FrequencyCapProvider.getContentUri(RuntimeEnvironment.getApplication()),
                "canLoadAdAndRecordLoadingAd", null, new Bundle()));
    }
}
