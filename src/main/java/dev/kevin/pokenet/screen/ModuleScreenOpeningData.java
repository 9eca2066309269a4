/*
 * Carries the module position and role ordinal for opening the module screen, encoded by a codec
 * in field order, and turns the ordinal back into a ModuleRole on request.
 */
package dev.kevin.pokenet.screen;

import dev.kevin.pokenet.module.ModuleRole;

import net.minecraft.class_2338;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ModuleScreenOpeningData(class_2338 modulePos, int roleOrdinal) {
    public static final class_9139<class_9129, ModuleScreenOpeningData> PACKET_CODEC = class_9139.method_56435(
            class_2338.field_48404,
            ModuleScreenOpeningData::modulePos,
            class_9135.field_48550,
            ModuleScreenOpeningData::roleOrdinal,
            ModuleScreenOpeningData::new
    );

    public ModuleRole role() {
        return ModuleRole.fromOrdinal(this.roleOrdinal);
    }
}
