package com.lorvevel.liblogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one logger per name (a host logs under its device address).
 */
public class LorvevelLoggerMgr {
    private static final LorvevelLoggerMgr INSTANCE = new LorvevelLoggerMgr();

    private final ConcurrentHashMap<String, LorvevelLogger> loggers = new ConcurrentHashMap<>();

    public static LorvevelLoggerMgr getInstance() {
        return INSTANCE;
    }

    public LorvevelLogger getLogger(String name) {
        if (name == null) {
            return LorvevelLogger.getInstance();
        }
        return loggers.computeIfAbsent(name, LorvevelLogger::new);
    }
}
