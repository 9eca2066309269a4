/*
 * Runs the interface block inside a started host with joined players. The tests place blocks,
 * right-click them, render client frames at a mouse position, click and type on the open screen,
 * and send interface action payloads for the owner. They then check the trusted-player entries on
 * the interface and on the other network blocks, the messages each player got, and the snapshot
 * the screen handler holds. They also check the item a broken interface becomes and what placing
 * it restores. Each test starts its own host in the shared field that every helper reads, so
 * helpers only work after that start.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.mojang.authlib.GameProfile;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import dev.kevin.pokenet.block.entity.OwnableBlockEntity;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetModuleBlockEntity;
import dev.kevin.pokenet.client.screen.PokeInterfaceScreen;
import dev.kevin.pokenet.client.screen.PokeNetGuiSkin;
import dev.kevin.pokenet.network.InterfaceActionPayload;
import dev.kevin.pokenet.network.InterfaceSnapshotPayload;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.network.TrustedPlayerPermissions;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.screen.PokeInterfaceScreenHandler;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.util.PokeNetInterfaceData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.StandInHost;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 5 and 6: the interface screen with trusted players, and the interface item. */
class InterfaceJobTest {
    // Window 640x360, panel 364x216 at (138, 72): the first trusted row's buttons and the first available row.
    private static final int ROW_Y = 209;
    /**
     * Horizontal position of the first trusted row's break toggle; combined with ROW_Y it is both
     * clicked and hovered, and hovering is how its tooltip state is read.
     */
    private static final int TOGGLE_BREAK_X = 216;
    /**
     * Remove button of the same first trusted row.
     */
    private static final int REMOVE_X = 274;
    /**
     * Permission chips in the guest's read-only view: the terminal chip is hovered to read its
     * tooltip, and the break chip is clicked to show a guest click changes nothing.
     */
    private static final int CHIP_TERMINAL_X = 412;
    private static final int CHIP_BREAK_X = 430;
    /**
     * Where each test places the interface; neighbours such as the terminal or module are taken
     * with method_10093(class_2350.field_11034) from it.
     */
    private final class_2338 pos = new class_2338(2, 64, 0);
    /**
     * Set at the start of every test; every helper below dereferences it.
     */
    private StandInHost host;

    /**
     * Places a fresh stack of the block as the given player against the field_11036 face.
     */
    private void place(class_3222 player, class_2248 block, class_2338 at) {
        host.place(player, new class_1799(block), at, class_2350.field_11036);
    }

    /**
     * Casts whatever block entity sits there, so a different block entity at that position throws
     * ClassCastException.
     */
    private PokeInterfaceBlockEntity iface(class_2338 at) {
        return (PokeInterfaceBlockEntity) host.world.method_8321(at);
    }

    /**
     * Draws one client frame with the mouse at (x, y); the returned frame holds the drawn texts,
     * textures, items and tooltips, so hovering a button is what produces its tooltip.
     */
    private class_332 render(int x, int y) {
        return host.client.standInRender(x, y);
    }

    /**
     * Joins every message the player received into one bracketed string, e.g. "[Ash gave you
     * access to their network.]" for a single message, so a whole history is compared in one
     * assertion.
     */
    private static String said(class_1657 player) {
        return player.standInMessages.stream().map(class_2561::getString).toList().toString();
    }

    /**
     * Delivers an action to the server as if the owner's screen sent it: the payload carries the
     * owner's current handler syncId, the kind by ordinal, the target's uuid string and profile
     * name, and the permission ordinal or -1 when none. The owner must already have the interface
     * screen open, or the syncId belongs to another handler.
     */
    private void act(class_3222 owner, InterfaceActionPayload.ActionKind kind, class_3222 target, NetworkPermission permission) {
        ServerPlayNetworking.standInReceive(new InterfaceActionPayload(owner.field_7512.field_7763, kind.ordinal(),
                target.method_5667().toString(), target.method_7334().getName(), permission == null ? -1 : permission.ordinal()), owner);
    }

    /**
     * Looks up the player's entry by uuid among the block entity's permission entries and returns
     * null when there is none, which tests use to assert removal.
     */
    private static TrustedPlayerPermissions entry(OwnableBlockEntity blockEntity, class_3222 player) {
        return blockEntity.getPermissionEntries().stream().filter(e -> e.playerUuid().equals(player.method_5667())).findFirst().orElse(null);
    }

