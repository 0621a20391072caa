package com.typesafe.config.impl;

public interface z0_2 extends i0_2 {
    /**
     * Takes a context and an index and returns an f_2.
     */
    f_2 u(a1_2 context, int index);
}
