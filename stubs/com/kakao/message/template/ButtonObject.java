// Stand-in for the Kakao SDK's ButtonObject: holds title and link.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonObject {
    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    JSONObject json() throws JSONException {
        return new JSONObject().put("title", title).put("link", link.json());
    }
}
