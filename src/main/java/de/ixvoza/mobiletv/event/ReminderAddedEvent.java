/*
 * Empty final class with no fields; only its type carries meaning.
 */
package de.ixvoza.mobiletv.event;

public final class ReminderAddedEvent {
}
