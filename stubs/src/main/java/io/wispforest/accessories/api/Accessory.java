// Stand-in for Accessories' Accessory: an item's rules for being worn in an accessory slot.
package io.wispforest.accessories.api;

import io.wispforest.accessories.api.slot.SlotReference;
import net.minecraft.class_1799;

public interface Accessory {
    boolean canEquip(class_1799 stack, SlotReference reference);

    boolean canEquipFromUse(class_1799 stack);

    boolean canEquipFromUse(class_1799 stack, SlotReference reference);
}
