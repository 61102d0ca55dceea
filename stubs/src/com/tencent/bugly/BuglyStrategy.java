// Stand-in for the Tencent Bugly SDK's start options.
package com.tencent.bugly;

public class BuglyStrategy {
    private String appChannel;

    public BuglyStrategy setAppChannel(String channel) {
        appChannel = channel;
        return this;
    }
}
