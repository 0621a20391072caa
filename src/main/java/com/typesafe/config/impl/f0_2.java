package com.typesafe.config.impl;

import java.util.Collection;
import java.util.Collections;

/**
 * A document node that holds a single token.
 */
public final class f0_2 extends a_2 {
    public final l1_2 a;

    public f0_2(l1_2 token) {
        this.a = token;
    }

    @Override
    public Collection b() {
        return Collections.singletonList(a);
    }
}
