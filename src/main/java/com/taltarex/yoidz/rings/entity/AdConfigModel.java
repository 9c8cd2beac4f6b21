/*
 * Mutable holder for a server reply: a message, an integer code, a string-to-string map and two
 * integer fields, closeAd and vacation, each read and written through plain getters and setters
 * and left at Java defaults until set.
 */
package com.taltarex.yoidz.rings.entity;

import java.util.Map;

public class AdConfigModel {

    private String msg;
    private int code;
    private Map<String, String> obj;
    private int closeAd;
    private int vacation;
    /**
     * Reference values for code; nothing in this class compares code against them.
     */
    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;
    public static final int ERRORCODE = 0;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public int getVacation() {
        return vacation;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }

}
