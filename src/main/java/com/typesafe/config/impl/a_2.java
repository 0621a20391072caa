package com.typesafe.config.impl;

import java.util.Collection;

/**
 * A node of a parsed config document.
 */
public abstract class a_2 {
    /**
     * The tokens of this node, in order.
     */
    public abstract Collection b();
}
