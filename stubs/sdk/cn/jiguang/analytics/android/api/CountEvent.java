package cn.jiguang.analytics.android.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for JAnalytics' CountEvent (the JAnalytics SDK can't be had here): a named event with
 * key-value pairs, given to JAnalyticsInterface.onEvent.
 */
public class CountEvent {

    private final String eventId;
    private final Map<String, String> keyValues = new HashMap<String, String>();

    public CountEvent(String eventId) {
        this.eventId = eventId;
    }

    public CountEvent addKeyValue(String key, String value) {
        keyValues.put(key, value);
        return this;
    }
}
