/*
 * Declares an empty interface with no methods.
 */
package app.valvatra.controller;

public interface MarkerInterface {
}
