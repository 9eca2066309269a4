/*
 * Turns the contents of one interface block entity into what a terminal shows, and forwards insert
 * and extract requests to that block entity. buildSnapshot merges stored entries that share a key
 * into one aggregate, keeps those matching the search text, and sorts them by the chosen mode with
 * favorites ahead. It then slices out the rows that fit the view, nine entries per row. The insert
 * and extract helpers reject only null storage, empty input or non-positive amounts before
 * delegating. buildCraftingAvailability reuses the same aggregation without search or sorting, and
 * the class keeps no state between calls.
 */
package dev.kevin.pokenet.terminal;

import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

public final class TerminalIndexService {
    private TerminalIndexService() {
    }

    /**
     * Works on aggregates rather than raw stored entries, so each key appears once however many
     * stored entries hold it; the favorite flag on each display entry comes from the same key set
     * the comparator uses.
     */
    public static TerminalSnapshot buildSnapshot(PokeInterfaceBlockEntity storage, TerminalQuery query, class_7225.class_7874 registryLookup) {
        // Filtering runs before sorting and conversion, so search tokens are tested against the
        // aggregate's one-item display stack.
        List<TerminalDisplayEntry> matchedEntries = aggregateEntries(storage, registryLookup).stream()
                .filter(entry -> matches(entry, query.searchText()))
                .sorted(comparatorFor(query.sortMode(), query.favoriteKeys()))
                .map(entry -> entry.toDisplayEntry(query.favoriteKeys().contains(entry.key)))
                .toList();

        // Rows hold 9 entries each
        int maxScrollRow = Math.max(
                0,
                (int) Math.ceil(matchedEntries.size() / 9.0D) - query.visibleRows()
        );
        // Scroll is clamped only after filtering, so a saved row past the end snaps back: 30
        // matches fill ceil(30/9)=4 rows, with 3 visible rows maxScrollRow is 1, a requested row 5
        // becomes 1, and entries 9 up to 29 are shown because endIndex is capped at 30.
        int clampedScrollRow = Math.max(0, Math.min(query.scrollRow(), maxScrollRow));
        int startIndex = clampedScrollRow * 9;
        int endIndex = Math.min(matchedEntries.size(), startIndex + query.visibleRows() * 9);
        // With no matches, maxScrollRow is 0 and both indices are 0, giving an empty slice; the
        // slice is copied into the snapshot below.
        List<TerminalDisplayEntry> visibleEntries = matchedEntries.subList(startIndex, endIndex);

        return new TerminalSnapshot(matchedEntries, List.copyOf(visibleEntries), matchedEntries.size(), clampedScrollRow, maxScrollRow);
    }

    /**
     * The inserted count is derived from what storage.insert reports as left over: asking for 64
     * with 10 left means 54 went in. Rejected input reports 0 inserted and 0 remaining, not the
     * requested amount.
     */
    public static StorageInsertResult insertIntoNetwork(PokeInterfaceBlockEntity storage, class_1799 stack, int amount) {
        if (storage == null || stack.method_7960() || amount <= 0) {
            return new StorageInsertResult(0, 0);
        }

        int remaining = storage.insert(stack, amount);
        return new StorageInsertResult(amount - remaining, remaining);
    }

    /**
     * Unlike the insert helper, a rejected request reports the full amount as still requested,
     * together with an empty stack.
     */
    public static StorageExtractResult extractFromNetwork(PokeInterfaceBlockEntity storage, String key, int amount, class_7225.class_7874 registryLookup) {
        if (storage == null || amount <= 0) {
            return new StorageExtractResult(class_1799.field_8037, 0, amount);
        }

        return storage.extract(key, amount, registryLookup);
    }

    /**
     * An ingredient for which method_8103 is true is rejected up front, just like a null one.
     */
    public static StorageExtractResult extractMatchingFromNetwork(PokeInterfaceBlockEntity storage, class_1856 ingredient, int amount, class_7225.class_7874 registryLookup) {
        if (storage == null || ingredient == null || ingredient.method_8103() || amount <= 0) {
            return new StorageExtractResult(class_1799.field_8037, 0, amount);
        }

        return storage.extractMatching(ingredient, amount, registryLookup);
    }

