/*
 * One allowed entry in a module's info list: an id plus its kind.
 */
package dev.kevin.pokenet.module;

public record ModuleInfoEntryDescriptor(String id, ModuleInfoEntryKind kind) {
}
