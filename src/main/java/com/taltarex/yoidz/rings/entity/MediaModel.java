/*
 * Carries one picked media file between screens, either as a Parcelable in intents or as a
 * Serializable. Some values come in pairs, a raw number and its display text, such as durationV
 * and duration, which are set together. Equality and hashing look only at the path, so collections
 * treat two models of the same file as one.
 */
package com.taltarex.yoidz.rings.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A picked media file. Two models are equal when their paths are equal.
 */
public class MediaModel implements Parcelable, Serializable {
    private String path;
    private String name;
    private long sizeV;
    private String size;
    private long durationV;
    private String duration;
    private String mimeType;
    /**
     * 0 image, 1 audio, 2 video.
     */
    private int flag;
    private int width;
    private int height;

    public MediaModel() {
    }

    /**
     * The read order must match writeToParcel field by field. Reordering only one side shifts
     * every later value, for example reading the written width into flag.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        sizeV = in.readLong();
        size = in.readString();
        durationV = in.readLong();
        duration = in.readString();
        mimeType = in.readString();
        flag = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(sizeV);
        dest.writeString(size);
        dest.writeLong(durationV);
        dest.writeString(duration);
        dest.writeString(mimeType);
        dest.writeInt(flag);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel looks up this static field to rebuild the object, and it goes through the protected
     * constructor above.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSizeV(long sizeV) {
        this.sizeV = sizeV;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The duration text, e.g. "01:05".
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Sets the raw length and its display text in one call, so the two cannot be updated apart.
     */
    public void setDuration(long durationV, String duration) {
        this.durationV = durationV;
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null. A model with a null path equals nothing, not even itself,
        // while hashCode gives it 0.
        return o instanceof MediaModel && path != null && path.equals(((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
