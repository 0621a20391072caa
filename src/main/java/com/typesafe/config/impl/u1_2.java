package com.typesafe.config.impl;

/**
 * The separator tokens between a key and its value.
 */
public final class u1_2 {
    public static final l1_2 d = new l1_2("+=");
    public static final l1_2 e = new l1_2("=");
    public static final l1_2 j = new l1_2(":");

    private u1_2() {
    }
}
