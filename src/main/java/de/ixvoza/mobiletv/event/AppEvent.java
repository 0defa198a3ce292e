/*
 * Lists five app-wide conditions as enum constants with no data attached.
 */
package de.ixvoza.mobiletv.event;

public enum AppEvent
{
    ConnectivityChanged,
    VersionDeprecated,
    WrongConnection,
    IPRestriction,
    ServerError
}
