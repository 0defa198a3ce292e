/*
 * Server reply that lists recordings together with the account's total, used and available
 * recording minutes and an error string.
 */
package de.ixvoza.mobiletv.model.smw;

import java.util.List;

public class RecordingsResponse {

    public List<Recording> recordings;
    public int accountDurationMinutes;
    public int usedDurationMinutes;
    public int availableDurationMinutes;
    public String error;

}
