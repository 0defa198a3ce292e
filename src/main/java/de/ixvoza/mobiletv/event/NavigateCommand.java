/*
 * Immutable pair of int values, a navigation target and a match id, both fixed at construction.
 */
package de.ixvoza.mobiletv.event;

public final class NavigateCommand
{
    public final int navigateTo;
    public final int matchId;

    public NavigateCommand(int navigateTo, int matchId)
    {
        this.navigateTo = navigateTo;
        this.matchId = matchId;
    }
}
