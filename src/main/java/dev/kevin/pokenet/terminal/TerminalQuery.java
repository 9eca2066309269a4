/*
 * Normalizes query input: a null search becomes empty, scroll is at least 0, visible rows are
 * clamped to 1..8, and favorites become an immutable copy.
 */
package dev.kevin.pokenet.terminal;

import java.util.Set;

public record TerminalQuery(String searchText, int scrollRow, int visibleRows, TerminalSortMode sortMode, Set<String> favoriteKeys) {
    public TerminalQuery {
        searchText = searchText == null ? "" : searchText;
        scrollRow = Math.max(0, scrollRow);
        visibleRows = Math.max(1, Math.min(8, visibleRows));
        favoriteKeys = Set.copyOf(favoriteKeys);
    }
}
