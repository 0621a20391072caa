/*
 * Builds a nested, resolved config object from flat maps. fromEntrySet turns each String key with
 * dots into a Path and passes a path-to-value map to fromPathMap. That method records every
 * ancestor path as an object with its own scope map, places each leaf value under its last key in
 * its parent's scope, then wraps the scopes into SimpleConfigObjects from the deepest upward and
 * returns the root.
 */
package com.typesafe.config.impl;

import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigOrigin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class PathMapParser {

    public static AbstractConfigObject fromEntrySet(ConfigOrigin origin, Set entries) {
        HashMap<Path, Object> pathMap = new HashMap<>();

        // Entries whose key is not a String are skipped and never reach the result.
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

                int nextDot = key.lastIndexOf('.');
                String parents;
                if (nextDot < 0) {
                    parents = null;
                } else {
                    parents = key.substring(0, nextDot);
                }

                // the dotted key is turned into a path, built from its last element back to the first
                Path currentPath = new Path(tail, null);

                // For "a.b.c" the tail is "c" and parents "a.b"; the loop then prepends "b" with
                // parents "a", then "a" with parents null, giving the path a, b, c.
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
                    currentPath = new Path(currentTail, currentPath);
                }

                // Two keys that give the same path leave only the value put last.
                pathMap.put(currentPath, entry.getValue());
            }
        }

        return fromPathMap(origin, pathMap, true);
    }

    public static AbstractConfigObject fromPathMap(ConfigOrigin origin, HashMap pathMap, boolean fromFlatValues) {

        HashSet<Path> paths = new HashSet<>();
        HashSet<Path> objects = new HashSet<>();

        // Every element of each path's parent() chain is recorded as an object that needs its own
        // scope.
        for (Path path : (Set<Path>) pathMap.keySet()) {
            // Both flags rely on Path equality, since paths and ancestors are compared through
            // hash sets.
            paths.add(path);
            Path parent = path.parent();
            while (parent != null) {
                objects.add(parent);
                parent = parent.parent();
            }
        }

        // With flat values a path that is also an ancestor is dropped as a value, so "a" = "x"
        // beside "a.b" = "y" yields a = {b: "y"} and "x" is lost; otherwise the clash throws.
        if (fromFlatValues) {
            paths.removeAll(objects);
        } else {
            for (Path path : paths) {
                if (objects.contains(path)) {
                    throw new ConfigException.BugOrBroken("In the map, path '" + path.render() + "' occurs as both the parent object"
                                    + " of a value and as a value. Because Map has no defined ordering, this is a broken situation.", null);
                }
            }
        }

        Map<String, AbstractConfigValue> root = new HashMap<>();

        HashMap<Path, Map<String, AbstractConfigValue>> scopes = new HashMap<>();
        for (Path o : objects) {
            scopes.put(o, new HashMap<>());
        }

        for (Path path : paths) {
            Path parent = path.parent();
            Map<String, AbstractConfigValue> scope;
            if (parent != null) {
                // Never null, because each parent of a path in paths was added to objects and
                // given a scope.
                scope = scopes.get(parent);
            } else {
                scope = root;
            }

            // last element of the path
            Path lastNode = path;
            // The last path element is the key under which the value sits inside its parent's
            // scope.
            while (lastNode.remainder() != null) {
                lastNode = lastNode.remainder();
            }
            String last = lastNode.first();
            Object value = pathMap.get(path);

            AbstractConfigValue v;
            // In flat mode only String values are kept, as quoted strings; other values give null
            // and are left out of the scope.
            if (fromFlatValues) {
                if (value instanceof String) {
                    v = new ConfigString.Quoted(origin, (String) value);
                } else {
                    v = null;
                }
            } else {
                v = ConfigImpl.fromAnyRef(pathMap.get(path), origin, FromMapMode.KEYS_ARE_PATHS);
            }
            if (v != null) {
                scope.put(last, v);
            }
        }

        ArrayList<Path> sortedParents = new ArrayList<>();
        sortedParents.addAll(objects);
        // Longest paths come first so a child's scope is finished and wrapped before its parent
        // is; for example "a.b" is put into the scope of "a" before "a" is put into the root.
        Collections.sort(sortedParents, (first, second) -> Integer.compare(second.length(), first.length()));

        for (Path o : sortedParents) {
            Map<String, AbstractConfigValue> childScope = scopes.get(o);
            Path parentPath = o.parent();

            Map<String, AbstractConfigValue> parentScope = null;
            if (parentPath != null) {
                parentScope = scopes.get(parentPath);
            } else {
                parentScope = root;
            }

            SimpleConfigObject v = new SimpleConfigObject(origin, childScope, ResolveStatus.RESOLVED, false);
            Path lastNode = o;
            while (lastNode.remainder() != null) {
                lastNode = lastNode.remainder();
            }
            // No leaf is replaced here, since paths that are also objects were removed or rejected
            // above.
            parentScope.put(lastNode.first(), v);
        }

        return new SimpleConfigObject(origin, root, ResolveStatus.RESOLVED, false);
    }
}
