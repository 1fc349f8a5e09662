/*
 * Groups MediaData items under one folder name, with a cover path and a play flag. Only the name,
 * cover and flag are parcelled; the item list is not written, so a copy made from a Parcel has a
 * null list.
 */
package com.zennono.hula.media.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaDirectory implements Parcelable {
    // 文件夹名称
    private String dir;
    // 封面
    private String cover;
    // 列表
    private List<MediaData> list;
    // 控制是否播放
    private boolean play;

    public MediaDirectory(String dir) {
        this.dir = dir;
        // play starts true, and addItem drops it on the first non-video item, so it stays true
        // only while every added item has type 2, unless setPlay changes it.
        this.play = true;
        this.list = new ArrayList<>();
    }

    private MediaDirectory(Parcel parcel) {
        dir = parcel.readString();
        cover = parcel.readString();
        play = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dir);
        dest.writeString(cover);
        dest.writeByte(play ? (byte) 1 : (byte) 0);
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        // First cover wins: once set, later calls are ignored, so handlers can call this on every
        // row and keep the first row's path.
        if (this.cover == null) {
            this.cover = cover;
        }
    }

    public List<MediaData> getList() {
        return list;
    }

    public void addItem(MediaData data) {
        // 如果其中一个item非视频，标题将不进行播放
        if (data.getType() != 2) {
            this.play = false;
        }
        this.list.add(data);
    }

    public MediaData getItem(int position) {
        return list.get(position);
    }

    /**
     * The items from start to the end; start 2 on 5 items gives items 2, 3 and 4.
     */
    public List<MediaData> getAfter(int start) {
        // subList returns a view backed by list, not a copy, and throws unless start is between 0
        // and the size.
        return list.subList(start, list.size());
    }

    public int getCount() {
        return list.size();
    }

    public boolean isPlay() {
        return play;
    }

    public void sortList() {
        // Newest first by addTime, e.g. times 5, 9, 7 become 9, 7, 5; equal times keep their order
        // because Collections.sort is stable.
        Collections.sort(list, (MediaData o1, MediaData o2) -> {
            if (o2.getAddTime() > o1.getAddTime()) {
                return 1;
            } else if (o1.getAddTime() > o2.getAddTime()) {
                return -1;
            }
            return 0;
        });
    }

    public static final Parcelable.Creator<MediaDirectory> CREATOR = new Creator<MediaDirectory>() {
        @Override
        public MediaDirectory createFromParcel(Parcel source) {
            return new MediaDirectory(source);
        }

        @Override
        public MediaDirectory[] newArray(int size) {
            return new MediaDirectory[size];
        }
    };
}
