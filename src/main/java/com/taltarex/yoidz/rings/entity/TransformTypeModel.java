/*
 * Pairs a fixed type label with an optional command string, which stays null until setCmd is
 * called.
 */
package com.taltarex.yoidz.rings.entity;

public final class TransformTypeModel {
    private String cmd;
    private final String type;

    public TransformTypeModel(String type) {
        this.type = type;
    }

    public final String getCmd() {
        return this.cmd;
    }

    public final String getType() {
        return this.type;
    }

    public final void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
