/*
 * Empty final class with no fields; its type alone carries the meaning.
 */
package de.ixvoza.mobiletv.event;

public final class EditFavoritesEvent
{
}
