/*
 * Wraps a channel list as one serializable value; the given list is stored, not copied.
 */
package de.ixvoza.mobiletv.model;

import java.io.Serializable;
import java.util.List;

public class Channels implements Serializable {

    public List<Channel> items;

    public Channels(List<Channel> items) {
        this.items = items;
    }
}
