/*
 * Tracks the playback position of a timeshifted stream as three UTC instants: the stream's start,
 * the position being watched and the live edge, plus flags for live and playing. resetStream sets
 * up a new stream, and the transport methods then move the watched position. Rewind and forward
 * steps of fifteen seconds are clamped between the start and the live edge. Most readers fill a
 * null instant with the current time before using it, so progress can be read before any reset.
 * Progress values are whole seconds measured from the start.
 */
package de.ixvoza.mobiletv.controller;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

import timber.log.Timber;

public class StreamStateController {

    /**
     * Step in seconds applied by each fastRewind and fastForward call.
     */
    private static final int TIMESHIFT_INTERVAL_SECONDS = 15;

    /**
     * Earliest position a seek may reach; rewinding clamps here.
     */
    private DateTime mStartTime;
    private DateTime mCurrentTime;
    /**
     * Latest position playback may reach; setCurrentTime and fastForward clamp here.
     */
    private DateTime mLiveStreamTime;
    private boolean mIsLive;
    private boolean mIsPlaying;
    /**
     * Stored for callers to read; no method in this class consults it.
     */
    private boolean mIsTimeChangingAvailable;


    public static DateTime nowInUTC() {
        return DateTime.now(DateTimeZone.UTC);
    }

    public void setTimeChangingAvailable(boolean isTimeChangingAvailable){
        mIsTimeChangingAvailable = isTimeChangingAvailable;
    }

    public boolean isTimeChangingAvailable(){
        return mIsTimeChangingAvailable;
    }

    public boolean isLive(){
        return mIsLive;
    }

    public boolean isPlaying(){
        return mIsPlaying;
    }

    /**
     * Positions past the live edge snap to it. Example: live edge 12:00:00 and a requested
     * 12:00:10 gives 12:00:00, while 11:59:30 is kept as given.
     */
    public void setCurrentTime(DateTime currentTime) {
        if(mLiveStreamTime == null){
            mLiveStreamTime = nowInUTC();
        }
        if (currentTime.isAfter(mLiveStreamTime)) {
            mCurrentTime = mLiveStreamTime;
        } else {
            mCurrentTime = currentTime;
        }
        Timber.d("setCurrentTime %s", mCurrentTime.toString());
    }

    /**
     * Example: start 11:50:00 and current 12:00:00 give 600. The result is negative if the current
     * position lies before the start.
     */
    public int currentProgressInSeconds() {
        if(mStartTime == null){
            mStartTime = nowInUTC();
        }
        if(mCurrentTime == null){
            mCurrentTime = nowInUTC();
        }
        Seconds seconds = Seconds.secondsBetween(mStartTime, mCurrentTime);
        return seconds.getSeconds();
    }

    /**
     * Length of the available stream up to the live edge; with the position above it gives how far
     * playback trails live, e.g. 600 live minus 570 current is 30 seconds behind.
     */
    public int liveStreamProgressInSeconds() {
        if(mStartTime == null){
            mStartTime = nowInUTC();
        }
        if(mLiveStreamTime == null){
            mLiveStreamTime = nowInUTC();
        }
        Seconds seconds = Seconds.secondsBetween(mStartTime, mLiveStreamTime);
        return seconds.getSeconds();
    }

    public DateTime getCurrentTime() {
        return mCurrentTime;
    }

    public void setLiveStreamTime(DateTime liveStreamTime) {
        this.mLiveStreamTime = liveStreamTime;
    }

    /**
     * Current position and live edge both become now, so playback starts at the live edge and the
     * two progress values match.
     */
    public void resetStream(DateTime startTime) {
        mStartTime = startTime;
        DateTime now = nowInUTC();

        mCurrentTime = now;
        mLiveStreamTime = now;

        mIsLive = true;
        mIsPlaying = true;
        Timber.d("resetStream, startTime %s, current/liveTime %s", mStartTime.toString(), now.toString());
    }

    public void playLiveStream() {
        // Jumps to the live edge as last set, without refreshing it to now.
        mCurrentTime = mLiveStreamTime;
        mIsLive = true;
        mIsPlaying = true;
        Timber.d("playLiveStream");
    }

    public void resumeStream() {
        mIsPlaying = true;
        Timber.d("resumeStream");
    }

    public void stopStream() {
        // Sets the same state as pauseStream; neither moves the current position.
        mIsLive = false;
        mIsPlaying = false;
        Timber.d("stopStream");
    }

    public void pauseStream() {
        mIsLive = false;
        mIsPlaying = false;
        Timber.d("pauseStream");
    }

    /**
     * Jumps to the stream's start and keeps playing, but leaves live mode.
     */
    public DateTime instantReplay() {
        mCurrentTime = mStartTime;
        mIsLive = false;
        mIsPlaying = true;
        Timber.d("instantReplay %s", mCurrentTime.toString());
        return mCurrentTime;
    }

    public DateTime fastRewind() {
        if(mCurrentTime == null){
            mCurrentTime = nowInUTC();
        }
        if(mStartTime == null){
            mStartTime = nowInUTC();
        }
        // Example: current 12:00:10 and start 12:00:00 give 11:59:55, which lies before the start,
        // so the position becomes 12:00:00. The playing flag is left as it was.
        DateTime newTime = mCurrentTime.minusSeconds(TIMESHIFT_INTERVAL_SECONDS);
        mIsLive = false;

        // set the new time. clamp at stream's beginning
        if (newTime.isBefore(mStartTime)) {
            mCurrentTime = mStartTime;
        } else {
            mCurrentTime = newTime;
        }

        Timber.d("fastRewind %s", mCurrentTime.toString());
        return mCurrentTime;
    }


    public DateTime fastForward() {
        if(mCurrentTime == null){
            mCurrentTime = nowInUTC();
        }
        if(mLiveStreamTime == null){
            mLiveStreamTime = nowInUTC();
        }
        // Example: live edge 12:00:00 and current 11:59:50 give 12:00:05, past the edge, so the
        // position becomes 12:00:00 and the live flag is set; from 11:59:30 the result is 11:59:45
        // and the live flag is cleared.
        DateTime newTime = mCurrentTime.plusSeconds(TIMESHIFT_INTERVAL_SECONDS);

        // set the new time. clamp at live stream
        if (newTime.isAfter(mLiveStreamTime)) {
            mCurrentTime = mLiveStreamTime;
            mIsLive = true;
        } else {
            mCurrentTime = newTime;
            mIsLive = false;
        }

        Timber.d("fastForward %s", mCurrentTime.toString());
        return mCurrentTime;
    }

}
