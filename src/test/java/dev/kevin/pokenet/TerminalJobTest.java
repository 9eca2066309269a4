/*
 * Drives the terminal end to end on a test host. build places an interface, a capacity module and
 * a terminal in a row and gives the module a worker. Tests then give items, open the terminal and
 * click, type, scroll and press keys at screen points computed from the panel layout; those point
 * helpers mirror the screen's geometry, so they must change when it does. Results are read from
 * the client handler, the player's inventory and dropped item entities. Before each test the
 * client config file is deleted and its static instance cleared, so size, sort and favourites
 * start at their defaults.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.client.TerminalClientConfig;
import dev.kevin.pokenet.client.screen.PokeNetGuiSkin;
import dev.kevin.pokenet.network.ModuleInteractionPayload;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.terminal.TerminalIndexService;
import dev.kevin.pokenet.terminal.TerminalQuery;
import dev.kevin.pokenet.terminal.TerminalSizePreset;
import dev.kevin.pokenet.terminal.TerminalSortMode;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.StandInHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 3 (issue 13): the terminal — open, browse, move items, status, client config. */
class TerminalJobTest {
    /**
     * Test item with a stack limit of 16, so a plain take from its cell hands over 16 at most.
     */
    private static final class_1792 PEARL = item("zeta", "pearl", 16);
    private static final class_1792 REDSTONE = class_1802.field_8725;
    /**
     * Terminal, interface and module sit at x 1, 2 and 3 on the same row, each touching the next.
     */
    private static final class_2338 IFACE = new class_2338(2, 64, 0), MODULE = new class_2338(3, 64, 0), TERMINAL = new class_2338(1, 64, 0);
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("pokenet-client.json");
    /**
     * Set by build, or directly at the start of a test that builds differently; every helper below
     * reads them.
     */
    private StandInHost host;
    private class_3222 player;

