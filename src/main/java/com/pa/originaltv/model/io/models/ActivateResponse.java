/*
 * Wraps the user-agent array given at construction. The getter returns that same array, so changes
 * made through it are shared.
 */
package com.pa.originaltv.model.io.models;

/**
 * The activation reply: one user agent per channel number.
 */
public class ActivateResponse {
    private final String[] userAgents;

    public ActivateResponse(String[] userAgents) {
        this.userAgents = userAgents;
    }

    public String[] getUserAgents() {
        return userAgents;
    }
}
