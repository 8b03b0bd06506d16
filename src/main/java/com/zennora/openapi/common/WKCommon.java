/*
 * Process-wide holder for the SDK configuration. init trims and stores the application,
 * credentials, channel and data agent, fills a blank app ID or channel from the application's
 * meta-data, and reports whether the required values are present. Other code reads the values
 * through the getters after a successful init.
 */
package com.zennora.openapi.common;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.zennora.openapi.common.data.DataAgent;
import com.zennora.openapi.common.utils.WkUtils;

/**
 * WKCommon.
 *
 */
public class WKCommon {
    /**
     * Eagerly created single instance; each init call overwrites its fields.
     */
    private static final WKCommon INSTANCE = new WKCommon();
    private Application application;
    private String appId;
    private String aesKey;
    private String aesIv;
    private String md5Key;
    private String channel;
    private DataAgent dataAgent;
    private boolean overSea;

    /**
     * getInstance
     *
     * @return the shared instance
     */
    public static WKCommon getInstance() {
        return INSTANCE;
    }

    private WKCommon() {
    }

    /**
     * init
     *
     * @param app Application
     * @param appId APPID
     * @param aesKey AESKEY
     * @param aesIv AESIV
     * @param channel channel
     * @return bool
     */
    public boolean init(Application app, String appId, String aesKey,
                        String aesIv, String md5Key, String channel, DataAgent dataAgent) {
        // Every field is assigned before any check, so a call that returns false still leaves its
        // values, including the agent, on the shared instance.
        application = app;
        this.appId = appId == null ? null : appId.trim();
        // A blank app ID is replaced by the DC_APP_ID meta-data value looked up through WkUtils,
        // or by null if that is blank too; without an application no lookup happens.
        if (application != null && (this.appId == null || TextUtils.isEmpty(this.appId.trim()))) {
            String resolve = WkUtils.getMetaDataValue("DC_APP_ID", application.getApplicationContext());
            this.appId = (resolve == null || TextUtils.isEmpty(resolve.trim())) ? null : resolve.trim();
        }
        this.aesKey = aesKey == null ? null : aesKey.trim();
        this.aesIv = aesIv == null ? null : aesIv.trim();
        this.md5Key = md5Key == null ? null : md5Key.trim();
        this.channel = channel == null ? null : channel.trim();
        // The channel gets the same fallback, from the DC_CHANNEL meta-data key.
        if (application != null && (this.channel == null || TextUtils.isEmpty(this.channel.trim()))) {
            String resolve = WkUtils.getMetaDataValue("DC_CHANNEL", application.getApplicationContext());
            this.channel = (resolve == null || TextUtils.isEmpty(resolve.trim())) ? null : resolve.trim();
        }
        this.dataAgent = dataAgent;

        // Checks run in a fixed order and stop at the first failure: application, then app ID, AES
        // key, AES IV and MD5 key.
        if (application == null) {
            Log.e("WKConfig", "application is null when calling WKConfig.init");
            return false;
        }

        if (TextUtils.isEmpty(this.appId)) {
            Log.e("WKConfig", "appId is empty when calling WKConfig.init");
            return false;
        }

        if (TextUtils.isEmpty(this.aesKey)) {
            Log.e("WKConfig", "aesKey is empty when calling WKConfig.init");
            return false;
        }

        if (TextUtils.isEmpty(this.aesIv)) {
            Log.e("WKConfig", "aesIv is empty when calling WKConfig.init");
            return false;
        }

        if (TextUtils.isEmpty(this.md5Key)) {
            Log.e("WKConfig", "md5Key is empty when calling WKConfig.init");
            return false;
        }

        // A missing channel is logged but not fatal: it becomes "EMPTY" and init still returns
        // true.
        if (TextUtils.isEmpty(this.channel)) {
            Log.e("WKConfig", "channel is empty when calling WKConfig.init");
            this.channel = "EMPTY";
        }

        return true;
    }

    public DataAgent getDataAgent() {
        return dataAgent;
    }

    /**
     * get Application
     *
     * @return Application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Get APPID
     *
     * @return String appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * get AESKEY
     *
     * @return String aesKey
     */
    public String getAesKey() {
        return aesKey;
    }

    /**
     * get aesIv
     *
     * @return String aesIv
     */
    public String getAesIv() {
        return aesIv;
    }

    /**
     * md5Key
     *
     * @return md5Key
     */
    public String getMd5Key() {
        return md5Key;
    }

    /**
     * get channel
     *
     * @return String channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Set through WKConfig.setOverSea; the field defaults to false.
     */
    public void setOverSea(boolean overSea) {
      this.overSea = overSea;
    }

    public boolean isOverSea() {
      return overSea;
    }
}
