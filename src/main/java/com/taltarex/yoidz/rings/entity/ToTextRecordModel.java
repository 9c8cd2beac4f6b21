/*
 * Stored record of one conversion job: task id, status, local path, url and resulting text. As a
 * LitePalSupport subclass, its instances are handled by LitePal's ORM, which maps the fields to a
 * database table.
 */
package com.taltarex.yoidz.rings.entity;

import org.litepal.crud.LitePalSupport;

public final class ToTextRecordModel extends LitePalSupport {
    private long id;
    /**
     * status begins at 0 and the strings at "", so a new record has no null fields before any
     * setter runs.
     */
    private int status = 0;
    private long taskId;
    private String path = "";
    private String url = "";
    private String text = "";

    public final long getId() {
        return id;
    }

    public final String getPath() {
        return path;
    }

    public final int getStatus() {
        return status;
    }

    public final long getTaskId() {
        return taskId;
    }

    public final String getText() {
        return text;
    }

    public final String getUrl() {
        return url;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
