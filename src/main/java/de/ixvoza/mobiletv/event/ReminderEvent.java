/*
 * Reminder data that can cross Android component boundaries as a Parcelable. All fields are public
 * and mutable; the no-arg constructor leaves them at their defaults of zero and null for callers
 * to fill in. The Parcel constructor and writeToParcel form a matched pair that must read and
 * write the same fields in the same order.
 */
package de.ixvoza.mobiletv.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

public final class ReminderEvent implements Parcelable
{
    public int reminderId;
    public int channelId;
    public int isShow;
    public int autoStart;
    public long startTime;
    public String objectId;
    public String title;
    public String channelName;
    public int isBL1;

    public ReminderEvent(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them, with channelId before
     * reminderId; changing one order without the other shifts every following value into the wrong
     * field.
     */
    public ReminderEvent(Parcel in){
        channelId   = in.readInt();
        reminderId  = in.readInt();
        isShow      = in.readInt();
        autoStart   = in.readInt();
        startTime   = in.readLong();
        objectId    = in.readString();
        title       = in.readString();
        channelName = in.readString();
        isBL1       = in.readInt();
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(channelId);
        dest.writeInt(reminderId);
        dest.writeInt(isShow);
        dest.writeInt(autoStart);
        dest.writeLong(startTime);
        dest.writeString(objectId);
        dest.writeString(title);
        dest.writeString(channelName);
        dest.writeInt(isBL1);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray just
     * allocates a typed array of the requested size.
     */
    public static final Parcelable.Creator<ReminderEvent> CREATOR = new Parcelable.Creator<ReminderEvent>() {
        @Override
        public ReminderEvent createFromParcel(Parcel parcel) {
            return new ReminderEvent(parcel);
        }

        @Override
        public ReminderEvent[] newArray(int i) {
            return new ReminderEvent[i];
        }
    };

    @Override
    public String toString(){
        // Builds the text with Guava's toStringHelper; startTime is printed under the label time
        // rather than its field name.
        return MoreObjects.toStringHelper(this)
                .add("channelId", channelId)
                .add("reminderId", reminderId)
                .add("isShow", isShow)
                .add("autoStart", autoStart)
                .add("time", startTime)
                .add("objectId", objectId)
                .add("title", title)
                .add("channelName", channelName)
                .add("isBL1", isBL1)
                .toString();
    }

}
