// Stand-in for the Millennial Media SDK (com.millennialmedia), an ad service that no reachable
// registry serves. It serves no ads: every request ends in onRequestFailed.
package com.millennialmedia;

public class AppInfo {
    private String siteId;

    public AppInfo setSiteId(String siteId) {
        this.siteId = siteId;
        return this;
    }
}
