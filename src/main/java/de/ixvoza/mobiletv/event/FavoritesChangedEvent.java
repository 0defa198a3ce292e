/*
 * Stateless final class whose instances are told apart only by their type.
 */
package de.ixvoza.mobiletv.event;

public final class FavoritesChangedEvent {
}
