/*
 * buildSnapshot's result: all matches, the visible slice, the match count, and the clamped and
 * maximum scroll rows.
 */
package dev.kevin.pokenet.terminal;

import java.util.List;

public record TerminalSnapshot(
        List<TerminalDisplayEntry> matchedEntries,
        List<TerminalDisplayEntry> visibleEntries,
        int totalMatchedEntries,
        int clampedScrollRow,
        int maxScrollRow
) {
}
