// Stand-in for Cobblemon's OpenPCPacket: sent to a player, it opens the PC screen (PCGUI) on that
// player's client, in turn with the other packets (a client task). The stand-in's one client plays one
// player, so only that player's PC opens there.
package com.cobblemon.mod.common.net.messages.client.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;

import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class OpenPCPacket {
    private final PCStore pc;

    public OpenPCPacket(PCStore pc) {
        this.pc = pc;
    }

    public void sendToPlayer(class_3222 player) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())) {
            client.execute(() -> client.method_1507(new PCGUI(pc)));
        }
    }
}
