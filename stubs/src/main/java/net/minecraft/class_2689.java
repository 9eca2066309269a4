// Stand-in for Minecraft's StateManager (intermediary class_2689): every combination of an owner's property values, one state object each.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public final class class_2689<O, S> {
    private final Map<Map<class_2769<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S defaultState;

    /**
     * Properties keep the order they were added in, while Minecraft sorts them by name, so the
     * order in toString may differ.
     */
    private class_2689(O owner, List<class_2769<?>> properties, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> property : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.standInValues()) {
                    Map<class_2769<?>, Comparable<?>> extended = new LinkedHashMap<>(combo);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combos = next;
        }
        S first = null;
        for (Map<class_2769<?>, Comparable<?>> combo : combos) {
            S state = factory.apply(owner, combo);
            states.put(combo, state);
            if (first == null) {
                first = state;
            }
        }
        this.defaultState = first;
    }

    public S method_11664() {
        return defaultState;
    }

    S standInLookup(Map<class_2769<?>, Comparable<?>> values) {
        return states.get(values);
    }

    // Stand-in for StateManager.Builder (intermediary class_2690): collects the owner's properties.
    public static final class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        class_2690(O owner) {
            this.owner = owner;
        }

        /**
         * Only duplicate names are rejected here, while Minecraft's builder also throws for a
         * malformed name or a property with fewer than two values.
         */
        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                if (properties.stream().anyMatch(p -> p.method_11899().equals(property.method_11899()))) {
                    throw new IllegalArgumentException("Duplicate property " + property.method_11899());
                }
                properties.add(property);
            }
            return this;
        }

        class_2689<O, S> standInBuild(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}
