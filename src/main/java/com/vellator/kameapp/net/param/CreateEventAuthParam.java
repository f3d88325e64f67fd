/*
 * Request body that wraps one event together with the inherited auth token, device and platform
 * fields, for the create and update event calls.
 */
package com.vellator.kameapp.net.param;

import com.vellator.kameapp.model.Event;

public class CreateEventAuthParam extends BaseAuthParam{
    private final Event event;

    public CreateEventAuthParam(Event event) {
        super();
        this.event = event;
    }
}
