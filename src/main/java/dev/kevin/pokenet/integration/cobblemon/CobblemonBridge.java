/*
 * Connects PokeNet to Cobblemon: it reads battle state, opens a player's PC, and later reopens the
 * PokeNet terminal the player came from. openPc saves a per-player return context in
 * CobblemonPcSessionManager. returnToTerminal and clearSession remove that context again. Each of
 * the three sends a session-state payload to the client: true on open, false on return or clear.
 * isInBattle and openPc check that Cobblemon is loaded before touching its classes.
 */
package dev.kevin.pokenet.integration.cobblemon;

import com.cobblemon.mod.common.api.permission.CobblemonPermissions;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.api.storage.pc.link.PermissiblePcLink;
import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import dev.kevin.pokenet.network.CobblemonPcSessionStatePayload;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenFactory;
import dev.kevin.pokenet.screen.TerminalAccessMode;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CobblemonBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("pokenet-cobblemon");

    private CobblemonBridge() {
    }

    public static boolean isInBattle(class_3222 player) {
        if (!FabricLoader.getInstance().isModLoaded("cobblemon")) {
            return false;
        }

        try {
            return PlayerExtensionsKt.isInBattle(player);
        } catch (RuntimeException exception) {
            LOGGER.warn("Failed to read Cobblemon battle state for {}", player.method_7334().getName(), exception);
            return false;
        }
    }

    /**
     * Returns true only when the link, the open packet, the stored context and the open-state
     * payload have all gone through. It returns false when Cobblemon is absent or any step throws.
     */
    public static boolean openPc(class_3222 player, CobblemonPcReturnContext context) {
        if (!FabricLoader.getInstance().isModLoaded("cobblemon")) {
            return false;
        }

        try {
            PCStore pcStore = PlayerExtensionsKt.pc(player);
            // The player's PC store is linked to them under Cobblemon's PC permission before the
            // client is told to open it.
            PCLinkManager.INSTANCE.addLink(new PermissiblePcLink(pcStore, player, CobblemonPermissions.getPC()));

            new OpenPCPacket(pcStore).sendToPlayer(player);
            // The context is keyed by player UUID so that returnToTerminal can rebuild the
            // terminal screen later.
            CobblemonPcSessionManager.store(player.method_5667(), context);
            ServerPlayNetworking.send(player, new CobblemonPcSessionStatePayload(true));
            return true;
        } catch (RuntimeException exception) {
            // On failure any stored context is dropped and the client is told the session is
            // closed, so no stale return target remains.
            clearSession(player);

            LOGGER.error(
                    "Failed to open Cobblemon PC for player {} using the 1.7.x bridge",
                    player.method_7334().getName(),
                    exception);
            return false;
        }
    }

    public static boolean returnToTerminal(class_3222 player) {
        // consume removes the context, so a second call returns false. The closed-state payload is
        // still sent even when nothing was stored.
        CobblemonPcReturnContext context = CobblemonPcSessionManager.consume(player.method_5667());
        ServerPlayNetworking.send(player, new CobblemonPcSessionStatePayload(false));

        if (context == null) {
            return false;
        }

        // Reopens the terminal with the saved view. The world key is decoded from its stored
        // string id, and the access mode is rebuilt from its ordinal.
        player.method_17355(new PokeNetTerminalScreenFactory(
                PokeNetTerminalScreenFactory.decodeWorldKey(context.accessWorldId()),
                context.accessPos(),
                TerminalAccessMode.fromOrdinal(context.accessModeOrdinal()),
                context.visibleRows(),
                context.searchText(),
                context.scrollRow(),
                context.sortModeOrdinal()));
        return true;
    }

    public static void clearSession(class_3222 player) {
        CobblemonPcSessionManager.clear(player.method_5667());
        ServerPlayNetworking.send(player, new CobblemonPcSessionStatePayload(false));
    }
}
