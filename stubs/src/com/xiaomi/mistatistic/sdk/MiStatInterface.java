// Stand-in for the Xiaomi statistics SDK: events are kept in memory.
package com.xiaomi.mistatistic.sdk;

import java.util.ArrayList;
import java.util.List;

public class MiStatInterface {
    public static final List<String> events = new ArrayList<String>();

    public static void recordStringPropertyEvent(String category, String key, String value) {
        events.add(category + "/" + key + "=" + value);
    }
}
