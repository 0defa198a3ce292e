/*
 * Provides one null-safe equality check; two nulls compare equal.
 */
package de.ixvoza.mobiletv.util;

public class ObjectsUtil {

    // null-safe equality check, same as java.util.Objects.equals
    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
