/*
 * Carries an optional reminder id as a String, plus a flag that marks it as an object id.
 */
package de.ixvoza.mobiletv.event;

public final class ReminderRemovedEvent {

    public ReminderRemovedEvent(){
        id = null;
        isObjectId = false;
    }

    public ReminderRemovedEvent(Integer id, boolean isObj) {
        // String.valueOf on a null Integer yields the text "null", not a null reference.
        this.id = String.valueOf(id);
        isObjectId = isObj;
    }

    public final String id;
    public final boolean isObjectId;

}
