/*
 * Keeps a block's interface data as a compound under one key inside an item stack's custom data
 * component, for writing onto the dropped item and reading back.
 */
package dev.kevin.pokenet.util;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public final class PokeNetInterfaceData {
	private static final String KEY = "PokeNetInterface";

	private PokeNetInterfaceData() {
	}

	public static void write(class_1799 stack, class_2487 nbt) {
		class_9279 existing = stack.method_57824(class_9334.field_49628);
		// Starts from the existing wrapper, so other keys already in it are kept.
		class_2487 wrapper = existing == null ? new class_2487() : existing.method_57461();
		wrapper.method_10566(KEY, nbt);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(wrapper));
	}

	@Nullable
	public static class_2487 read(class_1799 stack) {
		class_9279 component = stack.method_57824(class_9334.field_49628);
		// Returns null when the stack has no custom data or none under this key.
		if (component == null) return null;

		class_2487 wrapper = component.method_57461();
		if (!wrapper.method_10545(KEY)) return null;
		return wrapper.method_10562(KEY);
	}
}
