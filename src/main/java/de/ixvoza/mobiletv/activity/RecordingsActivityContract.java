/*
 * Declares the one call that makes the recordings screen load its list again; RecordingsActivity
 * implements it.
 */
package de.ixvoza.mobiletv.activity;

public interface RecordingsActivityContract {

    /*===========================================================================*/
    // Methods
    /*===========================================================================*/

    void refreshRecordings();

}
