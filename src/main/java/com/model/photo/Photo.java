package com.model.photo;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/** A document handed between screens (extra "photos"). */
public class Photo implements Parcelable {
    private ArrayList<String> images;
    private String typeName;
    private String title;
    private String label;
    private int type;
    private long time;
    private String scanResult;

    public Photo(ArrayList<String> images) { this.images = images; }

    public Photo(ArrayList<String> images, String typeName, String title, String label, int type, long time) {
        this(images, typeName, title, label, type, time, null);
    }

    public Photo(ArrayList<String> images, String typeName, String title, String label, int type, long time, String scanResult) {
        this.images = images;
        this.typeName = typeName;
        this.title = title;
        this.label = label;
        this.type = type;
        this.time = time;
        this.scanResult = scanResult;
    }

    protected Photo(Parcel in) {
        this(in.createStringArrayList(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readLong(), in.readString());
    }

    public ArrayList<String> getImages() { return images; }
    public void setImages(ArrayList<String> images) { this.images = images; }
    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getScanResult() { return scanResult; }
    public void setScanResult(String scanResult) { this.scanResult = scanResult; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(images);
        dest.writeString(typeName);
        dest.writeString(title);
        dest.writeString(label);
        dest.writeInt(type);
        dest.writeLong(time);
        dest.writeString(scanResult);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) { return new Photo(in); }

        @Override
        public Photo[] newArray(int size) { return new Photo[size]; }
    };
}
