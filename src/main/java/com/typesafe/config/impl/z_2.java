/*
 * Holds a private copy of a list of a_2 children; b concatenates every child's b() results in list
 * order, and c returns the token of the first f0_2 child whose token equals one of three fixed
 * u1_2 constants.
 */
package com.typesafe.config.impl;

import java.util.ArrayList;
import java.util.Collection;

public final class z_2 extends a_2 {
    public final ArrayList a;

    public z_2(ArrayList children) {
        // Copied so that later changes to the caller's list do not alter this node.
        a = new ArrayList<>(children);
    }

    @Override
    public final Collection b() {
        ArrayList tokens = new ArrayList<>();
        for (a_2 child : (ArrayList<a_2>) a) {
            tokens.addAll(child.b());
        }
        return tokens;
    }

    // first single-token child that is one of the three separator tokens
    public final l1_2 c() {
        for (a_2 child : (ArrayList<a_2>) this.a) {
            if (child instanceof f0_2) {
                l1_2 token = ((f0_2) child).a;
                if (token == u1_2.j || token == u1_2.e || token == u1_2.d) {
                    return token;
                }
            }
        }
        // Null when no child matches, including when the list is empty.
        return null;
    }
}
