package com.typesafe.config.impl;

import com.typesafe.config.ConfigException;

import origin.ValueOrigin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class y0_2 {

    /**
     * Builds a config object from map entries whose keys are dotted strings. Entries with
     * non-String keys are skipped. For example, "a.b.c" gives tail "c" and parents "a.b".
     */
    public static c_2 a(ValueOrigin origin, Set entries) {
        HashMap<u0_2, Object> pathMap = new HashMap<>();

        for (Map.Entry<?, ?> entry : (Set<Map.Entry<?, ?>>) entries) {
            Object keyObj = entry.getKey();
            if (keyObj instanceof String) {
                String key = (String) keyObj;

                String tail;
                int lastDot = key.lastIndexOf('.');
                if (lastDot < 0) {
                    tail = key;
                } else {
                    tail = key.substring(lastDot + 1);
                }

                // This repeats the search done for lastDot, so parents is everything before the
                // tail.
                int nextDot = key.lastIndexOf('.');
                String parents;
                if (nextDot < 0) {
                    parents = null;
                } else {
                    parents = key.substring(0, nextDot);
                }

                // the dotted key is turned into a path, built from its last element back to the first
                u0_2 currentPath = new u0_2(tail, null);

                // Each pass splits off the last remaining element and puts it in front of the path
                // so far. For "a.b.c" the path goes c, then b.c, then a.b.c.
                while (parents != null) {
                    String currentTail;
                    nextDot = parents.lastIndexOf('.');
                    if (nextDot < 0) {
                        currentTail = parents;
                    } else {
                        currentTail = parents.substring(nextDot + 1);
                    }

                    nextDot = parents.lastIndexOf('.');
                    if (nextDot < 0) {
                        parents = null;
                    } else {
                        parents = parents.substring(0, nextDot);
                    }
                    currentPath = new u0_2(currentTail, currentPath);
                }

                pathMap.put(currentPath, entry.getValue());
            }
        }

        return b(origin, pathMap, true);
    }

    /**
     * In flat mode a key that is also the prefix of another key is dropped. Otherwise such a clash
     * throws.
     */
    public static c_2 b(ValueOrigin origin, HashMap pathMap, boolean fromFlatValues) {

        HashSet<u0_2> paths = new HashSet<>();
        HashSet<u0_2> objects = new HashSet<>();

        // Every element of each path's d() chain is recorded as an object that needs its own
        // scope.
        for (u0_2 path : (Set<u0_2>) pathMap.keySet()) {
            paths.add(path);
            u0_2 parent = path.d();
            while (parent != null) {
                objects.add(parent);
                parent = parent.d();
            }
        }

        if (fromFlatValues) {
            // For example, with "a"="x" and "a.b"="y", only "a.b" survives, and "a" becomes an
            // object.
            paths.removeAll(objects);
        } else {
            for (u0_2 path : paths) {
                if (objects.contains(path)) {
                    throw new ConfigException.BugOrBroken("In the map, path '" + path.e() + "' occurs as both the parent object"
                                    + " of a value and as a value. Because Map has no defined ordering, this is a broken situation.", null);
                }
            }
        }

        Map<String, f_2> root = new HashMap<>();

        HashMap<u0_2, Map<String, f_2>> scopes = new HashMap<>();
        // Every object path gets an empty scope up front, so the lookup of a value's parent scope
        // below always finds one.
        for (u0_2 o : objects) {
            scopes.put(o, new HashMap<>());
        }

        for (u0_2 path : paths) {
            u0_2 parent = path.d();
            Map<String, f_2> scope;
            if (parent != null) {
                scope = scopes.get(parent);
            } else {
                scope = root;
            }

            // last element of the path
            u0_2 lastNode = path;
            while (lastNode.b != null) {
                lastNode = lastNode.b;
            }
            String last = lastNode.a;
            Object value = pathMap.get(path);

            f_2 v;
            if (fromFlatValues) {
                // In flat mode only String values are kept. Any other value is dropped without
                // error.
                if (value instanceof String) {
                    v = new ConfigString.Quoted(origin, (String) value);
                } else {
                    v = null;
                }
            } else {
                v = t_2.b(pathMap.get(path), origin);
            }
            if (v != null) {
                scope.put(last, v);
            }
        }

        ArrayList<u0_2> sortedParents = new ArrayList<>();
        sortedParents.addAll(objects);
        // The sort order decides whether a nested object is placed in its parent's scope before
        // that parent is wrapped.
        Collections.sort(sortedParents, new androidx.compose.ui.text.c_2(2));

        for (u0_2 o : sortedParents) {
            Map<String, f_2> childScope = scopes.get(o);
            u0_2 parentPath = o.d();

            Map<String, f_2> parentScope = null;
            if (parentPath != null) {
                parentScope = scopes.get(parentPath);
            } else {
                parentScope = root;
            }

            SimpleConfigObject v = new SimpleConfigObject(origin, childScope, ResolveStatus.RESOLVED, false);
            u0_2 lastNode = o;
            while (lastNode.b != null) {
                lastNode = lastNode.b;
            }
            // Clashes with values were removed or rejected above, so this put never meets a plain
            // value of the same name.
            parentScope.put(lastNode.a, v);
        }

        return new SimpleConfigObject(origin, root, ResolveStatus.RESOLVED, false);
    }
}
