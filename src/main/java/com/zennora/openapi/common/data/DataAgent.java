/*
 * Declares the page and event calls, from a bare event id up to an id with string parameters and a
 * duration, that callers reach through WKCommon.getDataAgent.
 */
package com.zennora.openapi.common.data;

import java.util.Map;

/**
 * The analytics calls that other modules send through WKCommon. WKConfig.build hands WKCommon
 * the implementation that forwards them to WKData.
 */
public interface DataAgent {
    void onPageStart(String pageId);

    void onPageEnd(String pageId);

    void onEvent(String eventId);

    void onEvent(String eventId, Map<String, String> params);

    void onEvent(String eventId, Map<String, String> params, long duration);
}
