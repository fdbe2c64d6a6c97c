/*
 * Declares an empty marker interface with no methods.
 */
package app.valvatra.controller;

public interface ChannelMarker {
}