    /**
     * Registers a new item under the given namespace and path with the given stack limit; the size
     * test makes forty of them, f00 to f39, so each stored entry is a distinct type.
     */
    private static class_1792 item(String ns, String path, int max) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(ns, path), new class_1792(new class_1792.class_1793().method_7889(max)));
    }

    /**
     * Deleting the file alone would leave the previous test's settings in the loaded config, so
     * the static instance is cleared too.
     */
    @BeforeEach
    void freshClientConfig() throws Exception {
        Files.deleteIfExists(CONFIG);
        restartClientSide();
    }

    /**
     * Nulls the private static instance by reflection, as a client restart would; the next
     * TerminalClientConfig.get() builds it again, which is how the persistence test shows that
     * settings came back from the file.
     */
    private static void restartClientSide() throws Exception {
        Field instance = TerminalClientConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Interface, capacity module with a worker of `hp` HP (so `hp` slots) and terminal, all placed by the player. */
    private PokeInterfaceBlockEntity build(int hp) {
        host = StandInHost.start();
        player = host.join("Steve");
        host.place(player, new class_1799(ModBlocks.POKEINTERFACE), IFACE, class_2350.field_11036);
        host.place(player, new class_1799(ModBlocks.CAPACITY_MODULE), MODULE, class_2350.field_11036);
        host.place(player, new class_1799(ModBlocks.POKENET_TERMINAL), TERMINAL, class_2350.field_11036);
        PlayerExtensionsKt.party(player).add(PokemonSpecies.standInRegister(
                new Species("Chansey", List.of(new ElementalType("normal")), Set.of(), hp, 35, 50)).create(10));
        // The payload carries the sync id of the module handler this use opened, so it must be
        // sent before that screen is closed.
        host.useBlock(player, MODULE, class_2350.field_11043);
        ClientPlayNetworking.send(new ModuleInteractionPayload(player.field_7512.field_7763, 0, 0, 1, 0));
        host.client.standInCloseHandledScreen();
        return (PokeInterfaceBlockEntity) host.world.method_8321(IFACE);
    }

    /**
     * Puts a new stack into the slot, replacing what was there, then syncs so the client screen
     * sees it before the next click.
     */
    private void give(int slot, class_1792 item, int count) {
        player.method_31548().method_5447(slot, new class_1799(item, count));
        host.syncClient();
    }

    /**
     * Renders one frame after the use so the client screen exists before handler() casts the open
     * handler.
     */
    private PokeNetTerminalScreenHandler open() {
        host.useBlock(player, TERMINAL, class_2350.field_11043);
        host.client.standInRender(0, 0);
        return handler();
    }

    /**
     * The client-side handler holds what the screen shows; server() gives the server side,
     * compared where both must agree.
     */
    private PokeNetTerminalScreenHandler handler() {
        return (PokeNetTerminalScreenHandler) host.client.field_1724.field_7512;
    }

    private PokeNetTerminalScreenHandler server() {
        return (PokeNetTerminalScreenHandler) player.field_7512;
    }

    /** Top-left corner of the centred panel, from the handler's rows as the screen lays it out. */
    private int[] origin() {
        PokeNetTerminalScreenHandler h = handler();
        // Width follows the visible rows: 4 rows 228, 8 rows 244, otherwise 236; in a window 320
        // wide, 4 rows put the left edge at (320 - 228) / 2 = 46.
        int width = switch (h.getVisibleRows()) { case 4 -> 228; case 8 -> 244; default -> 236; };
        // The panel height is taken as the hotbar offset plus 32 when centring vertically.
        return new int[] {(host.client.standInWidth - width) / 2, (host.client.standInHeight - h.getHotbarY() - 32) / 2};
    }

    private double[] cell(int index) {
        int[] o = origin();
        // Cells run nine to a row, 18 pixels apart, from 42 right and 28 below the origin, and the
        // point is the cell's centre: index 10 is column 1, row 1, at x origin + 42 + 18 + 8 and y
        // origin + 28 + 18 + 8.
        return new double[] {o[0] + 42 + index % 9 * 18 + 8, o[1] + 28 + index / 9 * 18 + 8};
    }

    /**
     * Side buttons are 24 pixels apart from 58 down; the tests use 0 to cycle the sort, 1 to store
     * the whole inventory and 2 to cycle the size preset.
     */
    private double[] rail(int button) {
        int[] o = origin();
        return new double[] {o[0] + 22, o[1] + 58 + button * 24 + 10};
    }

    private double[] inventorySlot(int index) {
        int[] o = origin();
        PokeNetTerminalScreenHandler h = handler();
        // Indices 0 to 8 are the hotbar row; 9 to 35 fill three rows from getPlayerInventoryY, so
        // index 20 lands in column 2 of the second row.
        return index < 9 ? new double[] {o[0] + 42 + index * 18 + 8, o[1] + h.getHotbarY() + 8}
                : new double[] {o[0] + 42 + (index - 9) % 9 * 18 + 8, o[1] + h.getPlayerInventoryY() + (index - 9) / 9 * 18 + 8};
    }

    private void click(double[] at, int button) {
        // After the click a frame is rendered with the mouse at the same point, so hover state and
        // the drawn frame follow the click.
        host.client.standInClick(at[0], at[1], button);
        host.client.standInRender((int) at[0], (int) at[1]);
    }

    private void shiftClick(double[] at, int button) {
        // Shift is held only around the click and released after it, otherwise later clicks would
        // also count as shifted.
        host.client.standInKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        click(at, button);
        host.client.standInKeyUp(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    private void keyOver(double[] at, int key) {
        // Renders first so the mouse hovers the target before the key goes down, because keys such
        // as F and Q act on the hovered entry; the second render shows the result.
        host.client.standInRender((int) at[0], (int) at[1]);
        host.client.standInKey(key);
        host.client.standInKeyUp(key);
        host.client.standInRender((int) at[0], (int) at[1]);
    }

    private List<String> shown() {
        // Renders first so the list is current; each entry becomes id, x and count, for example
        // zeta:pearlx30, in shown order.
        host.client.standInRender(0, 0);
        return handler().getVisibleEntries().stream().map(e -> e.displayStack().method_7909() + "x" + e.totalCount()).toList();
    }

    private int held(class_1792 item) {
        // Sums matching stacks in the inventory's main list only.
        return player.method_31548().field_7547.stream().filter(s -> s.method_7909() == item).mapToInt(class_1799::method_7947).sum();
    }

    private int dropped(class_1792 item) {
        // Sums the counts of item entities of that item in the world, which is where Q and Ctrl+Q
        // send them.
        return host.world.standInEntities().stream().filter(e -> e instanceof class_1542 i && i.method_6983().method_7909() == item)
                .mapToInt(e -> ((class_1542) e).method_6983().method_7947()).sum();
    }

    @Test
    void terminalOpensShowsStoredItemsAndMovesThemBothWays() {
        build(10);
        give(0, PEARL, 16);
        give(1, PEARL, 14);
        give(2, REDSTONE, 64);
        open();
        // Redstone goes in by shift-click and side button 1 stores the rest, so the two pearl
        // stacks merge into one entry of 30 and the inventory ends empty.
        shiftClick(inventorySlot(2), 0);
        click(rail(1), 0);
        assertEquals(List.of("minecraft:redstonex64", "zeta:pearlx30"), shown());
        // Two item types use 2 of the 10 slots, so slots count types, not stacks.
        assertTrue(host.client.standInLastFrame.standInTexts.contains("Slots: 2/10"));
        // The terminal texture for the current row count must be drawn exactly once in the frame.
        assertEquals(1, Collections.frequency(host.client.standInLastFrame.standInTextures, PokeNetGuiSkin.terminal(false, handler().getVisibleRows())));
        assertEquals(0, held(PEARL) + held(REDSTONE));

        // Clicks the search box, 110 right and 14 down from the origin, before typing into it.
        click(new double[] {origin()[0] + 110, origin()[1] + 14}, 0);
        host.client.standInType("pearl");
        assertEquals(List.of("zeta:pearlx30"), shown());
        // A left click on the 30 pearls takes one full stack of 16 and leaves 14 stored.
        click(cell(0), 0);
        assertEquals(16, handler().method_34255().method_7947());
        assertEquals(List.of("zeta:pearlx14"), shown());
        // Escape makes the player's default handler the open one again, and the 16 on the cursor
        // end up in the inventory rather than back in storage, so reopening shows 14.
        host.client.standInKey(GLFW.GLFW_KEY_ESCAPE);
        assertSame(player.field_7498, player.field_7512);
        assertEquals(16, held(PEARL));
        open();
        assertEquals(List.of("minecraft:redstonex64", "zeta:pearlx14"), shown());
    }

    @Test
    void rightClickRefusesWithoutInterfaceOrTerminalAccess() {
        host = StandInHost.start();
        player = host.join("Steve");
        class_3222 alex = host.join("Alex");
        host.place(player, new class_1799(ModBlocks.POKENET_TERMINAL), TERMINAL, class_2350.field_11036);
        // The terminal alone is refused; once the interface exists, a second player who did not
        // place it is refused for access, and neither refusal leaves a screen open.
        host.useBlock(player, TERMINAL, class_2350.field_11043);
        assertEquals("No PokeInterface connected", player.standInMessages.getLast().getString());
        host.place(player, new class_1799(ModBlocks.POKEINTERFACE), IFACE, class_2350.field_11036);
        host.useBlock(alex, TERMINAL, class_2350.field_11043);
        assertEquals("You don't have access to this network.", alex.standInMessages.getLast().getString());
        assertSame(alex.field_7498, alex.field_7512);
        assertSame(player.field_7498, player.field_7512);
    }

    @Test
    void searchMatchesNamespaceTagIdAndEveryToken() {
        PokeInterfaceBlockEntity store = build(10);
        // Tags the pearl as c:gems so a # query has a tag to match.
        class_7923.field_41178.standInBindTag(class_2960.method_60655("c", "gems"), PEARL);
        give(0, PEARL, 5);
        give(1, REDSTONE, 7);
        give(2, ModBlocks.POKENET_CABLE.method_8389(), 3);
        open();
        click(rail(1), 0);
        // Each pair is a query and the expected comma-joined ids, computed by TerminalIndexService
        // straight from the interface: @ matches a namespace, # a tag by prefix, plain words match
        // ids in any case, and every word must match, so "pearl red" finds nothing while "item
        // pearl" still finds the pearl; "@zeta:" finds nothing at all.
        for (String[] c : new String[][] {{"@zeta", "zeta:pearl"}, {"#c:gem", "zeta:pearl"}, {"minecraft:red", "minecraft:redstone"},
                {"CABLE", "pokenet:pokenet_cable"}, {"item pearl", "zeta:pearl"}, {"pearl red", ""}, {"@zeta:", ""}}) {
            String found = String.join(",", TerminalIndexService.buildSnapshot(store, new TerminalQuery(c[0], 0, 4, TerminalSortMode.NAME, Set.of()),
                    host.world.method_30349()).matchedEntries().stream().map(e -> e.displayStack().method_7909().toString()).toList());
            assertEquals(c[1], found, c[0]);
        }
    }

    @Test
    void sortButtonCyclesEveryModeAndBackAndFavouritesLead() throws Exception {
        build(10);
        give(0, PEARL, 16);
        give(1, REDSTONE, 5);
        give(2, ModBlocks.POKENET_CABLE.method_8389(), 10);
        open();
        // The short sleeps keep the three stores at distinct times, so ties in store time cannot
        // decide an order.
        for (int slot = 0; slot < 3; slot++) {
            shiftClick(inventorySlot(slot), 0);
            Thread.sleep(5);
        }
        String r = "minecraft:redstonex5", p = "zeta:pearlx16", c = "pokenet:pokenet_cablex10";
        // The first order is the default before any click; five clicks then show the five modes in
        // declaration order, and the last entry is NAME again after wrapping, so its order repeats
        // the first.
        List<List<String>> orders = List.of(List.of(r, p, c), List.of(p, c, r), List.of(c, r, p), List.of(r, c, p), List.of(r, p, c), List.of(r, p, c));
        List<TerminalSortMode> modes = new ArrayList<>();
        for (List<String> order : orders) {
            if (!modes.isEmpty()) {
                click(rail(0), 0);
            }
            assertEquals(order, shown());
            modes.add(handler().getSortMode());
        }
        assertEquals(List.of(TerminalSortMode.values()), modes.subList(0, 5));
        assertEquals(TerminalSortMode.NAME, modes.get(5));

        // Middle-click on cell 2, the cable and last under NAME, marks it a favourite, which moves
        // it first while the others keep NAME order.
        click(cell(2), GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        assertEquals(List.of(c, r, p), shown());
        assertTrue(handler().getVisibleEntries().getFirst().favorite());
        // F over the favourite, now at cell 0, clears the mark, so the cable returns to last.
        keyOver(cell(0), GLFW.GLFW_KEY_F);
        assertEquals(List.of(r, p, c), shown());
        assertFalse(handler().getVisibleEntries().get(2).favorite());
    }

    @Test
    void sizePresetReopensWithItsRowsScrollPagesAndConfigSurvivesRestart() throws Exception {
        build(50);
        // Forty distinct items, one each, go into the 36 slots in turn; at i 35 the inventory is
        // full, so the terminal opens and side button 1 stores those 36 before i 36 to 39 reuse
        // slots 0 to 3.
        for (int i = 0; i < 40; i++) {
            give(i % 36, item("filler", String.format("f%02d", i), 64), 1);
            if (i == 35) {
                open();
                click(rail(1), 0);
            }
        }
        // Storing the last four gives 40 entries; 4 visible rows hold 36, so there is one extra
        // row to scroll.
        click(rail(1), 0);
        assertEquals(4, handler().getVisibleRows());
        assertEquals(1, handler().getMaxScrollRow());
        // A negative amount scrolls down; both scrolls stop at row 1, so f09 is first both times
        // and 40 - 9 = 31 entries show.
        for (double amount : new double[] {-1, -1}) {
            host.client.standInScroll(cell(0)[0], cell(0)[1], amount);
            assertEquals("filler:f09x1", shown().getFirst());
        }
        assertEquals(31, shown().size());
        host.client.standInScroll(cell(0)[0], cell(0)[1], 1);
        assertEquals("filler:f00x1", shown().getFirst());

        List<Integer> rows = new ArrayList<>();
        // Side button 2 cycles the size preset: client and server handlers must agree on the rows
        // each time, and the grid shows min(40, rows × 9), so 4 rows show 36 and 6 rows all 40.
        for (int i = 0; i < 4; i++) {
            click(rail(2), 0);
            rows.add(handler().getVisibleRows());
            assertEquals(rows.getLast(), server().getVisibleRows());
            assertEquals(Math.min(40, rows.getLast() * 9), shown().size());
        }
        assertEquals(List.of(4, 6, 8, 4), rows);

        // Three more size clicks reach 8 rows, one sort click selects COUNT and a middle click
        // favours f05 at cell 5; after closing, a client restart and reopening, all three come
        // back from the saved file.
        click(rail(2), 0);
        click(rail(2), 0);
        click(rail(2), 0);
        click(rail(0), 0);
        click(cell(5), GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        host.client.standInKey(GLFW.GLFW_KEY_ESCAPE);
        restartClientSide();
        open();
        assertEquals(8, handler().getVisibleRows());
        assertEquals(TerminalSortMode.COUNT, handler().getSortMode());
        assertTrue(handler().getVisibleEntries().getFirst().favorite());
        assertEquals("filler:f05x1", shown().getFirst());
        // An empty or broken file gives the defaults.
        for (String broken : List.of("", "{")) {
            Files.writeString(CONFIG, broken);
            restartClientSide();
            assertEquals(TerminalSizePreset.AUTO, TerminalClientConfig.get().getSizePreset());
        }
        Files.delete(CONFIG);
    }

    @Test
    void gridClicksTakeTopUpPutBackShiftAndDrop() {
        build(10);
        give(0, PEARL, 16);
        give(1, PEARL, 16);
        give(2, PEARL, 16);
        give(3, REDSTONE, 64);
        open();
        click(rail(1), 0);
        double[] redstone = cell(0), pearl = cell(1), empty = cell(2);
        // A right click on the pearl cell takes one; a left click with pearls on the cursor tops
        // it up to the limit of 16, and the right click after that leaves it at 16, so 48 - 16 =
        // 32 stay stored.
        click(pearl, 1);
        assertEquals(1, handler().method_34255().method_7947());
        click(pearl, 0);
        click(pearl, 1);
        assertEquals(16, handler().method_34255().method_7947());
        assertEquals("zeta:pearlx32", shown().get(1));
        // A right click puts one from the cursor into storage even over an empty cell or the
        // redstone cell, so pearls reach 34; a left click on the redstone cell then stores the
        // other 14, giving 48.
        click(empty, 1);
        click(redstone, 1);
        assertEquals(List.of("minecraft:redstonex64", "zeta:pearlx34"), shown());
        click(redstone, 0);
        assertTrue(handler().method_34255().method_7960());
        assertEquals("zeta:pearlx48", shown().get(1));

        // Shift with the right button takes one pearl and with the left a full stack, into the
        // inventory: 1 + 16 = 17 held and 31 stored.
        shiftClick(pearl, 1);
        shiftClick(pearl, 0);
        assertEquals(17, held(PEARL));
        // Now only slot 1 has room, 6 more on its 10, so shift-left moves just 6: 26 held becomes
        // 32 and 31 stored becomes 25, with nothing left on the server cursor.
        give(0, PEARL, 16);
        give(1, PEARL, 10);
        for (int slot = 2; slot < 36; slot++) {
            give(slot, REDSTONE, 64);
        }
        shiftClick(pearl, 0);
        assertEquals(32, held(PEARL));
        assertEquals("zeta:pearlx25", shown().get(1));
        assertTrue(server().method_34255().method_7960());

        // Q over a cell drops one from storage and Ctrl+Q one full stack of 16, so 17 lie in the
        // world and 25 - 17 = 8 remain.
        keyOver(pearl, GLFW.GLFW_KEY_Q);
        assertEquals(1, dropped(PEARL));
        host.client.standInKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        keyOver(pearl, GLFW.GLFW_KEY_Q);
        host.client.standInKeyUp(GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals(17, dropped(PEARL));
        assertEquals("zeta:pearlx8", shown().get(1));
    }

    @Test
    void statusShowsSlotsAndOverCapacityRefusesInserts() {
        // With two slots, storing pearls and redstone fills both, so side button 1 leaves the five
        // cables held.
        build(2);
        class_1792 cable = ModBlocks.POKENET_CABLE.method_8389();
        give(0, PEARL, 5);
        give(1, REDSTONE, 5);
        give(2, cable, 5);
        open();
        click(rail(1), 0);
        assertEquals(5, held(cable));
        // The cables are replaced by 3 pearls; pearls already have a slot, so these go in and no
        // over-capacity status shows.
        give(2, PEARL, 3);
        shiftClick(inventorySlot(2), 0);
        assertEquals(List.of("minecraft:redstonex5", "zeta:pearlx8"), shown());
        assertFalse(host.client.standInLastFrame.standInTexts.contains("Over capacity"));

        host.client.standInKey(GLFW.GLFW_KEY_ESCAPE);
        // After this module interaction the status reads 2/0; inserts of an already stored type
        // are then refused too, by shift-click and by side button 1, and the status adds Over
        // capacity.
        host.useBlock(player, MODULE, class_2350.field_11043);
        ClientPlayNetworking.send(new ModuleInteractionPayload(player.field_7512.field_7763, 1, 0, 0, 0));
        host.client.standInCloseHandledScreen();
        open();
        give(3, PEARL, 2);
        shiftClick(inventorySlot(3), 0);
        click(rail(1), 0);
        assertEquals(2, held(PEARL));
        assertEquals(List.of("minecraft:redstonex5", "zeta:pearlx8"), shown());
        assertTrue(host.client.standInLastFrame.standInTexts.containsAll(List.of("Slots: 2/0", "Over capacity")));
    }
}
