/*
 * Carries a place tag and its location text between activities as a Parcelable.
 */
package com.velmenia.utracker.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named place (its tag, such as 家) and what is known of it, passed to UAutoCompleteTextView.
 */
public class LocationVo implements IVo, Parcelable {
    public String tag;
    public String locationInfo;

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order, tag then locationInfo, must match the read order in createFromParcel.
        parcel.writeString(tag);
        parcel.writeString(locationInfo);
    }

    public static final Parcelable.Creator<LocationVo> CREATOR = new Parcelable.Creator<LocationVo>() {

        @Override
        public LocationVo createFromParcel(Parcel parcel) {
            LocationVo vo = new LocationVo();
            // Reads the fields in the order writeToParcel wrote them. Swapping the two reads would
            // put locationInfo into tag.
            vo.tag = parcel.readString();
            vo.locationInfo = parcel.readString();
            return vo;
        }

        @Override
        public LocationVo[] newArray(int i) {
            return new LocationVo[i];
        }
    };
}
