/*
 * Contract for stored recordings, addressed either by channel id plus show start time or by
 * recording id; writes return a Completable and reads a Single.
 */
package de.ixvoza.mobiletv.model.db;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface RecordingDao {

    Completable insert(RecordingEntity... recordings);

    Completable delete(RecordingEntity recording);

    Completable deleteByChannelIdAndStartTime(int channelId, String showStartTime);

    Completable deleteByRecordingId(long recordingId);

    Single<List<RecordingEntity>> getAll();

    Single<RecordingEntity> findByChannelIdAndStartTime(int channelId, String showStartTime);
}
