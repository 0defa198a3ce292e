/*
 * Decides which playback features a user may use by combining feature tags stored in preferences
 * with usage-rights strings carried by shows and recordings. Each rights string is read as a row
 * of flags indexed by a location offset plus a frame-size offset plus a usage offset. Timeshift
 * and recording playback pick the location from the home-zone preference, while NPVR availability
 * for a show accepts either location.
 */
package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.FeatureTag;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.model.smw.Recording;
import de.ixvoza.mobiletv.model.smw.RecordingStatus;

import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FeatureTagController {

    /**
     * The offsets are 0 or 4, which step past the four usage values.
     */
    private enum FrameSize {

        SD(0),
        HD(4);

        private final int value;

        FrameSize(int level) { value = level; }

    }

    private enum Usage {

        INSTANT_RESTART(0),
        LINEAR_STREAMING(1),
        NPVR(2),
        CATCHUP(3);

        private final int value;

        Usage(int level) { value = level; }

    }

    /**
     * The offsets are 0 or 8, which step past the size-and-usage block, so every combination maps
     * to its own index from 0 to 15.
     */
    private enum UsageLocation {

        IN_HOME(0),
        OUT_OF_HOME(8);

        private final int value;

        UsageLocation(int level) { value = level; }

    }

    public static void storeFeatureTags(Set<String> featureTags) {
        PreferencesManager.getInstance().setSetting(Constants.SharedPrefUserFeatureTags, featureTags);
    }

    public static void clearFeatureTags() {
        PreferencesManager.getInstance().clear(Constants.SharedPrefUserFeatureTags);
    }

    public static boolean isTimeshiftAvailable(Channel channel) {
        return isTimeShiftEnabled(channel) && hasFeatureTag(FeatureTag.TIME_SHIFT);
    }

    public static boolean isInstantReplayAvailable(Channel channel) {
        return isTimeShiftEnabled(channel) && hasFeatureTag(FeatureTag.INSTANT_RESTART);
    }

    public static boolean hasFeatureTag(FeatureTag tag) {
        // When no tags are stored the set is null, and every feature counts as unavailable.
        Set<String> tags = PreferencesManager.getInstance().getSettingSet(Constants.SharedPrefUserFeatureTags, null);
        return tags != null && tags.contains(tag.getTag());
    }

    public static String getStreamUrlForTime(String url, DateTime time) {
        // Assumes the URL already has a query string. The time is converted to UTC and formatted
        // as fourteen digits, year down to second.
        return url + "&DVR&plstart=" + time.withZone(DateTimeZone.UTC).toString("yyyyMMddHHmmss");
    }

    public static boolean isNPVRAvailable(Channel channel, Show show) {
        // Needs the NPVR tag, a channel marked as recorded, and rights on the show; otherwise it
        // returns false before any index is computed.
        if (!hasFeatureTag(FeatureTag.NPVR) || !channel.recorded || show.usageRights == null) return false;

        FrameSize frameSize = channel.hd ? FrameSize.HD : FrameSize.SD;
        boolean oohAllowed = isAllowed(show.usageRights, UsageLocation.OUT_OF_HOME, frameSize, Usage.NPVR);
        boolean ihAllowed = isAllowed(show.usageRights, UsageLocation.IN_HOME, frameSize, Usage.NPVR);

        return oohAllowed || ihAllowed;
    }

    public static boolean isAllowedToPlayRecording(Recording recording, boolean isHd) {
        // Only recordings with AVAILABLE status and rights present can be played.
        if (!hasFeatureTag(FeatureTag.NPVR) || recording.status != RecordingStatus.AVAILABLE || recording.usageRights == null) {
            return false;
        }

        UsageLocation location = PreferencesManager.getInstance().getSetting("HOME_ZONE_SHARED", false) ? UsageLocation.IN_HOME : UsageLocation.OUT_OF_HOME;
        FrameSize frameSize = isHd ? FrameSize.HD : FrameSize.SD;
        return isAllowed(recording.usageRights, location, frameSize, Usage.NPVR);
    }

    /**
     * Timeshift and instant replay share this check and differ only in the feature tag they
     * require. Both read the current show's rights with the INSTANT_RESTART usage.
     */
    private static boolean isTimeShiftEnabled(Channel channel) {
        Show currentShow = ChannelController.getCurrentShow(channel);
        if (!channel.timeshift || currentShow == null || currentShow.usageRights == null) return false;

        UsageLocation location = PreferencesManager.getInstance().getSetting("HOME_ZONE_SHARED", false) ? UsageLocation.IN_HOME : UsageLocation.OUT_OF_HOME;
        FrameSize frameSize = channel.hd ? FrameSize.HD : FrameSize.SD;
        return isAllowed(currentShow.usageRights, location, frameSize, Usage.INSTANT_RESTART);
    }

    // The usage rights string holds one '0'/'1' flag per location/frame size/usage combination
    private static boolean isAllowed(String rights, UsageLocation location, FrameSize size, Usage usage) {
        // Out of home, HD and NPVR give 8 + 4 + 2 = 14. In home, SD and instant restart give 0. An
        // index past the end of the string reads as not allowed.
        int pos = location.value + size.value + usage.value;
        return (pos < rights.length()) && (rights.charAt(pos) == '1');
    }

}
