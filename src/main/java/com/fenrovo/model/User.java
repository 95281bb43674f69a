package com.fenrovo.model;

/**
 * In the sample, the user id arrives in info, and every URL except avatarurl is a server-relative
 * path.
 */
public class User extends BzDataResult {

    /**
     * "status": "OK",
     * "info": "UD2367",
     * "joinurl": "/plus/register?firebase_token=sample",
     * "memberurl": "/plus/profile",
     * "logouturl": "/plus/logoff?firebase_token=sample",
     * "avatarurl": "https://thispersondoesnotexist.com/image"
     */
    public String logouturl;
    public String memberurl;
    public String userid;
    public String avatarurl;
    public String info; // UserId, after login
    public String username;
    public String joinurl;
}
