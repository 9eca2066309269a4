/*
 * Stores a wireless terminal's binding as a compound under one key in an item stack's custom data
 * component. The binding holds the network id, world id text, interface position, owner name, link
 * count, range and cross-dimension flag. write replaces the whole binding but keeps other keys in
 * the wrapper. read needs only the network id and world entries; missing other entries read back
 * as zero, empty text or false.
 */
package dev.kevin.pokenet.util;

import java.util.UUID;

import net.minecraft.class_151;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public final class WirelessTerminalBindingData {
	private static final String KEY = "WirelessPokeNetTerminal";
	private static final String NETWORK_ID_KEY = "NetworkId";
	private static final String WORLD_KEY = "World";
	private static final String X_KEY = "X";
	private static final String Y_KEY = "Y";
	private static final String Z_KEY = "Z";
	private static final String OWNER_NAME_KEY = "OwnerName";
	private static final String ACTIVE_LINKS_KEY = "ActiveLinks";
	private static final String RANGE_KEY = "Range";
	private static final String CROSS_DIMENSION_KEY = "CrossDimension";

	private WirelessTerminalBindingData() {
	}

	public static void write(class_1799 stack, Binding binding) {
		class_9279 existing = stack.method_57824(class_9334.field_49628);
		// Starting from the existing wrapper keeps keys stored there by other code.
		class_2487 wrapper = existing == null ? new class_2487() : existing.method_57461();
		class_2487 data = new class_2487();
		// The UUID is stored with the UUID helper, so read can test for it with the matching
		// contains check.
		data.method_25927(NETWORK_ID_KEY, binding.networkId());
		data.method_10582(WORLD_KEY, binding.accessWorldId());
		data.method_10569(X_KEY, binding.interfacePos().method_10263());
		data.method_10569(Y_KEY, binding.interfacePos().method_10264());
		data.method_10569(Z_KEY, binding.interfacePos().method_10260());
		data.method_10582(OWNER_NAME_KEY, binding.ownerName());
		data.method_10569(ACTIVE_LINKS_KEY, binding.activeLinks());
		data.method_10544(RANGE_KEY, binding.range());
		data.method_10556(CROSS_DIMENSION_KEY, binding.crossDimension());
		wrapper.method_10566(KEY, data);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(wrapper));
	}

	@Nullable
	public static Binding read(class_1799 stack) {
		class_9279 component = stack.method_57824(class_9334.field_49628);
		if (component == null) return null;

		class_2487 wrapper = component.method_57461();
		if (!wrapper.method_10545(KEY)) return null;

		class_2487 data = wrapper.method_10562(KEY);
		// Only these two entries are required; a stack without them counts as unbound.
		if (!data.method_25928(NETWORK_ID_KEY) || !data.method_10545(WORLD_KEY)) return null;

		return new Binding(
				data.method_25926(NETWORK_ID_KEY),
				data.method_10558(WORLD_KEY),
				new class_2338(data.method_10550(X_KEY), data.method_10550(Y_KEY), data.method_10550(Z_KEY)),
				data.method_10558(OWNER_NAME_KEY),
				data.method_10550(ACTIVE_LINKS_KEY),
				data.method_10537(RANGE_KEY),
				data.method_10577(CROSS_DIMENSION_KEY)
		);
	}

	public record Binding(
			UUID networkId,
			String accessWorldId,
			class_2338 interfacePos,
			String ownerName,
			int activeLinks,
			long range,
			boolean crossDimension
	) {
		/**
		 * Parses the world text as a world registry key. Text that is not a valid identifier, such
		 * as one with spaces or capitals, throws, and the binding then falls back to the
		 * overworld.
		 */
		public class_5321<class_1937> accessWorldKey() {
			try {
				return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(accessWorldId));
			} catch (class_151 ignored) {
				return class_1937.field_25179;
			}
		}
	}
}
