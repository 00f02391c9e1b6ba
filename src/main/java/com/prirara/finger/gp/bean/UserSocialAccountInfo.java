package com.prirara.finger.gp.bean;

/**
 * Holder for one social account's profile; every field is public and starts as null.
 */
public class UserSocialAccountInfo {

    public String nickname;// 昵称

    public String avatar;// 头像

    public String openid;// 用户的唯一标识

    public String unionid;// 用户的唯一标识

    public UserGender gender;// 性别

    public UserAccountType accountType;// 账号类型

}
