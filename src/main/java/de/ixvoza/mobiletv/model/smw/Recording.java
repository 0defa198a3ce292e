/*
 * Plain public-field record of one recording: its ids, owner, channel, program timing, descriptive
 * text, status, expiry time and nested playback data.
 */
package de.ixvoza.mobiletv.model.smw;

public class Recording {

    public long id;
    public long creationTime;
    public RecordingStatus status;
    public String userId;
    /**
     * Stored as an int; AddRecordingUseCase matches it against the requested channel id with ==.
     */
    public int channelId;
    public String gracenoteId;
    /**
     * AddRecordingUseCase compares this field with DateTime.getMillis(), so it must hold the same
     * instant in epoch milliseconds for a recording to be found.
     */
    public long programStartTime;
    public int durationMinutes;
    public String title;
    public String description;
    public String usageRights;
    public String imageUrl;


    public long expirationTime;

    public RecordingData recordingData;

    @Override
    public String toString() {
        return "Recording{" +
                "id=" + id +
                ", creationTime=" + creationTime +
                ", status=" + status +
                ", userId='" + userId + '\'' +
                ", channelId=" + channelId +
                ", gracenoteId='" + gracenoteId + '\'' +
                ", programStartTime=" + programStartTime +
                ", durationMinutes=" + durationMinutes +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", usageRights='" + usageRights + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", recordingData=" + recordingData +
                '}';
    }
}
