/*
 * Empty marker interface: it declares no methods and adds no behavior.
 */
package app.valvatra.controller;

public interface ContentMarker {
}
