// Stand-in for Accessories' SlotReference: names one accessory slot (slot type name and index).
package io.wispforest.accessories.api.slot;

public record SlotReference(String slotName, int slot) {
}
