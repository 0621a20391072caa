package com.typesafe.config.impl;

/**
 * A token of config source text.
 */
public class l1_2 {
    public final String text;

    public l1_2(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "'" + text + "'";
    }
}
