// Stand-in for the Kakao SDK's MeV2Response: a user's id, nickname and account e-mail (no pictures).
package com.kakao.usermgmt.response;

public class MeV2Response {
    private final long id;
    private final String nickname;
    private final UserAccount kakaoAccount;

    public MeV2Response(long id, String nickname, String email) {
        this.id = id;
        this.nickname = nickname;
        kakaoAccount = new UserAccount(email);
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return null;
    }

    public String getThumbnailImagePath() {
        return null;
    }

    public UserAccount getKakaoAccount() {
        return kakaoAccount;
    }

    /** The account part; the stand-in knows only the e-mail. */
    public static class UserAccount {
        private final String email;

        UserAccount(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }

        public String getBirthday() {
            return null;
        }

        public String getDisplayId() {
            return null;
        }

        public String getPhoneNumber() {
            return null;
        }

        public AgeRange getAgeRange() {
            return null;
        }

        public Gender getGender() {
            return null;
        }
    }

    /** No value is ever set by the stand-in. */
    public enum AgeRange {
        ;

        public String getValue() {
            return name();
        }
    }

    /** No value is ever set by the stand-in. */
    public enum Gender {
        ;

        public String getValue() {
            return name();
        }
    }
}
