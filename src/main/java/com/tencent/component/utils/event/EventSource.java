package com.tencent.component.utils.event;

/**
 * Where an event comes from, by name.
 */
public class EventSource {
    private final String name;

    /**
     * Events reach only the observers registered under this exact name.
     */
    public EventSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
