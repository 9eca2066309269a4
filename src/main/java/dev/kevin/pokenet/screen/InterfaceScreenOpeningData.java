/*
 * Carries the interface position and whether the screen opens in owner view, with a codec that
 * pairs each field with its getter and rebuilds the record through the constructor.
 */
package dev.kevin.pokenet.screen;

import net.minecraft.class_2338;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record InterfaceScreenOpeningData(class_2338 interfacePos, boolean ownerView) {
    public static final class_9139<class_9129, InterfaceScreenOpeningData> PACKET_CODEC = class_9139.method_56435(
            class_2338.field_48404,
            InterfaceScreenOpeningData::interfacePos,
            class_9135.field_48547,
            InterfaceScreenOpeningData::ownerView,
            InterfaceScreenOpeningData::new
    );
}
