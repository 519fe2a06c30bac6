/*
 * Image record that Android can pass as a Parcelable: an id, a path and the time it was taken.
 */
package com.velmenia.utracker.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfoVo implements IVo, Parcelable {
    public String imageId;
    public String imagePath;
    public long dateTaken;

    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id, then the path, then the time. The private constructor must read them back in
     * this same order, or the fields come back mixed up.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(imageId);
        parcel.writeString(imagePath);
        parcel.writeLong(dateTaken);
    }

    /**
     * Android finds this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ImageInfoVo> CREATOR
            = new Parcelable.Creator<ImageInfoVo>() {

        @Override
        public ImageInfoVo createFromParcel(Parcel parcel) {
            return new ImageInfoVo(parcel);
        }

        @Override
        public ImageInfoVo[] newArray(int i) {
            return new ImageInfoVo[i];
        }
    };

    private ImageInfoVo(Parcel parcel) {
        imageId = parcel.readString();
        imagePath = parcel.readString();
        dateTaken = parcel.readLong();
    }

    public ImageInfoVo() {
    }

}
