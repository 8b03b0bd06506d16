/*
 * Runs the host flow as a single Robolectric test launched from a plain main method: main stores
 * the APK path in a system property, JUnitCore runs run(), and the exit code reports whether it
 * passed. run() writes that path into the Application's sourceDir before the channel is read, then
 * initializes the SDK with the channel, drives the DataAgent, waits for a WKAdios log line and
 * prints the state held by WKCommon.
 */
package com.zennora.openapi.example;

import android.app.Application;

import com.zennora.openapi.WKConfig;
import com.zennora.openapi.common.ApkChannelReader;
import com.zennora.openapi.common.WKCommon;
import com.zennora.openapi.common.data.DataAgent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The SDK's example: the part a host app plays, run under Robolectric. It points the
 * Application's sourceDir at the APK given on the command line, reads the APK's channel, starts
 * the SDK with it, sends one page and one event, and prints what the SDK holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) {
        // args[0] must be given; without it this throws before any test runs. A system property
        // carries the path because JUnitCore creates the test class itself and passes it no
        // arguments.
        System.setProperty("example.apk", new File(args[0]).getAbsolutePath());
        Result result = JUnitCore.runClasses(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Status 1 on any failure lets a calling script detect it; the failure traces have already
        // gone to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        // Sends every android.util.Log line that Robolectric records to stdout, so the SDK's log
        // shows in the run's output.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Android sets this on a device; here the host sets it.
        app.getApplicationInfo().sourceDir = System.getProperty("example.apk");

        String channel = ApkChannelReader.getChannel(app);
        WKConfig.init(app, "demo_app_id", "demo_aes_key", "demo_aes_iv", "demo_md5_key", channel);

        DataAgent agent = WKCommon.getInstance().getDataAgent();
        agent.onPageStart("main");
        agent.onEvent("example_started");
        agent.onPageEnd("main");

        // WKAdios is started on init's background thread.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("WKAdios").isEmpty(); i++) {
            Thread.sleep(50);
        }
        WKCommon common = WKCommon.getInstance();
        System.out.println("appId=" + common.getAppId() + " channel=" + common.getChannel() + " overSea=" + common.isOverSea());
    }
}
