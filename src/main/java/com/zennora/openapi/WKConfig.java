/*
 * Sets up the SDK: build validates and stores the app's credentials and channel in the shared
 * WKCommon, hands it a DataAgent that forwards page and event calls to WKData, and caches one
 * WKConfig. init then starts the modules once. It calls each module's static init by reflection in
 * a fixed order and skips a module whose class is absent. Last, it starts a background thread for
 * one more module and a version check. build must succeed before init. The static init does both
 * in that order, and setOverSea fits between them when they are called separately.
 */
package com.zennora.openapi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zennora.data.open.WKData;
import com.zennora.openapi.common.WKCommon;
import com.zennora.openapi.common.data.DataAgent;
import com.zennora.openapi.common.utils.VersionUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WKSDK config
 *
 */
public class WKConfig {
    /**
     * Single cached configuration, set only when WKCommon accepts the arguments; while it is null,
     * each build call runs validation again.
     */
    private static WKConfig instance;
    private final WKCommon common;
    /**
     * Guards init so module start-up runs at most once for this instance; since build hands out
     * one cached instance, that means once per process after a successful build.
     */
    private AtomicBoolean mIsInit = new AtomicBoolean(false);

    /**
     * 初始化函数，开发者可以直接使用该函数完成SDK初始化
     *
     * @param app    Application
     * @param appId  申请加入SDK的APPID
     * @param aesKey 申请加入SDK的AESKEY
     * @param aesIv  申请加入SDK的AESIV
     */
    public static synchronized void init(Application app, String appId, String aesKey, String aesIv, String md5Key, String channel) {
        // Builds or reuses the configuration and starts the modules in one step; on a repeat call
        // build returns the cached instance and its init returns at once, so new arguments have no
        // effect.
        WKConfig.build(app, appId, aesKey, aesIv, md5Key, channel).init();
    }

    private WKConfig(WKCommon common) {
        this.common = common;
    }

    /**
     * WKConfig的构造函数，开发者需通过本函数完成WKConfig初始化，以完成SDK内部信息初始化
     *
     * @param app    Application
     * @param appId  申请加入SDK的APPID
     * @param aesKey 申请加入SDK的AESKEY
     * @param aesIv  申请加入SDK的AESIV
     * @return WKConfig实例；参数无效时抛出IllegalArgumentException
     */
    public static synchronized WKConfig build(Application app, String appId,
                                              String aesKey, String aesIv, String md5Key, String channel) {
        // Later calls get the first successful instance back unchanged, even when they pass
        // different credentials or a different channel.
        if (instance != null) {
            return instance;
        }
        WKCommon common = WKCommon.getInstance();
        // The agent passes each page and event call through unchanged to the matching WKData
        // static method, so code that gets the agent from WKCommon reports data without referring
        // to WKData itself.
        boolean result = common.init(app, appId, aesKey, aesIv, md5Key, channel, new DataAgent() {
            @Override
            public void onPageStart(String pageId) {
                WKData.onPageStart(pageId);
            }

            @Override
            public void onPageEnd(String pageId) {
                WKData.onPageEnd(pageId);
            }

            @Override
            public void onEvent(String eventId) {
                WKData.onEvent(eventId);
            }

            @Override
            public void onEvent(String eventId, Map<String, String> params) {
                WKData.onEvent(eventId, params);
            }

            @Override
            public void onEvent(String eventId, Map<String, String> params, long duration) {
                WKData.onEvent(eventId, params, duration);
            }
        });

        if (result) {
            instance = new WKConfig(common);
            return instance;
        }
        // Reached when WKCommon rejects the arguments; instance stays null, but WKCommon keeps the
        // values it stored before rejecting them.
        throw new IllegalArgumentException("WKConfig.build failed, make sure all argument are correct!!!");
    }

    /**
     * Stores the flag on the shared WKCommon and returns this so it can be chained between build
     * and init.
     */
    public WKConfig setOverSea(boolean overSea) {
        common.setOverSea(overSea);
        return this;
    }

