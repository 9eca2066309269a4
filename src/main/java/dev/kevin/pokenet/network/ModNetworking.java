/*
 * Registers the mod's client-to-server and server-to-client payload types, then attaches a server
 * receiver to each client-to-server type. Most receivers queue their work on the server, check
 * that the player's field_7512 is the expected screen handler with a matching field_7763, and hand
 * the decoded fields to that handler. The Cobblemon session receivers and the wireless-terminal
 * receiver skip that check and act on the player directly. The five server-to-client types are
 * only registered here and get no receiver.
 */
package dev.kevin.pokenet.network;

import dev.kevin.pokenet.integration.cobblemon.CobblemonBridge;
import dev.kevin.pokenet.item.WirelessPokeNetTerminalItem;
import dev.kevin.pokenet.screen.PokeInterfaceScreenHandler;
import dev.kevin.pokenet.screen.PokeNetBusScreenHandler;
import dev.kevin.pokenet.screen.PokeNetModuleScreenHandler;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.terminal.TerminalQuery;
import dev.kevin.pokenet.terminal.TerminalSortMode;

import java.util.HashSet;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;

public final class ModNetworking {
    private ModNetworking() {
    }

    /**
     * Every type registration comes before the receivers because Fabric's registerGlobalReceiver
     * rejects an ID whose payload type has not been registered for that direction; this must run
     * before any of these payloads are sent or received.
     */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(TerminalStatePayload.ID, TerminalStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TerminalInteractionPayload.ID, TerminalInteractionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TerminalRecipeTransferPayload.ID, TerminalRecipeTransferPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ModuleInteractionPayload.ID, ModuleInteractionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(InterfaceActionPayload.ID, InterfaceActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BusActionPayload.ID, BusActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ReturnToTerminalPayload.ID, ReturnToTerminalPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ClearCobblemonPcSessionPayload.ID, ClearCobblemonPcSessionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(OpenWirelessTerminalPayload.ID, OpenWirelessTerminalPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(TerminalSnapshotPayload.ID, TerminalSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ModuleSnapshotPayload.ID, ModuleSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(InterfaceSnapshotPayload.ID, InterfaceSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BusSnapshotPayload.ID, BusSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CobblemonPcSessionStatePayload.ID, CobblemonPcSessionStatePayload.CODEC);

        // The handler and syncId check drops stale packets: if the player has switched screens, or
        // the syncId belongs to an earlier handler, the query is ignored. The sort mode arrives as
        // an ordinal and is mapped back through TerminalSortMode.fromOrdinal, and the favourite
        // keys are copied into a new HashSet so the query holds its own set.
        ServerPlayNetworking.registerGlobalReceiver(TerminalStatePayload.ID, (payload, context) -> context.server().execute(() -> {
            if (!(context.player().field_7512 instanceof PokeNetTerminalScreenHandler handler) || handler.field_7763 != payload.syncId()) {
                return;
            }

            handler.applyClientQuery(new TerminalQuery(
                    payload.searchText(),
                    payload.scrollRow(),
                    payload.visibleRows(),
                    TerminalSortMode.fromOrdinal(payload.sortModeOrdinal()),
                    new HashSet<>(payload.favoriteKeys())
            ));
        }));

        // Same guard as above; slot index, mouse button and shift state pass through unchecked, so
        // any range checking is left to handleTerminalInteraction.
        ServerPlayNetworking.registerGlobalReceiver(TerminalInteractionPayload.ID, (payload, context) -> context.server().execute(() -> {
            if (!(context.player().field_7512 instanceof PokeNetTerminalScreenHandler handler) || handler.field_7763 != payload.syncId()) {
                return;
            }

            handler.handleTerminalInteraction(payload.slotIndex(), payload.mouseButton(), payload.shiftDown());
        }));

        // The decoded fields are handed on in a different order from the payload: recipe id, then
        // the slot requests, then the max-transfer flag.
        ServerPlayNetworking.registerGlobalReceiver(TerminalRecipeTransferPayload.ID, (payload, context) -> context.server().execute(() -> {
            if (!(context.player().field_7512 instanceof PokeNetTerminalScreenHandler handler) || handler.field_7763 != payload.syncId()) {
                return;
            }

            handler.handleRecipeTransfer(payload.recipeId(), payload.slotRequests(), payload.maxTransfer());
        }));

        // Both slot kinds travel as ordinals and are rebuilt with ModuleSlotKind.fromOrdinal; the
        // source pair is passed before the target pair, matching the payload order.
        ServerPlayNetworking.registerGlobalReceiver(ModuleInteractionPayload.ID, (payload, context) -> context.server().execute(() -> {
            if (!(context.player().field_7512 instanceof PokeNetModuleScreenHandler handler) || handler.field_7763 != payload.syncId()) {
                return;
            }

            handler.handleModuleInteraction(
                    PokeNetModuleScreenHandler.ModuleSlotKind.fromOrdinal(payload.sourceKindOrdinal()),
                    payload.sourceSlot(),
                    PokeNetModuleScreenHandler.ModuleSlotKind.fromOrdinal(payload.targetKindOrdinal()),
                    payload.targetSlot()
            );
        }));

        // The action kind is rebuilt from its ordinal, while the permission stays a raw ordinal
        // for handleAction to interpret.
        ServerPlayNetworking.registerGlobalReceiver(InterfaceActionPayload.ID, (payload, context) -> context.server().execute(() -> {
            if (!(context.player().field_7512 instanceof PokeInterfaceScreenHandler handler) || handler.field_7763 != payload.syncId()) {
                return;
            }

            handler.handleAction(
                    InterfaceActionPayload.ActionKind.fromOrdinal(payload.actionOrdinal()),
                    payload.targetUuid(),
                    payload.targetName(),
                    payload.permissionOrdinal()
            );
        }));

        // The action kind is rebuilt from its ordinal; rule index, int and string values are
        // passed through as received.
        ServerPlayNetworking.registerGlobalReceiver(BusActionPayload.ID, (payload, context) -> context.server().execute(() -> {
            if (!(context.player().field_7512 instanceof PokeNetBusScreenHandler handler) || handler.field_7763 != payload.syncId()) {
                return;
            }

            handler.handleAction(
                    BusActionPayload.ActionKind.fromOrdinal(payload.actionOrdinal()),
                    payload.ruleIndex(),
                    payload.intValue(),
                    payload.stringValue()
            );
        }));

        // No handler or syncId check here or in the next receiver: the bridge gets the sending
        // player whatever screen is open.
        ServerPlayNetworking.registerGlobalReceiver(ReturnToTerminalPayload.ID, (payload, context) -> context.server().execute(() ->
                CobblemonBridge.returnToTerminal(context.player())));

        ServerPlayNetworking.registerGlobalReceiver(ClearCobblemonPcSessionPayload.ID, (payload, context) -> context.server().execute(() ->
                CobblemonBridge.clearSession(context.player())));

        ServerPlayNetworking.registerGlobalReceiver(OpenWirelessTerminalPayload.ID, (payload, context) -> context.server().execute(() -> {
            // When method_7960 reports true for the stack that findAccessibleTerminal returns,
            // method_7353 is called with a component built from the wireless_terminal_missing key
            // and true, and no terminal is opened.
            var stack = WirelessPokeNetTerminalItem.findAccessibleTerminal(context.player());
            if (stack.method_7960()) {
                context.player().method_7353(class_2561.method_43471("message.pokenet.wireless_terminal_missing"), true);
                return;
            }

            WirelessPokeNetTerminalItem.tryOpen(context.player(), stack);
        }));
    }
}
