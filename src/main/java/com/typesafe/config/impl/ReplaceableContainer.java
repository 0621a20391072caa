package com.typesafe.config.impl;

public interface ReplaceableContainer extends Container {
    /**
     * Takes a context and an index and returns an AbstractConfigValue.
     */
    AbstractConfigValue makeReplacement(ResolveContext context, int index);
}
