// Stand-in for Fabric API's FabricBlockSettings: chainable block settings over Minecraft's AbstractBlock.Settings (nothing reads them).
package net.fabricmc.fabric.api.object.builder.v1.block;

import java.util.function.ToIntFunction;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_3620;
import net.minecraft.class_4970;

public class FabricBlockSettings extends class_4970.class_2251 {
    protected FabricBlockSettings() {
    }

    public static FabricBlockSettings create() {
        return new FabricBlockSettings();
    }

    /**
     * Each setter ignores its argument and returns this; in Fabric API each one changes the
     * settings.
     */
    public FabricBlockSettings mapColor(class_3620 color) {
        return this;
    }

    public FabricBlockSettings requiresTool() {
        return this;
    }

    public FabricBlockSettings strength(float strength) {
        return this;
    }

    public FabricBlockSettings sounds(class_2498 group) {
        return this;
    }

    public FabricBlockSettings luminance(ToIntFunction<class_2680> luminance) {
        return this;
    }

    public FabricBlockSettings nonOpaque() {
        return this;
    }
}
