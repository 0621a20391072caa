package com.typesafe.config.impl;

import java.util.Objects;

/**
 * A config path: its first element a and the rest of the path b (null for a one-element path).
 */
public final class u0_2 {
    public final String a;
    public final u0_2 b;

    public u0_2(String first, u0_2 remainder) {
        this.a = first;
        this.b = remainder;
    }

    /**
     * The path without its last element, or null for a one-element path.
     */
    public u0_2 d() {
        if (b == null) {
            return null;
        }
        return new u0_2(a, b.d());
    }

    /**
     * The path in dotted form.
     */
    public String e() {
        return b == null ? a : a + "." + b.e();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof u0_2 && a.equals(((u0_2) other).a) && Objects.equals(b, ((u0_2) other).b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }
}
