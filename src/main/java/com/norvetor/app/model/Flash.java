/*
 * Holds one submitted flash as public, serializable fields, together with the static checks the
 * form runs on names and emails. The constructor stamps the creation time, and toString prints
 * every field for logging.
 */
package com.norvetor.app.model;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Flash implements Serializable {

    public String totemId;
    public String totemName;
    public String message;
    public String name;
    public String mail;
    public String picture;
    public Date date;
    public String lat;
    public String lon;
    public String question;
    public Boolean logged;
    public Boolean postFB;
    public String fbid;
    public String picUrl;

    public Flash(String totemId, String totemName, String message, String name, String mail, String picture, String lat, String lon, String question,
                 boolean logged,
                 boolean postFB,
                 String id,
                 String picUrl) {
        this.totemId = totemId;
        this.totemName = totemName;
        this.message = message;
        this.name = name;
        this.mail = mail;
        this.picture = picture;
        // Creation time, taken when the object is built rather than when it is sent.
        this.date = new Date();
        this.lat = lat;
        this.lon = lon;
        this.question = question;
        this.logged = logged;
        this.postFB = postFB;
        this.fbid = id;
        this.picUrl = picUrl;
    }

    /**
     * False for null or empty input; otherwise Android's EMAIL_ADDRESS pattern must match the
     * whole string.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Accepts only ASCII letters and spaces, so "Ann Lee" passes while "Zoë" and "O'Neil" fail. A
     * string made only of spaces matches, so callers check trim() first. The pattern is compiled
     * again on each call.
     */
    public final static boolean isValidName(CharSequence target) {
        Pattern nameRegex = Pattern.compile("^[a-zA-Z ]+$");
        Matcher regexMatcher = nameRegex.matcher(target);

        return !TextUtils.isEmpty(target) && regexMatcher.matches();
    }

    @Override
    public String toString() {
        return "Flash{" +
                "totemId='" + totemId + '\'' +
                ", totemName='" + totemName + '\'' +
                ", message='" + message + '\'' +
                ", name='" + name + '\'' +
                ", mail='" + mail + '\'' +
                ", picture='" + picture + '\'' +
                ", date=" + date +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", question='" + question + '\'' +
                ", logged=" + logged +
                ", postFB=" + postFB +
                ", fbid='" + fbid + '\'' +
                ", pic_url='" + picUrl + '\'' +
                '}';
    }
}
