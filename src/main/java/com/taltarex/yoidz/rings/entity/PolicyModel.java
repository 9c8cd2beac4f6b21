/*
 * Public-field reply shape with code, msg and a nested Obj holding privContent, plus named
 * reference codes.
 */
package com.taltarex.yoidz.rings.entity;

public class PolicyModel {
    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;
    public static final int ERRORCODE = 0;
    public int code;
    public String msg;
    public Obj obj;

    public static class Obj {
        public String privContent;
    }
}
