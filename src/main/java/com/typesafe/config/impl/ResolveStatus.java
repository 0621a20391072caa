package com.typesafe.config.impl;

/**
 * Whether a value still holds substitutions to resolve.
 */
public enum ResolveStatus {
    RESOLVED
}
