// Stand-in for Accessories' AccessoriesCapability: a player's accessory slots and what is worn in
// them. Kept per player UUID, so the server and client player objects see the same equipment
// (the real mod syncs it).
package io.wispforest.accessories.api;

import io.wispforest.accessories.api.slot.SlotEntryReference;
import io.wispforest.accessories.api.slot.SlotReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

public final class AccessoriesCapability {
    private static final Map<UUID, AccessoriesCapability> BY_PLAYER = new ConcurrentHashMap<>();

    private final List<SlotEntryReference> equipped = new ArrayList<>();

    public static Optional<AccessoriesCapability> getOptionally(class_1657 player) {
        return player == null ? Optional.empty()
                : Optional.of(BY_PLAYER.computeIfAbsent(player.method_5667(), uuid -> new AccessoriesCapability()));
    }

    // Puts a stack into the named slot (index 0) as a player would, if the item's registered
    // Accessory (when there is one) accepts that slot. Replaces what was in the slot.
    public boolean equip(String slotName, class_1799 stack) {
        SlotReference reference = new SlotReference(slotName, 0);
        Accessory accessory = AccessoriesAPI.getAccessory(stack.method_7909());
        if (accessory != null && !accessory.canEquip(stack, reference)) {
            return false;
        }
        equipped.removeIf(entry -> entry.reference().equals(reference));
        equipped.add(new SlotEntryReference(reference, stack));
        return true;
    }

    public SlotEntryReference getFirstEquipped(Predicate<class_1799> predicate) {
        return equipped.stream().filter(entry -> predicate.test(entry.stack())).findFirst().orElse(null);
    }
}
