/*
 * Drives import and export buses end to end on a simulated server and client. network builds an
 * interface with workers, and bus places a chest with a bus against it. Tests then change settings
 * either by clicks on the bus screen or directly on the block entity, and run cycles before
 * comparing item totals in the interface (stored) and in chests (count). Snapshots held by the
 * open bus screen handler show what the server sent, and shownReason reads the idle reason from
 * them. Each test starts its own host through network, so no world state carries over between
 * tests.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import dev.kevin.pokenet.automation.BusFilterListMode;
import dev.kevin.pokenet.automation.BusFilterRule;
import dev.kevin.pokenet.automation.BusInactiveReason;
import dev.kevin.pokenet.automation.BusRedstoneMode;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetBusBlockEntity;
import dev.kevin.pokenet.client.screen.PokeNetBusScreen;
import dev.kevin.pokenet.client.screen.PokeNetGuiSkin;
import dev.kevin.pokenet.network.BusSnapshotPayload;
import dev.kevin.pokenet.network.ModuleInteractionPayload;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.screen.PokeNetBusScreenHandler;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.server.StandInHost;
import org.junit.jupiter.api.Test;

/** Job 8: import and export buses, configured on their screen and run by the interface's ticker. */
class BusJobTest {
    /**
     * Every module and most buses are placed relative to this position, so it anchors the whole
     * layout.
     */
    private static final class_2338 IFACE = new class_2338(0, 64, 0);
    /**
     * The last stat, 130, is the speed from which the speed worker's rate of 16 items a cycle
     * comes.
     */
    private static final Species JOLTEON = PokemonSpecies.standInRegister(
            new Species("Jolteon", List.of(new ElementalType("electric")), Set.of(), 65, 110, 130));
    private static final class_1792 REDSTONE = class_1802.field_8725;
    private static final class_1792 TORCH = class_1802.field_8530;

    private StandInHost host;
    private class_3222 ash;

    // Interface with a capacity worker; a speed worker (speed 130: 16 items a cycle) unless `speed` is false.
    private void network(boolean speed) {
        host = StandInHost.start();
        ash = host.join("Ash");
        host.place(ash, new class_1799(ModBlocks.POKEINTERFACE), IFACE, class_2350.field_11036);
        // Without a speed worker, buses report NO_SPEED (see statusTellsWhyABusIsIdle), which is
        // why network(false) exists.
        worker(ModBlocks.CAPACITY_MODULE, IFACE.method_10093(class_2350.field_11043));
        if (speed) {
            worker(ModBlocks.SPEED_MODULE, IFACE.method_10093(class_2350.field_11039));
        }
    }

    // The module is placed, its screen opened, and a party Jolteon dragged onto its worker slot.
    private void worker(class_2248 module, class_2338 pos) {
        host.place(ash, new class_1799(module), pos, class_2350.field_11036);
        // A fresh party member is added on each call so the drag always has one to move.
        PlayerExtensionsKt.party(ash).add(JOLTEON.create(30));
        host.useBlock(ash, pos, class_2350.field_11036);
        // The payload carries the sync id of the module screen that useBlock has just opened, so
        // the open must come first.
        ClientPlayNetworking.send(new ModuleInteractionPayload(ash.field_7512.field_7763, 0, 0, 1, 0));
        host.client.standInCloseHandledScreen();
    }

    // A chest at `chest` and a bus placed against its `side`, so the bus sits there and faces it.
    private PokeNetBusBlockEntity bus(class_2248 kind, class_2338 chest, class_2350 side) {
        // The chest goes down first because the bus is placed by using the chest's side. That puts
        // the bus at chest.method_10093(side), which is the position read back below.
        host.place(ash, new class_1799(class_1802.field_8106), chest, class_2350.field_11036);
        host.place(ash, new class_1799(kind), chest, side);
        // The cast fails if the second placement did not produce a bus block entity.
        return (PokeNetBusBlockEntity) host.world.method_8321(chest.method_10093(side));
    }

