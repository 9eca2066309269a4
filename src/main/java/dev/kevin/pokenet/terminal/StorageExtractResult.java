/*
 * Outcome of an extraction: the stack taken, how many, and how many are still wanted.
 */
package dev.kevin.pokenet.terminal;

import net.minecraft.class_1799;

public record StorageExtractResult(class_1799 extractedStack, int extractedCount, int remainingRequested) {
}
