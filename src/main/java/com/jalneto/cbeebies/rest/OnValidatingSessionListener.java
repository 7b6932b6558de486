/*
 * Callback that reports whether a session registration or token login succeeded.
 */
package com.jalneto.cbeebies.rest;

public interface OnValidatingSessionListener {

    void onValidated(boolean validated);
}
