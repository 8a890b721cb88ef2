/*
 * Callback run after Constants stores a new active-request flag.
 */
package com.brivotia.mallakydriver.Libraries;

public interface ActiveRequestChangeListener {
    void OnHasActiveRequestChanged();
}
