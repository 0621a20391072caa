package com.typesafe.config.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import origin.ValueOrigin;

/**
 * A config object backed by a map of its values, copied on construction.
 */
public final class SimpleConfigObject extends c_2 {
    public final Map<String, f_2> value;
    public final ResolveStatus status;
    public final boolean ignoresFallbacks;

    public SimpleConfigObject(ValueOrigin origin, Map<String, f_2> value, ResolveStatus status, boolean ignoresFallbacks) {
        super(origin);
        this.value = Collections.unmodifiableMap(new HashMap<>(value));
        this.status = status;
        this.ignoresFallbacks = ignoresFallbacks;
    }
}