    @Test
    void ownerAddsTogglesAndRemovesATrustedPlayerFromTheScreen() {
        host = StandInHost.start();
        class_3222 ash = host.join("Ash");
        class_3222 brock = host.join("Brock");
        // Misty joins and leaves, so she is only known offline, yet still shows up as available.
        host.leave(host.join("Misty"));
        place(ash, ModBlocks.POKEINTERFACE, pos);
        class_2338 terminalPos = pos.method_10093(class_2350.field_11034);
        place(ash, ModBlocks.POKENET_TERMINAL, terminalPos);

        // The owner's screen shows the owner row and both other players as available; the
        // neighbouring terminal appears as a drawn item.
        host.useBlock(ash, pos, class_2350.field_11036);
        class_332 frame = render(0, 0);
        assertInstanceOf(PokeInterfaceScreen.class, host.client.field_1755);
        assertEquals(1, Collections.frequency(frame.standInTextures, PokeNetGuiSkin.INTERFACE));
        assertTrue(frame.standInTexts.containsAll(List.of("Admin", "Owner", "Ash", "Active", "Available Players", "Brock", "Misty")), frame.standInTexts.toString());
        assertTrue(frame.standInItems.stream().anyMatch(stack -> stack.method_31574(ModBlocks.POKENET_TERMINAL.method_8389())));

        // The click at (380, 205) is what lets the typed "bro" reach the filter, which keeps Brock
        // and hides Misty.
        host.client.standInClick(380, 205, 0);
        host.client.standInType("bro");
        frame = render(0, 0);
        assertTrue(frame.standInTexts.contains("Brock"));
        assertFalse(frame.standInTexts.contains("Misty"));

        // Clicking the first filtered available row adds Brock with a terminal-only entry and
        // sends him one notice.
        host.client.standInClick(400, 228, 0);
        assertEquals("[Ash gave you access to their network.]", said(brock));
        assertEquals(TrustedPlayerPermissions.terminalOnly(brock.method_5667(), "Brock"), entry(iface(pos), brock));
        // Brock is now the first trusted row, so ROW_Y hits his buttons, and break starts
        // disabled.
        assertTrue(render(TOGGLE_BREAK_X, ROW_Y).standInTooltips.contains("Brock - Break: Disabled"));

        // The toggle also updates the entry on the terminal, not only on the interface, and sends
        // Brock no second message.
        host.client.standInClick(TOGGLE_BREAK_X, ROW_Y, 0);
        assertTrue(render(TOGGLE_BREAK_X, ROW_Y).standInTooltips.contains("Brock - Break: Enabled"));
        OwnableBlockEntity terminal = (OwnableBlockEntity) host.world.method_8321(terminalPos);
        assertTrue(entry(terminal, brock).has(NetworkPermission.BREAK_ACCESS));
        assertEquals(1, brock.standInMessages.size());

        // Brock opens the interface himself so the test can see that removal closes his handler
        // and leaves him at field_7498.
        host.useBlock(brock, pos, class_2350.field_11036);
        assertInstanceOf(PokeInterfaceScreenHandler.class, brock.field_7512);
        host.client.standInClick(REMOVE_X, ROW_Y, 0);
        assertEquals("[Ash gave you access to their network., Ash removed your access to their network.]", said(brock));
        assertEquals(brock.field_7498, brock.field_7512);
        assertNull(entry(terminal, brock));
        // Once removed, Brock is listed as available again.
        assertTrue(render(0, 0).standInTexts.contains("Brock"));
    }

