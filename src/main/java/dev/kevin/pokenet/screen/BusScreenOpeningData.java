/*
 * Carries what the bus screen needs when it opens: the bus position and an int kind ordinal, plus
 * a codec that encodes both fields and rebuilds the record from them.
 */
package dev.kevin.pokenet.screen;

import net.minecraft.class_2338;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BusScreenOpeningData(class_2338 busPos, int kindOrdinal) {
    public static final class_9139<class_9129, BusScreenOpeningData> PACKET_CODEC = class_9139.method_56435(
            class_2338.field_48404,
            BusScreenOpeningData::busPos,
            class_9135.field_48550,
            BusScreenOpeningData::kindOrdinal,
            BusScreenOpeningData::new
    );
}
