package com.galdarix.uhome.uplustv.seasia.manager;

import com.galdarix.uhome.tvupcloud.asiaapi.response.UserInfoResult;

/**
 * The signed-in user: id and phone from the login, name, phone and avatar from the gateway's user
 * detail. Without a name the profile shows the phone; without an avatar, the default photo.
 */
public class User {
    private String id;
    private String mobile;
    private String name;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUserInfo(UserInfoResult result) {
        if (result.getData() != null && result.getData().getUserInfo() != null) {
            mobile = result.getData().getUserInfo().getPhone();
            name = result.getData().getUserInfo().getName();
            avatar = result.getData().getUserInfo().getAvatar();
        }
    }
}
