/*
 * Defines a closed set of player commands as nested final subclasses of one abstract base, each
 * naming itself through printType. Some commands carry a payload, either a boolean flag or a Joda
 * DateTime start time, while the rest are empty and mean something only through their type.
 * Callers can tell commands apart with instanceof or by the string that printType returns, and for
 * every subclass that string equals its simple class name.
 */
package de.ixvoza.mobiletv.event;

import org.joda.time.DateTime;

public abstract class PlayerCommand
{

    public static final class FullScreen extends PlayerCommand
    {
        public final boolean fullScreen;

        public FullScreen(boolean fullScreen){this.fullScreen = fullScreen;}

        @Override
        public String printType(){ return "FullScreen"; }
    }

    public static final class Minimize extends PlayerCommand{
        @Override
        public String printType(){ return "Minimize"; }
    }

    public static final class PlayLive extends PlayerCommand
    {
        @Override
        public String printType(){ return "PlayLive"; }

    }

    public static final class PlayFromTime extends PlayerCommand
    {
        /**
         * Start time for playback, kept as given; getPlayTime returns this same DateTime instance.
         */
        private final DateTime mPlayTime;

        public PlayFromTime(DateTime startTime) {
            mPlayTime = startTime;
        }

        public DateTime getPlayTime()
        {
            return mPlayTime;
        }

        @Override
        public String printType(){ return "PlayFromTime"; }
    }

    public static final class ChangeOSDVisibility extends PlayerCommand
    {
        @Override
        public String printType(){ return "ChangeOSDVisibility"; }
    }

    public static final class OSDVisibilityChanged extends PlayerCommand
    {
        public final boolean visible;
        /**
         * The flag records the visibility state passed in, unlike ChangeOSDVisibility, which
         * carries no state at all.
         */
        public OSDVisibilityChanged(boolean visible){ this.visible = visible; }
        @Override
        public String printType(){ return "OSDVisibilityChanged"; }
    }

    public static final class Mute extends PlayerCommand
    {
        public final boolean mute;
        public Mute(boolean mute){this.mute = mute;}
        @Override
        public String printType(){ return "Mute"; }
    }

    public static final class Stop extends PlayerCommand
    {
        @Override
        public String printType(){ return "Stop"; }
    }

    public static final class PlayerSizeChanged extends PlayerCommand {
        public final boolean minimized;
        public PlayerSizeChanged(boolean minimized){ this.minimized = minimized; }
        @Override
        public String printType(){
            return "PlayerSizeChanged";
        }
    }

    /**
     * Each subclass returns a literal equal to its own simple name; a new subclass must override
     * this, and keeping that convention keeps the strings distinct from one another.
     */
    public abstract String printType();
}