    @Test
    void onlyTheOwnerChangesPermissionsAndAGuestSeesItsOwnReadOnlyView() {
        host = StandInHost.start();
        class_3222 brock = host.join("Brock");
        class_3222 ash = host.join("Ash");
        place(ash, ModBlocks.POKEINTERFACE, pos);

        // A player with no entry gets no screen, only the no-access message.
        host.useBlock(brock, pos, class_2350.field_11036);
        assertNull(host.client.field_1755);
        assertEquals("[You don't have access to this network.]", said(brock));

        host.useBlock(ash, pos, class_2350.field_11036);
        // Ash's screen is open from the line above, so act uses his syncId; a null permission goes
        // out as -1.
        act(ash, InterfaceActionPayload.ActionKind.ADD_PLAYER, brock, null);
        // Brock now gets his own read-only view; the snapshot sent to him lists no available
        // players.
        host.useBlock(brock, pos, class_2350.field_11036);
        class_332 frame = render(CHIP_TERMINAL_X, ROW_Y);
        assertTrue(frame.standInTexts.containsAll(List.of("Read only", "Your Permissions", "Brock")), frame.standInTexts.toString());
        assertFalse(frame.standInTexts.contains("Available Players"));
        assertTrue(frame.standInTooltips.contains("Brock - Terminal: Enabled"));
        InterfaceSnapshotPayload snapshot = ((PokeInterfaceScreenHandler) host.client.field_1724.field_7512).getSnapshot();
        assertTrue(snapshot.terminalAccess() && !snapshot.breakAccess() && snapshot.availablePlayers().isEmpty());

        // A guest's clicks and even a forged action change nothing.
        host.client.standInClick(CHIP_BREAK_X, ROW_Y, 0);
        // The forged toggle carries the guest's own syncId and a break-access ordinal; the entry
        // stays terminal-only afterwards.
        ClientPlayNetworking.send(new InterfaceActionPayload(host.client.field_1724.field_7512.field_7763,
                InterfaceActionPayload.ActionKind.TOGGLE_PERMISSION.ordinal(), brock.method_5667().toString(), "Brock", NetworkPermission.BREAK_ACCESS.ordinal()));
        assertEquals(TrustedPlayerPermissions.terminalOnly(brock.method_5667(), "Brock"), entry(iface(pos), brock));

        // Toggling the last permission off removes the player.
        act(ash, InterfaceActionPayload.ActionKind.TOGGLE_PERMISSION, brock, NetworkPermission.TERMINAL_ACCESS);
        // The entry is dropped entirely rather than kept with an empty set.
        assertNull(entry(iface(pos), brock));

        // A toggle for a player without an entry starts from terminal access; losing terminal access
        // then closes an open terminal with a no-access notice, while the remaining permission keeps him trusted.
        class_2338 terminalPos = pos.method_10093(class_2350.field_11034);
        place(ash, ModBlocks.POKENET_TERMINAL, terminalPos);
        // Brock has no entry at this point, so toggling module access yields terminal plus module,
        // as the next assertion shows.
        act(ash, InterfaceActionPayload.ActionKind.TOGGLE_PERMISSION, brock, NetworkPermission.MODULE_ACCESS);
        assertEquals(Set.of(NetworkPermission.TERMINAL_ACCESS, NetworkPermission.MODULE_ACCESS), entry(iface(pos), brock).permissions());
        // Brock opens the terminal so that revoking terminal access can be seen closing it.
        host.useBlock(brock, terminalPos, class_2350.field_11036);
        assertInstanceOf(PokeNetTerminalScreenHandler.class, brock.field_7512);
        act(ash, InterfaceActionPayload.ActionKind.TOGGLE_PERMISSION, brock, NetworkPermission.TERMINAL_ACCESS);
        assertEquals(brock.field_7498, brock.field_7512);
        // The count includes every earlier notice; the last one is the no-access text sent when
        // the terminal closed.
        assertEquals(5, brock.standInMessages.size());
        assertEquals("You don't have access to this network.", brock.standInMessages.getLast().getString());
    }

    @Test
    void availablePlayersMergeCacheOnlineAndSavedFilesWithoutOwnerOrTrusted() throws Exception {
        host = StandInHost.start();
        class_3222 ash = host.join("Ash");
        class_3222 brock = host.join("Brock");
        // "gary" joins and leaves, then "Gary" joins; the expected list holds one "gary" for both
        // joins.
        host.leave(host.join("gary"));
        host.join("Gary");
        host.join("Misty");
        // Oak only goes in through method_14508 with a name-based uuid and never joins, yet is
        // listed.
        host.server.method_3793().method_14508(new GameProfile(UUID.nameUUIDFromBytes(new byte[] {1}), "Oak"));
        // A saved file named by an unknown uuid is listed by its uuid string; "notes.dat", whose
        // name is no uuid, is not listed.
        Path players = host.server.method_27050(class_5218.field_24182);
        UUID unknown = UUID.randomUUID();
        Files.writeString(players.resolve(unknown + ".dat"), "");
        Files.writeString(players.resolve("notes.dat"), "");
        place(ash, ModBlocks.POKEINTERFACE, pos);
        // Brock is trusted straight on the block entity, so he and the owner Ash are both left out
        // of the available list.
        iface(pos).upsertPermission(TrustedPlayerPermissions.terminalOnly(brock.method_5667(), "Brock"));

        host.useBlock(ash, pos, class_2350.field_11036);
        render(0, 0);
        InterfaceSnapshotPayload snapshot = ((PokeInterfaceScreenHandler) host.client.field_1724.field_7512).getSnapshot();
        // The asserted order matches a case-insensitive sort: a random uuid string starts with a
        // hex digit, which sorts before "g", and "gary" comes before "Misty".
        assertEquals(List.of(unknown.toString(), "gary", "Misty", "Oak"), snapshot.availablePlayers().stream().map(InterfaceSnapshotPayload.AvailablePlayerEntry::playerName).toList());
        assertEquals(List.of("Brock"), snapshot.trustedPlayers().stream().map(InterfaceSnapshotPayload.PlayerPermissionEntry::playerName).toList());
    }