    /**
     * Matches against the given stack itself rather than a string key; rejected input is handled
     * the same way as in the other extract helpers.
     */
    public static StorageExtractResult extractExactFromNetwork(PokeInterfaceBlockEntity storage, class_1799 stack, int amount, class_7225.class_7874 registryLookup) {
        if (storage == null || stack.method_7960() || amount <= 0) {
            return new StorageExtractResult(class_1799.field_8037, 0, amount);
        }

        return storage.extractExact(stack, amount);
    }

    /**
     * Gives one entry per aggregate key, with a one-item display stack and the summed count; the
     * order follows HashMap iteration and is not sorted.
     */
    public static List<CraftingAvailabilityEntry> buildCraftingAvailability(PokeInterfaceBlockEntity storage, class_7225.class_7874 registryLookup) {
        return aggregateEntries(storage, registryLookup).stream()
                .map(entry -> new CraftingAvailabilityEntry(entry.displayStack.method_46651(1), entry.totalCount))
                .toList();
    }

    /**
     * The first stored entry seen for a key supplies the display stack; later entries with that
     * key only add to the count and raise the newest timestamp. For example, stored counts of 40
     * and 30 with timestamps 5 and 9 merge into one aggregate of 70 at timestamp 9. Null storage
     * yields an empty list.
     */
    private static List<IndexedAggregateEntry> aggregateEntries(PokeInterfaceBlockEntity storage, class_7225.class_7874 registryLookup) {
        Map<String, IndexedAggregateEntry> aggregated = new HashMap<>();
        if (storage == null) {
            return List.of();
        }

        for (PokeInterfaceBlockEntity.StoredItemEntry entry : storage.getEntries()) {
            String key = entry.key(registryLookup);
            IndexedAggregateEntry existing = aggregated.get(key);
            if (existing == null) {
                aggregated.put(key, IndexedAggregateEntry.from(entry, registryLookup));
                continue;
            }

            existing.totalCount += entry.count();
            existing.newestTimestamp = Math.max(existing.newestTimestamp, entry.lastUpdated());
        }

        return aggregated.values().stream().toList();
    }

