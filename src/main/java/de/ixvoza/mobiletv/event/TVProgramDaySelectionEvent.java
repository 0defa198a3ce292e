/*
 * Immutable event that carries one int index of the selected day.
 */
package de.ixvoza.mobiletv.event;

public final class TVProgramDaySelectionEvent
{
    public final int selectedDayIndex;

    public TVProgramDaySelectionEvent(int selectedDayIndex)
    {
        this.selectedDayIndex = selectedDayIndex;
    }
}
