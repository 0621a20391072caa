package com.typesafe.config.impl;

import origin.ValueOrigin;

/**
 * A string config value.
 */
public abstract class ConfigString extends f_2 {
    public final String value;

    protected ConfigString(ValueOrigin origin, String value) {
        super(origin);
        this.value = value;
    }

    /**
     * A string that was quoted in its source, so it is never read as a number or a keyword.
     */
    public static final class Quoted extends ConfigString {
        public Quoted(ValueOrigin origin, String value) {
            super(origin, value);
        }
    }
}
