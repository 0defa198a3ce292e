/*
 * One stored recording: the channel and show start time it belongs to plus its recording id, all
 * three set through the constructor and read back from query rows.
 */
package de.ixvoza.mobiletv.model.db;

public class RecordingEntity {

        public int recordingChannelId;

        public String recordingShowStartTime;

        public long recordingId;

        public RecordingEntity(int recordingChannelId, String recordingShowStartTime, long recordingId) {
                this.recordingChannelId = recordingChannelId;
                this.recordingShowStartTime = recordingShowStartTime;
                this.recordingId = recordingId;
        }
}
