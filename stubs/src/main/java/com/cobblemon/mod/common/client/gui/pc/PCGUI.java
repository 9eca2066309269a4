// Stand-in for Cobblemon's PC screen (PCGUI): a client screen over a player's PC. Its panel is
// 349 x 205, centred, as PokeNetClient assumes; it shows the names of the Pokemon in the first box.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class PCGUI extends class_437 {
    private static final int BASE_WIDTH = 349;
    private static final int BASE_HEIGHT = 205;
    private final PCStore pc;

    public PCGUI(PCStore pc) {
        super(class_2561.method_43470("PC"));
        this.pc = pc;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int left = (this.field_22789 - BASE_WIDTH) / 2;
        int top = (this.field_22790 - BASE_HEIGHT) / 2;
        for (int slot = 0; slot < PCStore.BOX_SIZE; slot++) {
            Pokemon pokemon = pc.get(new PCPosition(0, slot));
            if (pokemon != null) {
                context.method_51439(this.field_22793, pokemon.getDisplayName(false),
                        left + 8 + slot % 6 * 56, top + 8 + slot / 6 * 38, 0xFFFFFFFF, false);
            }
        }
    }
}
