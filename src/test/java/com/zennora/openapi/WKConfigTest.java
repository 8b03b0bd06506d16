/*
 * Tests WKConfig.init and build against a Robolectric Application, checking the values WKCommon
 * exposes and the log lines that WKData and WKAdios write. Before each test, setUp clears
 * WKConfig's private static instance by reflection. Otherwise build would hand back the object
 * from an earlier test. Work that init does on its background thread is awaited with waitFor. The
 * version record is read from the same preferences file that VersionUtils writes.
 */
package com.zennora.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zennora.openapi.common.WKCommon;
import com.zennora.openapi.common.utils.VersionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WKConfigTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Field instance = WKConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so null serves as the target object.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE, and the name matches VersionUtils, so this sees the stored
        // sdk_version.
        prefs = app.getSharedPreferences("wk_openapi_sdk", 0);
    }

    /**
     * Needs an exact match with one message logged under tag.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for init's background thread. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks up to 100 times, 50 ms apart. The final assertion makes a timeout fail the test
        // instead of passing silently.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void initHoldsTrimmedValuesAndStartsModules() throws Exception {
        // Every argument is padded, to check that init trims each value before WKCommon holds it.
        WKConfig.init(app, " app1 ", " key ", " iv ", " md5 ", " ch1 ");

        WKCommon common = WKCommon.getInstance();
        assertEquals("app1", common.getAppId());
        assertEquals("key", common.getAesKey());
        assertEquals("iv", common.getAesIv());
        assertEquals("md5", common.getMd5Key());
        assertEquals("ch1", common.getChannel());
        // WKData's init line is checked at once, while WKAdios and the version record are awaited,
        // since they come from the background thread.
        assertTrue(logged("WKData", "init"));
        waitFor(() -> logged("WKAdios", "init channel ch1"));
        waitFor(() -> WKConfig.getSdkVersion().equals(prefs.getString("sdk_version", null)));
        // Two builds with different arguments must return the very same object.
        assertSame(WKConfig.build(app, "x", "x", "x", "x", "x"), WKConfig.build(app, "y", "y", "y", "y", "y"));
    }

    @Test
    public void badArgumentThrowsAndLaterBuildSucceeds() {
        try {
            // A one-space aesKey must be rejected. The build after it must still succeed, so a
            // failed call leaves no instance behind.
            WKConfig.build(app, "app1", " ", "iv", "md5", "ch1");
            fail("blank aesKey accepted");
        } catch (IllegalArgumentException expected) {
        }
        WKConfig.build(app, "app1", "key", "iv", "md5", "ch1");
        assertEquals("key", WKCommon.getInstance().getAesKey());
    }

    @Test
    public void blankAppIdAndChannelComeFromManifest() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("DC_APP_ID", " metaApp ");
        metaData.putString("DC_CHANNEL", "metaChannel");
        // Puts the meta-data into the package info that Robolectric's PackageManager returns,
        // where a GET_META_DATA lookup finds it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // A blank appId and a null channel must fall back to DC_APP_ID and DC_CHANNEL, and the app
        // id from meta-data is trimmed too.
        WKConfig.build(app, " ", "key", "iv", "md5", null);
        assertEquals("metaApp", WKCommon.getInstance().getAppId());
        assertEquals("metaChannel", WKCommon.getInstance().getChannel());

        // Resets the singleton so that a second build can run in the same test.
        setUp();
        metaData.remove("DC_CHANNEL");
        WKConfig.build(app, "app1", "key", "iv", "md5", "");
        // With neither an argument nor DC_CHANNEL, the channel becomes the literal EMPTY.
        assertEquals("EMPTY", WKCommon.getInstance().getChannel());
    }

    @Test
    public void overSeaFlagReachesCommon() {
        // The flag is set on the object that build returns and must be visible through WKCommon.
        WKConfig.build(app, "app1", "key", "iv", "md5", "ch1").setOverSea(true);
        assertTrue(WKCommon.getInstance().isOverSea());
    }

    @Test
    public void dataAgentCallsReachWKData() {
        WKConfig.build(app, "app1", "key", "iv", "md5", "ch1");
        WKCommon.getInstance().getDataAgent().onPageStart("home");
        WKCommon.getInstance().getDataAgent().onEvent("buy", Collections.singletonMap("item", "1"), 5L);
        assertTrue(logged("WKData", "onPageStart home"));
        // The stub's log line shows that the parameter map and the duration were passed on
        // unchanged.
        assertTrue(logged("WKData", "onEvent buy {item=1} 5"));
    }

    @Test
    public void versionCheckRecordsUpgradeOnce() throws Exception {
        // A stored older version makes init see an upgrade and log it. The check afterwards must
        // report no change, which shows the new version was recorded.
        prefs.edit().putString("sdk_version", "2.0.0").commit();
        WKConfig.init(app, "app1", "key", "iv", "md5", "ch1");
        waitFor(() -> logged("WKConfig", "SDK version changed: 2.0.0 -> " + WKConfig.getSdkVersion()));
        assertFalse(VersionUtils.checkSDKVersion(app, WKConfig.getSdkVersion()));
    }
}