    // Tokens: "@" filters by namespace, "#" by tag, one with ":" by full id; others match name, path or namespace
    private static boolean matches(IndexedAggregateEntry entry, String rawSearch) {
        // A null or blank search matches every entry.
        if (rawSearch == null || rawSearch.isBlank()) {
            return true;
        }

        // Every whitespace-separated token must match. For example, "@minecraft ore" keeps only
        // items whose namespace contains "minecraft" and whose name, path or namespace also
        // contains "ore".
        String[] tokens = rawSearch.trim().toLowerCase(Locale.ROOT).split("\\s+");
        String loweredName = entry.displayStack.method_7964().getString().toLowerCase(Locale.ROOT);
        class_2960 itemId = class_7923.field_41178.method_10221(entry.displayStack.method_7909());
        String namespace = itemId.method_12836().toLowerCase(Locale.ROOT);
        String path = itemId.method_12832().toLowerCase(Locale.ROOT);
        // Tags are collected as full lowercased ids, so "#ores" matches any tag whose namespace or
        // path contains "ores".
        Set<String> tags = entry.displayStack.method_40133()
                .map(class_6862::comp_327)
                .map(class_2960::toString)
                .map(value -> value.toLowerCase(Locale.ROOT))
                .collect(Collectors.toSet());

        for (String token : tokens) {
            // A bare "@" leaves an empty string, which every namespace contains, so it filters
            // nothing.
            if (token.startsWith("@")) {
                String expected = token.substring(1);
                if (!namespace.contains(expected)) {
                    return false;
                }
                continue;
            }

            if (token.startsWith("#")) {
                String expected = token.substring(1);
                boolean tagMatch = tags.stream().anyMatch(tag -> tag.contains(expected));
                if (!tagMatch) {
                    return false;
                }
                continue;
            }

            // This check comes after the prefix checks, so "#c:ores" is handled as a tag token; a
            // plain token with a colon is matched as a substring of namespace:path.
            if (token.contains(":")) {
                if (!(namespace + ":" + path).contains(token)) {
                    return false;
                }
                continue;
            }

            if (!loweredName.contains(token) && !path.contains(token) && !namespace.contains(token)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Every mode except NAME breaks ties by display name, ignoring case; COUNT and NEWEST put the
     * largest value first.
     */
    private static Comparator<IndexedAggregateEntry> comparatorFor(TerminalSortMode sortMode, Set<String> favoriteKeys) {
        Comparator<IndexedAggregateEntry> baseComparator = switch (sortMode) {
            case COUNT -> Comparator.comparingInt((IndexedAggregateEntry entry) -> entry.totalCount)
                    .reversed()
                    .thenComparing(entry -> entry.displayStack.method_7964().getString(), String.CASE_INSENSITIVE_ORDER);
            case NEWEST -> Comparator.comparingLong((IndexedAggregateEntry entry) -> entry.newestTimestamp)
                    .reversed()
                    .thenComparing(entry -> entry.displayStack.method_7964().getString(), String.CASE_INSENSITIVE_ORDER);
            case MOD_ID -> Comparator.<IndexedAggregateEntry, String>comparing(
                    entry -> class_7923.field_41178.method_10221(entry.displayStack.method_7909()).method_12836(),
                    String.CASE_INSENSITIVE_ORDER
            ).thenComparing(entry -> entry.displayStack.method_7964().getString(), String.CASE_INSENSITIVE_ORDER);
            // Sorting on the negated membership test puts favorites first, because false orders
            // before true.
            case FAVORITES_FIRST -> Comparator.<IndexedAggregateEntry, Boolean>comparing(
                    entry -> !favoriteKeys.contains(entry.key)
            ).thenComparing(
                    entry -> entry.displayStack.method_7964().getString(),
                    String.CASE_INSENSITIVE_ORDER
            );
            case NAME -> Comparator.<IndexedAggregateEntry, String>comparing(
                    entry -> entry.displayStack.method_7964().getString(),
                    String.CASE_INSENSITIVE_ORDER
            );
        };

        // Favorites are always listed first when any exist
        if (sortMode != TerminalSortMode.FAVORITES_FIRST && !favoriteKeys.isEmpty()) {
            // FAVORITES_FIRST is not wrapped again, since its base comparator already leads with
            // the same favorite test.
            return Comparator.<IndexedAggregateEntry, Boolean>comparing(entry -> !favoriteKeys.contains(entry.key))
                    .thenComparing(baseComparator);
        }

        return baseComparator;
    }

    public record CraftingAvailabilityEntry(class_1799 displayStack, int totalCount) {
    }

    /**
     * Mutable accumulator used only while aggregating: totalCount and newestTimestamp change as
     * entries merge, while key and displayStack are set once.
     */
    private static final class IndexedAggregateEntry {
        private final String key;
        private final class_1799 displayStack;
        private int totalCount;
        private long newestTimestamp;

        private IndexedAggregateEntry(String key, class_1799 displayStack, int totalCount, long newestTimestamp) {
            this.key = key;
            this.displayStack = displayStack;
            this.totalCount = totalCount;
            this.newestTimestamp = newestTimestamp;
        }

        /**
         * The display stack is taken from method_46651(1) on the sample stack, so every aggregate
         * starts from a one-item stack whatever the stored count.
         */
        private static IndexedAggregateEntry from(PokeInterfaceBlockEntity.StoredItemEntry entry, class_7225.class_7874 registryLookup) {
            return new IndexedAggregateEntry(
                    entry.key(registryLookup),
                    entry.sampleStack().method_46651(1),
                    entry.count(),
                    entry.lastUpdated()
            );
        }

        /**
         * The display count is clamped to 1..64 while totalCount keeps the true sum: a total of
         * 500 shows 64, and a total of 0 shows 1.
         */
        private TerminalDisplayEntry toDisplayEntry(boolean favorite) {
            return new TerminalDisplayEntry(
                    key,
                    displayStack.method_46651(Math.min(64, Math.max(1, totalCount))),
                    totalCount,
                    newestTimestamp,
                    favorite
            );
        }
    }
}
