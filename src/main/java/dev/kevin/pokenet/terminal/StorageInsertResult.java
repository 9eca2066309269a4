/*
 * Outcome of an insertion: how many went in and how many were left over.
 */
package dev.kevin.pokenet.terminal;

public record StorageInsertResult(int insertedCount, int remainingCount) {
}
