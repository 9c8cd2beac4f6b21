/*
 * Holder for a conversion reply: an int code, a message and flash_result, a list of items that
 * each carry one text string.
 */
package com.taltarex.yoidz.rings.entity;

import java.util.ArrayList;

public class ToTextModel  {

    private int code;
    private String message;
    /**
     * Stays null until set, so an absent list and an empty one are different states for callers.
     */
    private ArrayList<ResultModel> flash_result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<ResultModel> getFlash_result() {
        return flash_result;
    }

    public void setFlash_result(ArrayList<ResultModel> flash_result) {
        this.flash_result = flash_result;
    }

    public static class ResultModel {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
