/*
 * Holds one media item from the device, with its path, folder, type code, duration, size and add
 * time, and carries it between components as a Parcelable. toMediaInfo copies all of it except the
 * folder and add time into a MediaInfo, with the path becoming its file.
 */
package com.zennono.hula.media.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennono.hula.core.bean.MediaInfo;

public class MediaData implements Parcelable {

    /**
     * Type code set by the query handlers: 1 for images, 2 for videos, 3 for audio.
     */
    private int type;
    private String data;
    /**
     * Folder name: the bucket display name for images and videos, or the folder
     * FileUtils.getFileDir takes from the path for audio.
     */
    private String dir;
    private long duration;
    private int width;
    private int height;
    /**
     * Date-added value from the media store, in seconds; MediaDirectory sorts by it, newest first.
     */
    private long addTime;

    public MediaData(String data, String dir, int type) {
        this.dir = dir;
        this.data = data;
        this.type = type;
    }

    /**
     * Reads the seven fields in exactly the order writeToParcel writes them; adding or reordering
     * a field on one side only shifts every later value.
     */
    private MediaData(Parcel parcel) {
        dir = parcel.readString();
        data = parcel.readString();
        type = parcel.readInt();
        duration = parcel.readLong();
        width = parcel.readInt();
        height = parcel.readInt();
        addTime = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dir);
        dest.writeString(data);
        dest.writeInt(type);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(addTime);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public MediaInfo toMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.setType(type);
        info.setFile(data);
        info.setDuration(duration);
        info.setWidth(width);
        info.setHeight(height);
        return info;
    }

    public static final Parcelable.Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel source) {
            return new MediaData(source);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}
