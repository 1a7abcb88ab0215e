/*
 * A lazily made single instance holds a concurrent map, so the service writing it and readers on
 * other threads share it without further locking.
 */
package com.micro.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Last state the non-HD drone reported for each command number (first parameter of its CommandHub
 * line), kept up to date by com.lanvifen.service.CommunicationService.
 */
public class CommandManager {
    private static CommandManager instance;
    private final ConcurrentHashMap<String, String> states = new ConcurrentHashMap<>();

    public static synchronized CommandManager getInstance() {
        if (instance == null) instance = new CommandManager();
        return instance;
    }

    public void setDeviceStatus(String cmd, String value) {
        // ConcurrentHashMap rejects null keys and values, so nulls are dropped here; a newer
        // report replaces the older one.
        if (cmd != null && value != null) states.put(cmd, value);
    }

    /** null when the device has not reported this command yet. */
    public String getDeviceStatus(String cmd) {
        return cmd == null ? null : states.get(cmd);
    }
}
