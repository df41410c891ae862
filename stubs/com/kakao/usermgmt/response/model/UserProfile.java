// Stand-in for the Kakao SDK's UserProfile: plain fields that a subclass fills.
package com.kakao.usermgmt.response.model;

public class UserProfile {
    protected long id;
    protected String nickname;
    protected String email;
    protected String thumbnailImagePath;
    protected String uuid;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    public String getUUID() {
        return uuid;
    }
}
