package androidx.compose.ui.text;

import java.util.Comparator;

import com.typesafe.config.impl.u0_2;

/**
 * Orders config paths; kind 2 puts the longest (deepest) path first, so a nested object is built
 * before the object that holds it.
 */
public final class c_2 implements Comparator<u0_2> {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(u0_2 first, u0_2 second) {
        if (kind != 2) {
            throw new UnsupportedOperationException("comparator kind " + kind);
        }
        return Integer.compare(depth(second), depth(first));
    }

    private static int depth(u0_2 path) {
        return path.b == null ? 1 : 1 + depth(path.b);
    }
}
