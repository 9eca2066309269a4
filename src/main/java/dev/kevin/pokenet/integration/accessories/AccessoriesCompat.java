/*
 * Registers the wireless PokeNet terminal item as an Accessories accessory that fits only the
 * "wrist" slot, and finds a terminal the player has equipped. init must run for the registration
 * to take effect. findEquippedWirelessTerminal asks the player's accessories capability for the
 * first matching stack.
 */
package dev.kevin.pokenet.integration.accessories;

import dev.kevin.pokenet.registry.ModItems;
import dev.kevin.pokenet.util.WirelessTerminalBindingData;

import io.wispforest.accessories.api.AccessoriesAPI;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.Accessory;
import io.wispforest.accessories.api.slot.SlotEntryReference;
import io.wispforest.accessories.api.slot.SlotReference;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

public final class AccessoriesCompat {
    public static final String WIRELESS_SLOT_NAME = "wrist";

    private AccessoriesCompat() {
    }

    public static void init() {
        AccessoriesAPI.registerAccessory(ModItems.WIRELESS_POKENET_TERMINAL, WirelessTerminalAccessory.INSTANCE);
    }

    public static class_1799 findEquippedWirelessTerminal(class_1657 player) {
        return findEquippedWirelessTerminal(player, false);
    }

    /**
     * Returns the empty stack when the player has no accessories capability or nothing matches.
     * With requireBound set, only a terminal whose binding data reads non-null counts.
     */
    public static class_1799 findEquippedWirelessTerminal(class_1657 player, boolean requireBound) {
        return AccessoriesCapability.getOptionally(player)
                .map(capability -> capability.getFirstEquipped(stack -> {
                    if (!stack.method_31574(ModItems.WIRELESS_POKENET_TERMINAL)) {
                        return false;
                    }

                    return !requireBound || WirelessTerminalBindingData.read(stack) != null;
                }))
                .map(SlotEntryReference::stack)
                .orElse(class_1799.field_8037);
    }

    private enum WirelessTerminalAccessory implements Accessory {
        INSTANCE;

        @Override
        public boolean canEquip(class_1799 stack, SlotReference reference) {
            // A null slot reference is refused, as is any slot whose name differs from
            // WIRELESS_SLOT_NAME.
            return reference != null && WIRELESS_SLOT_NAME.equals(reference.slotName());
        }

        @Override
        public boolean canEquipFromUse(class_1799 stack) {
            // Both use-equip overloads refuse, so using the item does not equip it; equipping goes
            // through the slot check in canEquip.
            return false;
        }

        @Override
        public boolean canEquipFromUse(class_1799 stack, SlotReference reference) {
            return false;
        }
    }
}
