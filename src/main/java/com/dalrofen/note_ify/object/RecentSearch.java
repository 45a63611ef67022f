/*
 * Holds one past search term with its long timestamp and flattens both into an Android Parcel, so
 * the object can be passed in intents or bundles. The Parcel constructor rebuilds it by reading
 * the fields in the same order writeToParcel writes them.
 */
package com.dalrofen.note_ify.object;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentSearch implements Parcelable {
    // Data
    private long timeStamp;
    private String searchTerm;

    public RecentSearch() {}
    public RecentSearch(long timeStamp, String searchTerm) {
        this.timeStamp = timeStamp;
        this.searchTerm = searchTerm;
    }

    // Parcelable setup
    protected RecentSearch(Parcel in) {
        timeStamp = in.readLong();
        searchTerm = in.readString();
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR to rebuild instances; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<RecentSearch> CREATOR = new Creator<RecentSearch>() {
        @Override
        public RecentSearch createFromParcel(Parcel in) {
            return new RecentSearch(in);
        }

        @Override
        public RecentSearch[] newArray(int size) {
            return new RecentSearch[size];
        }
    };

    // Get
    public String getSearchTerm() {
        return searchTerm;
    }
    public long getTimeStamp() {
        return timeStamp;
    }

    // Set
    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeStamp);
        dest.writeString(searchTerm);
    }
}
