/*
 * Empty final class with no state, so an instance means something only through its type.
 */
package de.ixvoza.mobiletv.event;

public final class CloseOSDCommand
{
}
