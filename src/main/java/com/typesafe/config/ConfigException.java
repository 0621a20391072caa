package com.typesafe.config;

/**
 * The error a config operation throws.
 */
public class ConfigException extends RuntimeException {
    protected ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Thrown when the config code meets a state that can only come from a bug or broken input.
     */
    public static class BugOrBroken extends ConfigException {
        public BugOrBroken(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
