/*
 * Stand-in for Tencent Bugly's BuglyStrategy: holds the channel that Bugly.init reports under.
 */
package com.tencent.bugly;

public class BuglyStrategy {
    private String appChannel;

    public BuglyStrategy setAppChannel(String channel) {
        this.appChannel = channel;
        return this;
    }

    public String getAppChannel() {
        return appChannel;
    }
}
