/*
 * Callback run each time Constants.setStatus is called, changed value or not.
 */
package com.brivotia.mallakydriver.Libraries;

public interface StatusChangeListener {
    void OnStatusChanged();
}
