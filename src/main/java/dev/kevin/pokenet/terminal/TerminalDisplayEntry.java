/*
 * One terminal grid cell; TerminalIndexService clamps the display stack's count to 1..64 while
 * totalCount holds the real sum.
 */
package dev.kevin.pokenet.terminal;

import net.minecraft.class_1799;

public record TerminalDisplayEntry(String key, class_1799 displayStack, int totalCount, long newestTimestamp, boolean favorite) {
}
