package com.typesafe.config.impl;

import origin.ValueOrigin;

/**
 * A config value and where it came from.
 */
public abstract class f_2 {
    public final ValueOrigin origin;

    protected f_2(ValueOrigin origin) {
        this.origin = origin;
    }
}
