/*
 * Entry kinds: Pokemon species id, elemental type id, or icon name.
 */
package dev.kevin.pokenet.module;

public enum ModuleInfoEntryKind {
	POKEMON,
	TYPE,
	ICON
}
