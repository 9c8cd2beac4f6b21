/*
 * Mutable record of one ring: title, audio URL, singer, image URL, duration text and the
 * isSetVisiable flag. A mask-based constructor swaps chosen arguments for "" or false before
 * handing them to the six-argument constructor. The no-argument constructor uses that path to give
 * every field its default.
 */
package com.taltarex.yoidz.rings.entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RingEntity {
    private String audiourl;
    private String duration;
    private String imgurl;
    private String singer;
    private boolean isSetVisiable;
    private String title;

    /**
     * Mask 63 is binary 111111, setting all six bits, so every string becomes "" and the flag
     * false; the null arguments passed here are never stored.
     */
    public RingEntity() {
        this(null, null, null, null, null, false, 63, null);
    }

    public RingEntity(String title, String audiourl, String singer, String imgurl, String duration, boolean isSetVisiable) {
        this.title = title;
        this.audiourl = audiourl;
        this.singer = singer;
        this.imgurl = imgurl;
        this.duration = duration;
        this.isSetVisiable = isSetVisiable;
    }

    // Bits set in the mask select the default value for the matching argument.
    public RingEntity(String title, String audiourl, String singer, String imgurl, String duration, boolean isSetVisiable, int mask, DefaultConstructorMarker marker) {
        // For example, mask 5 (bits 1 and 4) replaces title and singer with "" and passes
        // audiourl, imgurl, duration and the flag through unchanged. The marker argument is never
        // read.
        this((mask & 1) != 0 ? "" : title, (mask & 2) != 0 ? "" : audiourl, (mask & 4) != 0 ? "" : singer, (mask & 8) != 0 ? "" : imgurl, (mask & 16) != 0 ? "" : duration, (mask & 32) != 0 ? false : isSetVisiable);
    }

    public final String getAudiourl() {
        return this.audiourl;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final String getImgurl() {
        return this.imgurl;
    }

    public final String getSinger() {
        return this.singer;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isSetVisiable() {
        return this.isSetVisiable;
    }

    public final void setAudiourl(String audiourl) {
        this.audiourl = audiourl;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public final void setSetVisiable(boolean isSetVisiable) {
        this.isSetVisiable = isSetVisiable;
    }

    public final void setSinger(String singer) {
        this.singer = singer;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
