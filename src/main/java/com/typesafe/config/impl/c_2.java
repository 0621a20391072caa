package com.typesafe.config.impl;

import origin.ValueOrigin;

/**
 * A config value that is an object of named values.
 */
public abstract class c_2 extends f_2 {
    protected c_2(ValueOrigin origin) {
        super(origin);
    }
}
