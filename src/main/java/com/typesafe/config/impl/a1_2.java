package com.typesafe.config.impl;

/**
 * The state of a lookup in progress.
 */
public final class a1_2 {
}
