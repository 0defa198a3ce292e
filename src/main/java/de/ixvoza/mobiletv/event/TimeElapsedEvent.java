/*
 * Stateless singleton event; callers reuse the shared Instance.
 */
package de.ixvoza.mobiletv.event;

public final class TimeElapsedEvent
{
    /**
     * A private constructor means the Instance field below holds the only object this code
     * creates.
     */
    private TimeElapsedEvent(){}

    public static final TimeElapsedEvent Instance = new TimeElapsedEvent();
}
