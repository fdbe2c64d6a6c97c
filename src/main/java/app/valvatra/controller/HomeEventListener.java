/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package app.valvatra.controller;

/**
 * Callback of the home screen; HomeActivity implements it.
 */
public interface HomeEventListener {
    void onHomeEvent();
}
