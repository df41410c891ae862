// Stand-in for the Kakao SDK's FeedTemplate: holds its content and buttons.
package com.kakao.message.template;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    private final ContentObject content;
    private final List<ButtonObject> buttons;

    private FeedTemplate(ContentObject content, List<ButtonObject> buttons) {
        this.content = content;
        this.buttons = buttons;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    public JSONObject toJSONObject() {
        try {
            JSONArray a = new JSONArray();
            for (ButtonObject b : buttons) a.put(b.json());
            return new JSONObject().put("object_type", "feed").put("content", content.json()).put("buttons", a);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This builder takes only content and buttons, whereas the SDK's builder also has setSocial
     * for like, comment and share counts.
     */
    public static class Builder {
        private final ContentObject content;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject content) {
            this.content = content;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(content, buttons);
        }
    }
}
