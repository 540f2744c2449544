/*
 * Plain carrier of a user id, a session id, a phone-bound flag and an age string, and the type
 * that LoginCallback.onSuccess receives; setters store values unchecked, and unset fields stay
 * null or false.
 */
package com.galtenix.sdk.bean;

/**
 * What the game gets on a successful login.
 */
public class LoginData {

    private String userId;
    private String sessionId;
    private boolean bingPhone;
    private String age;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isBingPhone() {
        return bingPhone;
    }

    public void setBingPhone(boolean bingPhone) {
        this.bingPhone = bingPhone;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
