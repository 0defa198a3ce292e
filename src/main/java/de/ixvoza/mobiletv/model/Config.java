/*
 * A serializable key and value pair of configuration, filled by field assignment.
 */
package de.ixvoza.mobiletv.model;

import java.io.Serializable;

public final class Config implements Serializable {
    public String key;
    public String value;
}
