// Stand-in for Minecraft's Registry (intermediary class_2378): a real two-way id <-> entry map, with tags.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new HashMap<>();
    private final Map<T, Set<class_6862<T>>> tagsOf = new HashMap<>();

    public class_2378(class_5321<class_2378<T>> key) {
        this.key = key;
    }

    /**
     * Never refuses late entries, while Minecraft freezes its registries after startup.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.containsKey(id) || registry.idOf.containsKey(entry)) {
            throw new IllegalStateException("Already registered in " + registry.key.method_29177() + ": " + id);
        }
        registry.byId.put(id, entry);
        registry.idOf.put(entry, id);
        return entry;
    }

    public class_2960 method_10221(T entry) {
        return idOf.get(entry);
    }

    /**
     * An unknown id gives null here, whereas Minecraft's block and item registries give air
     * instead.
     */
    public T method_10223(class_2960 id) {
        return byId.get(id);
    }

    // Host's tag loading: puts an entry in this registry's tag of the given id.
    public void standInBindTag(class_2960 tagId, T entry) {
        tagsOf.computeIfAbsent(entry, e -> new LinkedHashSet<>()).add(new class_6862<>(key, tagId));
    }

    public Stream<class_6862<T>> standInTagsOf(T entry) {
        return tagsOf.getOrDefault(entry, Set.of()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        List<T> entries = new ArrayList<>(byId.values());
        return entries.iterator();
    }
}
