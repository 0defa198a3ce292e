/*
 * Models playback events from a player as nested final subclasses of one abstract base that
 * implements Serializable, so every subclass can go through Java serialization. Every field in the
 * subclasses is a primitive, an Integer or a String, so serialization needs no extra code.
 * Started, Stopped and RenderingStarted share the same pair of an isMatch flag and a nullable
 * objectId, while the other subclasses carry their own payloads or none.
 */
package de.ixvoza.mobiletv.event;

import java.io.Serializable;

public abstract class PlayerEvent implements Serializable
{

    public static final class Inited extends PlayerEvent {
        public final int channelId;

        public Inited(int channelId) {
            this.channelId = channelId;
        }
    }

    public static final class Destroyed extends PlayerEvent {
    }

    public static final class TimeElapsed extends PlayerEvent {
        public final int position;

        public TimeElapsed(int position) {
            this.position = position;
        }

    }

    public static final class ExoPlayerError extends PlayerEvent {
        /**
         * Both the error text and the exception are kept as plain strings rather than as the
         * exception object itself.
         */
        public final String errorString;
        public final String exception;

        public ExoPlayerError(String errorString, String exception) {
            this.errorString = errorString;
            this.exception = exception;
        }

    }

    public static final class Stopped extends PlayerEvent
    {
        public final boolean isMatch;
        /**
         * Boxed so it may be null, unlike the primitive ints used in the other events.
         */
        public final Integer objectId;

        public Stopped(boolean isMatch, Integer objectId)
        {
            this.isMatch = isMatch;
            this.objectId = objectId;
        }
    }

    public static final class RenderingStarted extends PlayerEvent
    {
        public final boolean isMatch;
        public final Integer objectId;

        public RenderingStarted(boolean isMatch, Integer objectId)
        {
            this.isMatch = isMatch;
            this.objectId = objectId;
        }
    }

    public static final class Preparing extends PlayerEvent{
        public Preparing(){}
    }

    public static final class Started extends PlayerEvent {
        public final boolean isMatch;
        public final Integer objectId;

        public Started(boolean isMatch, Integer objectId) {
            this.isMatch = isMatch;
            this.objectId = objectId;
        }
    }

    public static final class Prepared extends PlayerEvent{
        public final int duration;
        /**
         * Unlike the other two fields this one is package-private, so only code in this package
         * can read the maximum volume.
         */
        final int volumeMax;
        public final int volumeCurrent;

        public Prepared(int duration, int volumeMax, int volumeCurrent) {
            this.duration = duration;
            this.volumeMax = volumeMax;
            this.volumeCurrent = volumeCurrent;
        }
    }
}
