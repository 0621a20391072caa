package com.typesafe.config.impl;

/**
 * A part of a config that can be looked up.
 */
public interface i0_2 {
}
