/* Stand-in for the NativeX SDK session inputs (an ad service, not rebuilt): a plain holder. */
package com.nativex.monetization;

public final class ApplicationInputs {
    private int appId;
    private String publisherUserId;
    private String applicationName;
    private String packageName;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setPublisherUserId(String publisherUserId) {
        this.publisherUserId = publisherUserId;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " user=" + publisherUserId + " name=" + applicationName
                + " package=" + packageName;
    }
}
