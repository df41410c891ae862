// Stand-in for the Kakao SDK's LinkObject: holds the web and mobile web URLs.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkObject {
    private final String webUrl;
    private final String mobileWebUrl;

    private LinkObject(String webUrl, String mobileWebUrl) {
        this.webUrl = webUrl;
        this.mobileWebUrl = mobileWebUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    JSONObject json() throws JSONException {
        return new JSONObject().put("web_url", webUrl).put("mobile_web_url", mobileWebUrl);
    }

    /**
     * Only web URLs are kept, whereas the SDK's builder also takes Android and iOS execution
     * parameters.
     */
    public static class Builder {
        private String webUrl;
        private String mobileWebUrl;

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            this.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(webUrl, mobileWebUrl);
        }
    }
}