    /**
     * 执行各模块初始化工作
     */
    public void init() {
        // getAndSet flips the flag atomically, so with concurrent callers only the first runs the
        // start-up below.
        if (mIsInit.getAndSet(true)) {
            return;
        }

        // Each module is looked up by class name and its static no-argument init is invoked; each
        // sits in its own try so a missing or failing module does not stop the ones after it. A
        // missing class is skipped silently, and other failures are logged.
        try {
            Class clz = Class.forName("com.zennora.open.crash.WKCrash");
            if (clz != null) {
                Method init = clz.getDeclaredMethod("init");
                if (init != null) {
                    init.setAccessible(true);
                    init.invoke(null);
                }
            }
        } catch (ClassNotFoundException ignored) {
            //ignore here
        } catch (Throwable r) {
            Log.e("WKConfig", "WKCrash init error", r);
        }

        // Unlike the other blocks this one has no separate ClassNotFoundException branch, so an
        // absent data module is logged as an error rather than skipped silently.
        try {
            Class clz = Class.forName("com.zennora.data.open.WKData");
            if (clz != null) {
                Method init = clz.getDeclaredMethod("init");
                if (init != null) {
                    init.setAccessible(true);
                    init.invoke(null);
                }
            }
        } catch (Throwable r) {
            Log.e("WKConfig", "WKData init error", r);
        }

        try {
            Class clz = Class.forName("com.lantern.push.Push");
            if (clz != null) {
                Method init = clz.getDeclaredMethod("init");
                if (init != null) {
                    init.setAccessible(true);
                    init.invoke(null);
                }
            }
        } catch (ClassNotFoundException ignored) {
            //ignore here
        } catch (Throwable r) {
            Log.e("WKConfig", "WKPush init error", r);
        }

        try {
            Class clz = Class.forName("com.lantern.auth.openapi.WkLogin");
            if (clz != null) {
                Method init = clz.getDeclaredMethod("init");
                if (init != null) {
                    init.setAccessible(true);
                    init.invoke(null);
                }
            }
        } catch (ClassNotFoundException ignored) {
            //ignore here
        } catch (Throwable e) {
            Log.e("WKConfig", "WkLogin init error", e);
        }

        try {
            Class clz = Class.forName("com.lantern.auth.openapi.WkPay");
            if (clz != null) {
                Method init = clz.getDeclaredMethod("init");
                if (init != null) {
                    init.setAccessible(true);
                    init.invoke(null);
                }
            }
        } catch (ClassNotFoundException ignored) {
            //ignore here
        } catch (Throwable e) {
            Log.e("WKConfig", "WkPay init error", e);
        }

        try {
            Class clz = Class.forName("com.lantern.sdk.upgrade.openapi.WKUpgrade");
            if (clz != null) {
                Method init = clz.getDeclaredMethod("init");
                if (init != null) {
                    init.setAccessible(true);
                    init.invoke(null);
                }
            }
        } catch (ClassNotFoundException e) {
            //ignore here
        } catch (Throwable e) {
            Log.e("WKConfig", "WkUpgrade init error", e);
        }

        // Runs only after every synchronous module init above has been attempted.
        initAsync();
    }

    /**
     * 在后台线程中做非主流程的事情：1, 初始化WKAdios；2, 检查SDK版本。
     */
    private void initAsync() {
        try {
            // Work on this thread continues after init returns; any failure in it is logged or
            // dropped and never reaches the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class clz = Class.forName("com.zennora.open.adios.WKAdios");
                        if (clz != null) {
                            Method init = clz.getDeclaredMethod("init", Context.class, String.class);
                            if (init != null) {
                                init.setAccessible(true);
                                WKCommon common = WKCommon.getInstance();
                                // This init takes two arguments, the application context and the
                                // channel that WKCommon resolved during build, which may be the
                                // "EMPTY" placeholder.
                                init.invoke(null, common.getApplication().getApplicationContext(), common.getChannel());
                            }
                        }
                    } catch (ClassNotFoundException ignored) {
                        //ignore here
                    } catch (Throwable r) {
                        Log.e("WKConfig", "WKAdios init error", r);
                    }


                    try {
                        // Any failure of the version check is swallowed.
                        VersionUtils.checkSDKVersion(common.getApplication().getApplicationContext(), getSdkVersion());
                    } catch (Throwable r) {
                    }
                }
            }).start();
        } catch (Throwable r) {
        }

    }

    /**
     * 获得当前的SDK版本。
     *
     * @return 返回String对象，形如"2.0"
     */
    public static  String getSdkVersion() {
        // Fixed version string, also passed to the version check in initAsync.
        return "2.1.9";
    }
}
