package com.kk.yingyu100k.utils.net.login;

/**
 * The logged-in user as the screens show it: nickname, portrait URL and the account's phone number.
 */
public class UserInfo {

    private final String nickname;
    private final String portrait;
    private final String mobile;

    UserInfo(String nickname, String portrait, String mobile) {
        this.nickname = nickname;
        this.portrait = portrait;
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getMobile() {
        return mobile;
    }
}