    @Test
    void brokenInterfaceBecomesAnItemWithItsDataAndPlacingItRestoresIt() {
        host = StandInHost.start();
        class_3222 ash = host.join("Ash");
        class_3222 brock = host.join("Brock");
        place(ash, ModBlocks.POKEINTERFACE, pos);
        class_2338 modulePos = pos.method_10093(class_2350.field_11034);
        place(ash, ModBlocks.CAPACITY_MODULE, modulePos);
        // A worker on the capacity module gives the interface room for the 70 items inserted
        // below.
        Species snorlax = PokemonSpecies.standInRegister(new Species("Snorlax", List.of(new ElementalType("normal")), Set.of(), 10, 5, 5));
        ((PokeNetModuleBlockEntity) host.world.method_8321(modulePos)).setAssignedPokemon(snorlax.create(5), host.server.method_30611(), ash.method_5667(), "Ash");
        PokeInterfaceBlockEntity original = iface(pos);
        // Zero is returned because all 70 fitted; they are kept as stacks of 64 and 6, as the
        // restored entries show.
        assertEquals(0, original.insert(new class_1799(ModBlocks.POKENET_CABLE), 70));
        // Gives Brock a break-access entry so it can be compared after the round trip through the
        // item.
        original.togglePermission(brock.method_5667(), "Brock", NetworkPermission.BREAK_ACCESS);
        UUID networkId = original.getNetworkId();

        // Ash holds a field_8403 stack while breaking; later breaks without it give no item.
        ash.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8403));
        assertTrue(host.breakBlock(ash, pos));
        // The interface item lands in slot 1, next to the held stack.
        class_1799 item = ash.method_31548().method_5438(1);
        assertTrue(item.method_31574(ModBlocks.POKEINTERFACE.method_8389()));
        // Non-null data means the item carries the interface's state.
        class_2487 data = PokeNetInterfaceData.read(item);
        assertNotNull(data);

        class_2338 other = new class_2338(-3, 64, 0);
        // Placing the item elsewhere restores the storage split, owner, network id and Brock's
        // entry.
        host.place(ash, item, other, class_2350.field_11036);
        PokeInterfaceBlockEntity restored = iface(other);
        assertEquals(List.of(64, 6), restored.getEntries().stream().map(PokeInterfaceBlockEntity.StoredItemEntry::count).toList());
        assertEquals(ash.method_5667(), restored.getOwnerUuid());
        assertEquals(networkId, restored.getNetworkId());
        assertEquals(entry(original, brock), entry(restored, brock));

        // Creative pick-block puts the same item into the selected hotbar slot.
        ash.method_31549().field_7477 = true;
        // Selects hotbar slot 4 so the picked item is expected there.
        ash.method_31548().field_7545 = 4;
        host.lookAt(ash, other);
        // The middle button is pressed, a tick runs, then it is released; the tick is what lets
        // the press act.
        host.client.standInMouseButton(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, true);
        host.tick();
        host.client.standInMouseButton(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, false);
        class_1799 picked = ash.method_31548().method_5438(4);
        assertTrue(picked.method_31574(ModBlocks.POKEINTERFACE.method_8389()));
        assertEquals(data, PokeNetInterfaceData.read(picked));

        // No item in creative or without the right tool; a full inventory drops it at the block.
        ash.method_31548().method_5447(4, new class_1799(class_1802.field_8403));
        assertTrue(host.breakBlock(ash, other));
        // After the creative break, a survival break with an empty selected slot follows; neither
        // break leaves a dropped entity or an interface item in any of the 36 slots.
        ash.method_31549().field_7477 = false;
        place(ash, ModBlocks.POKEINTERFACE, other);
        ash.method_31548().method_5447(4, class_1799.field_8037);
        assertTrue(host.breakBlock(ash, other));
        assertTrue(host.world.standInEntities().isEmpty());
        for (int slot = 0; slot < 36; slot++) {
            assertFalse(ash.method_31548().method_5438(slot).method_31574(ModBlocks.POKEINTERFACE.method_8389()));
        }
        // Filling all 36 slots leaves no room for the item, so the break must drop it.
        for (int slot = 0; slot < 36; slot++) {
            ash.method_31548().method_5447(slot, new class_1799(class_1802.field_8403));
        }
        place(ash, ModBlocks.POKEINTERFACE, other);
        // Puts the field_8403 stack back into the selected slot right before breaking.
        ash.method_31548().method_5447(ash.method_31548().field_7545, new class_1799(class_1802.field_8403));
        assertTrue(host.breakBlock(ash, other));
        // The dropped entity sits at x -2.5, the centre of the block at x -3.
        class_1542 dropped = (class_1542) host.world.standInEntities().getFirst();
        assertTrue(dropped.method_6983().method_31574(ModBlocks.POKEINTERFACE.method_8389()));
        assertEquals(-2.5, dropped.method_23317());
        // Exactly one entity is dropped.
        assertEquals(1, host.world.standInEntities().size());
    }
}
