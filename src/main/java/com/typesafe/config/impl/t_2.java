package com.typesafe.config.impl;

import com.typesafe.config.ConfigException;

import origin.ValueOrigin;

public final class t_2 {
    private t_2() {
    }

    /**
     * Turns a plain Java value into a config value: a String becomes a quoted string, a config
     * value stays itself and null stays null.
     */
    public static f_2 b(Object value, ValueOrigin origin) {
        if (value == null || value instanceof f_2) {
            return (f_2) value;
        }
        if (value instanceof String) {
            return new ConfigString.Quoted(origin, (String) value);
        }
        throw new ConfigException.BugOrBroken("bug in method caller: not valid to create ConfigValue from: " + value, null);
    }
}