    private class_1263 chest(class_2338 pos) {
        return (class_1263) host.world.method_8321(pos);
    }

    private PokeInterfaceBlockEntity storage() {
        return (PokeInterfaceBlockEntity) host.world.method_8321(IFACE);
    }

    private int stored(class_1792 item) {
        // Totals every stored entry of the item, whatever its components.
        return storage().countMatching(stack -> stack.method_31574(item));
    }

    private static int count(class_1263 inventory, class_1792 item) {
        int total = 0;
        // Sums over every slot, so split stacks such as 16 and 24 count as 40.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (inventory.method_5438(slot).method_31574(item)) {
                total += inventory.method_5438(slot).method_7947();
            }
        }
        return total;
    }

    private void cycles(int n) {
        // One transfer cycle is four ticks, so cycles(2) runs eight ticks. The per-cycle amounts
        // asserted in the tests depend on this ratio.
        for (int i = 0; i < 4 * n; i++) {
            host.tick();
        }
    }

    private BusSnapshotPayload snapshot() {
        // The cast only holds while a bus screen is open on the client.
        return ((PokeNetBusScreenHandler) host.client.field_1724.field_7512).getSnapshot();
    }

    // The reason the bus screen shows when it opens.
    private BusInactiveReason shownReason(PokeNetBusBlockEntity bus) {
        // The screen is opened, read and closed, so each call sees a snapshot built for the bus's
        // state at that moment.
        host.useBlock(ash, bus.method_11016(), class_2350.field_11036);
        host.client.standInRender(0, 0);
        BusInactiveReason reason = BusInactiveReason.fromOrdinal(snapshot().inactiveReasonOrdinal());
        host.client.standInCloseHandledScreen();
        return reason;
    }

    // A click on the bus screen, at a point given from its top left corner.
    private void click(int x, int y, int button) {
        // The 326 x 286 panel is centred, so in a 640-wide window x 0 lands at (640 - 326) / 2 =
        // 157.
        host.client.standInClick((host.client.standInWidth - 326) / 2 + x, (host.client.standInHeight - 286) / 2 + y, button);
    }

    private static BusFilterRule rule(class_1799 sample, String tag, boolean matchComponents) {
        // An item sample with an empty tag makes an item rule. filtersDecideWhatMoves also passes
        // an empty sample with a tag to make a tag rule.
        BusFilterRule rule = new BusFilterRule();
        rule.setItemSample(sample);
        rule.setTagId(tag);
        rule.setMatchComponents(matchComponents);
        return rule;
    }

    @Test
    void importBusConfiguredOnItsScreenPullsWhatItsRuleAllows() {
        network(true);
        class_2338 chestPos = new class_2338(2, 64, 0);
        PokeNetBusBlockEntity bus = bus(ModBlocks.IMPORT_BUS, chestPos, class_2350.field_11039);
        // The chest holds 40 redstone and 5 torches. The player's 3 redstone in inventory slot 5
        // are later lent to the cursor as the rule sample.
        chest(chestPos).method_5447(0, new class_1799(REDSTONE, 40));
        chest(chestPos).method_5447(1, new class_1799(TORCH, 5));
        ash.method_31548().method_5447(5, new class_1799(REDSTONE, 3));
        // A second player without build access gets the message and no menu: her open handler
        // stays the one she already had.
        class_3222 misty = host.join("Misty");
        host.useBlock(misty, bus.method_11016(), class_2350.field_11036);
        assertEquals("You don't have build access to this network.", misty.standInMessages.getLast().getString());
        assertEquals(misty.field_7498, misty.field_7512);

        host.useBlock(ash, bus.method_11016(), class_2350.field_11036);
        assertInstanceOf(PokeNetBusScreen.class, host.client.field_1755);
        List<String> shown = host.client.standInRender(0, 0).standInTexts;
        // "64" is the default transfer cap, which is halved to 32 further down.
        assertTrue(shown.containsAll(List.of("Import Bus", "Con...", "Ready", "Whitelist", "64", "Rule 1")), shown.toString());
        assertEquals(1, Collections.frequency(host.client.standInLastFrame.standInTextures, PokeNetGuiSkin.BUS));
        // 15 + 5 * 18 + 8 = 113 is the centre of inventory column 5, where the 3 redstone sit.
        int slot = 15 + 5 * 18 + 8;
        click(210, 210, 0); // redstone mode: with signal
        click(240, 210, 0); // blacklist
        click(290, 230, 0); // priority +1
        click(252, 252, 0); // rate 64 -> 32
        // The redstone is only picked up to set rule 1's sample and is put back afterwards, which
        // is why the player still holds 3 at the end.
        click(slot, 262, 0); // pick up the redstone
        click(128, 55, 0); // rule 1 from the cursor
        click(slot, 262, 0); // put it back
        click(230, 130, 0); // match components on
        click(152, 55, 0); // select rule 2
        click(230, 70, 0); // rule 2 becomes a tag rule
        host.tick();
        click(230, 105, 0); // the tag field
        // The server's snapshots lag behind the typing: the screen ticks before each one arrives.
        for (char chr : "c:dusts".toCharArray()) {
            host.client.field_1755.method_25400(chr, 0);
            host.client.field_1755.method_25393();
        }
        host.client.standInRender(0, 0);
        BusSnapshotPayload shot = snapshot();
        // Expected ordinals: redstone mode 1 (with signal), filter 1 (blacklist), priority 1, cap
        // 32, and the typed tag on rule 2.
        assertEquals(List.of(1, 1, 1, 32, "c:dusts"), List.of(shot.redstoneModeOrdinal(), shot.filterModeOrdinal(),
                shot.priority(), shot.transferCap(), shot.rules().get(1).tagId()));
        assertTrue(shot.rules().get(0).matchComponents() && shot.rules().get(0).itemData() != null);
        assertTrue(host.client.standInLastFrame.standInTexts.contains("Tag rule"));
        click(152, 55, 1); // right click clears rule 2
        // Redstone mode cycles through three settings, so two more clicks from with-signal return
        // it to always, ordinal 0.
        click(210, 210, 0);
        click(210, 210, 0); // back to always
        click(240, 210, 0); // whitelist
        assertEquals("", snapshot().rules().get(1).tagId());
        assertEquals(List.of(0, 0), List.of(snapshot().redstoneModeOrdinal(), snapshot().filterModeOrdinal()));

        // The speed worker allows 16 a cycle and the cap of 32 does not bind. That gives 16 after
        // one cycle, then 16 + 8 over two more cycles, which empties the 40. Torches stay because
        // the only rule, redstone, is on a whitelist.
        cycles(1);
        assertEquals(List.of(16, 0), List.of(stored(REDSTONE), stored(TORCH)));
        cycles(2);
        assertEquals(List.of(40, 0, 5), List.of(stored(REDSTONE), count(chest(chestPos), REDSTONE), count(chest(chestPos), TORCH)));
        assertEquals(3, count(ash.method_31548(), REDSTONE));
        // The client's copy of the bus is loaded from the server one's saved data.
        PokeNetBusBlockEntity loaded = (PokeNetBusBlockEntity) host.client.field_1687.method_8321(bus.method_11016());
        assertEquals(List.of(1, 32, true, BusFilterListMode.WHITELIST), List.of(loaded.getPriority(), loaded.getTransferCap(),
                loaded.getRule(0).matches(new class_1799(REDSTONE)), loaded.getFilterMode()));
        assertTrue(loaded.getRule(0).matchComponents());
        assertEquals("", loaded.getRule(1).tagId());
    }

    @Test
    void filtersDecideWhatMoves() {
        network(true);
        class_1799 marked = new class_1799(REDSTONE, 2);
        marked.method_57379(class_9334.field_49637, new class_9280(7));
        // Binds the torch to c:lights so the tag rule below has something to match.
        class_7923.field_41178.standInBindTag(class_2960.method_60655("c", "lights"), TORCH);
        // Blacklisting redstone pulls everything else.
        PokeNetBusBlockEntity black = bus(ModBlocks.IMPORT_BUS, new class_2338(2, 64, 0), class_2350.field_11039);
        black.setFilterMode(BusFilterListMode.BLACKLIST);
        // The rule sits at index 3, so matching does not need rules to start at 0.
        black.setRule(3, rule(new class_1799(REDSTONE), "", false));
        chest(new class_2338(2, 64, 0)).method_5447(0, new class_1799(REDSTONE, 3));
        chest(new class_2338(2, 64, 0)).method_5447(1, new class_1799(TORCH, 2));
        // Matching components takes plain redstone only; without, the marked one too.
        PokeNetBusBlockEntity exact = bus(ModBlocks.IMPORT_BUS, new class_2338(0, 64, 2), class_2350.field_11043);
        exact.setRule(0, rule(new class_1799(REDSTONE), "", true));
        chest(new class_2338(0, 64, 2)).method_5447(0, new class_1799(REDSTONE, 2));
        chest(new class_2338(0, 64, 2)).method_5447(1, marked.method_7972());
        chest(new class_2338(0, 64, 2)).method_5447(2, new class_1799(TORCH, 2));
        // A tag rule takes the items bound to the tag.
        PokeNetBusBlockEntity tagged = bus(ModBlocks.IMPORT_BUS, new class_2338(0, 66, 0), class_2350.field_11033);
        tagged.setRule(8, rule(class_1799.field_8037, "c:lights", false));
        chest(new class_2338(0, 66, 0)).method_5447(0, new class_1799(REDSTONE, 2));
        chest(new class_2338(0, 66, 0)).method_5447(1, new class_1799(TORCH, 2));
        // An export bus without rules exports nothing, unless set to export everything.
        PokeNetBusBlockEntity export = bus(ModBlocks.EXPORT_BUS, new class_2338(0, 62, 0), class_2350.field_11036);
        // After two cycles the blacklist bus leaves its 3 redstone and takes both torches. The
        // exact bus takes only the 2 plain redstone, leaving the marked 2 behind. The tag bus
        // takes 2 torches. So the interface holds 2 redstone and 4 torches, and the export bus
        // with no rules has moved nothing.
        cycles(2);
        assertEquals(List.of(3, 0), List.of(count(chest(new class_2338(2, 64, 0)), REDSTONE), count(chest(new class_2338(2, 64, 0)), TORCH)));
        class_1263 exactChest = chest(new class_2338(0, 64, 2));
        assertEquals(List.of(true, 2, 2), List.of(exactChest.method_5438(0).method_7960(), count(exactChest, REDSTONE), count(exactChest, TORCH)));
        assertEquals(List.of(2, 0), List.of(count(chest(new class_2338(0, 66, 0)), REDSTONE), count(chest(new class_2338(0, 66, 0)), TORCH)));
        assertEquals(List.of(2, 4), List.of(stored(REDSTONE), stored(TORCH)));
        assertEquals(0, count(chest(new class_2338(0, 62, 0)), TORCH));

        // Dropping component matching lets the exact bus pull the marked 2. Export-everything then
        // drains the interface: 2 + 2 redstone and 4 torches reach the export chest.
        exact.setRule(0, rule(new class_1799(REDSTONE), "", false));
        export.toggleExportEverything();
        cycles(2);
        assertEquals(0, count(exactChest, REDSTONE));
        assertEquals(List.of(4, 4), List.of(count(chest(new class_2338(0, 62, 0)), REDSTONE), count(chest(new class_2338(0, 62, 0)), TORCH)));
        assertTrue(storage().getEntries().isEmpty());
    }

    @Test
    void budgetGoesToHigherPriorityFirstWithinEachCap() {
        network(true);
        // 64 redstone covers all three stages: 16 + 16 + 32.
        storage().insert(new class_1799(REDSTONE), 64);
        PokeNetBusBlockEntity high = bus(ModBlocks.EXPORT_BUS, new class_2338(0, 64, 2), class_2350.field_11043);
        PokeNetBusBlockEntity low = bus(ModBlocks.EXPORT_BUS, new class_2338(2, 64, 0), class_2350.field_11039);
        high.setRule(0, rule(new class_1799(REDSTONE), "", false));
        low.setRule(0, rule(new class_1799(REDSTONE), "", false));
        high.setPriority(5);
        class_1263 highChest = chest(new class_2338(0, 64, 2));
        class_1263 lowChest = chest(new class_2338(2, 64, 0));
        cycles(1);
        // Priority 5 against 0 gives the whole 16-item budget to the high bus.
        assertEquals(List.of(16, 0), List.of(count(highChest, REDSTONE), count(lowChest, REDSTONE)));
        // Three halvings: 64 to 32 to 16 to 8.
        high.changeTransferCap(-3); // 64 -> 8
        cycles(1);
        // High is capped at 8 (16 to 24), and the leftover 8 of the budget goes to low (0 to 8).
        assertEquals(List.of(24, 8), List.of(count(highChest, REDSTONE), count(lowChest, REDSTONE)));
        // Equal priorities take turns at being served first.
        high.setPriority(0);
        // Low's cap is still 64. With high capped at 16, each cycle's 16 goes entirely to
        // whichever bus is served first, so one turn each adds 16 to both: 24 to 40 and 8 to 24.
        high.setTransferCap(16);
        cycles(2);
        assertEquals(List.of(40, 24), List.of(count(highChest, REDSTONE), count(lowChest, REDSTONE)));
    }

    @Test
    void statusTellsWhyABusIsIdle() {
        network(false);
        // This chest and bus are far from the interface, so the bus is not connected.
        PokeNetBusBlockEntity lone = bus(ModBlocks.EXPORT_BUS, new class_2338(10, 64, 10), class_2350.field_11039);
        assertEquals(BusInactiveReason.NO_NETWORK, shownReason(lone));
        // This bus joins the network, but network(false) left out the speed worker.
        PokeNetBusBlockEntity bus = bus(ModBlocks.EXPORT_BUS, new class_2338(2, 64, 0), class_2350.field_11039);
        assertEquals(BusInactiveReason.NO_SPEED, shownReason(bus));
        // Once speed is present, an export bus with no rules has nothing to match.
        worker(ModBlocks.SPEED_MODULE, IFACE.method_10093(class_2350.field_11039));
        cycles(1);
        assertEquals(BusInactiveReason.NO_MATCH, shownReason(bus));
        // With-signal and no power, then without-signal and power: both combinations count as
        // disabled.
        bus.setRedstoneMode(BusRedstoneMode.WITH_SIGNAL);
        assertEquals(BusInactiveReason.REDSTONE_DISABLED, shownReason(bus));
        host.world.standInSetPowerSource(bus.method_11016().method_10093(class_2350.field_11036), true);
        bus.setRedstoneMode(BusRedstoneMode.WITHOUT_SIGNAL);
        assertEquals(BusInactiveReason.REDSTONE_DISABLED, shownReason(bus));
        bus.setRedstoneMode(BusRedstoneMode.WITH_SIGNAL);
        host.useBlock(ash, bus.method_11016(), class_2350.field_11036);
        // The same spot that switched the import screen to blacklist toggles export-everything on
        // an export bus screen.
        click(240, 210, 0); // export everything
        // The client tick lets the screen pick up the new setting before the render checks its
        // text.
        host.client.standInTick();
        assertTrue(host.client.standInRender(0, 0).standInTexts.contains("Export everything"));
        host.client.standInCloseHandledScreen();
        // Three torches give the bus something to move, so it can report ACTIVE.
        storage().insert(new class_1799(TORCH), 3);
        cycles(1);
        assertEquals(BusInactiveReason.ACTIVE, shownReason(bus));
        assertEquals(3, count(chest(new class_2338(2, 64, 0)), TORCH));
        // Removing the chest the bus faces leaves it without a target.
        host.breakBlock(ash, new class_2338(2, 64, 0));
        assertEquals(BusInactiveReason.NO_TARGET, shownReason(bus));
    }
}
