/*
 * Bundles one MediaModel with the playback state used for it: an optional MediaPlayer, a volume,
 * start and end times and a prepared flag. The media reference is fixed at construction, and
 * everything else is set afterwards by callers.
 */
package com.taltarex.yoidz.rings.entity;

import android.media.MediaPlayer;

public final class MergeModel {
    private final MediaModel mediaModel;
    /**
     * 音轨播放器
     */
    private MediaPlayer mediaPlayer;
    private float volume;
    /**
     * 开始时间
     */
    private int startTime;
    /**
     * 结束时间
     */
    private int endTime;
    /**
     * 是否已完成初始化
     */
    private boolean isPrepared;

    /**
     * Volume starts at 1.0f. The player stays null, both times stay 0 and the prepared flag stays
     * false until their setters are called.
     */
    public MergeModel(MediaModel mediaModel) {
        this.mediaModel = mediaModel;
        volume = 1.0f;
    }

    public final int getEndTime() {
        return endTime;
    }

    public final MediaModel getMediaModel() {
        return mediaModel;
    }

    public final MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public final int getStartTime() {
        return startTime;
    }

    public final float getVolume() {
        return volume;
    }

    public final boolean isPrepared() {
        return isPrepared;
    }

    public final void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public final void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public final void setPrepared(boolean isPrepared) {
        this.isPrepared = isPrepared;
    }

    public final void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public final void setVolume(float volume) {
        this.volume = volume;
    }
}
