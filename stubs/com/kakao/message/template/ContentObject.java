// Stand-in for the Kakao SDK's ContentObject: holds title, image URL and link.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentObject {
    private final String title;
    private final String imageUrl;
    private final LinkObject link;

    private ContentObject(String title, String imageUrl, LinkObject link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(new ContentObject(title, imageUrl, link));
    }

    JSONObject json() throws JSONException {
        return new JSONObject().put("title", title).put("image_url", imageUrl).put("link", link.json());
    }

    public static class Builder {
        private final ContentObject content;

        Builder(ContentObject content) {
            this.content = content;
        }

        /**
         * This builder has no setters, whereas the SDK's builder also takes optional fields such
         * as a description.
         */
        public ContentObject build() {
            return content;
        }
    }
}
