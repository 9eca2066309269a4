/*
 * Builds one network around an interface, five modules, a cable, a terminal and two buses. Some
 * tests then fill it through the same screens a player uses: module workers, a trusted player, and
 * items shift-clicked in through the terminal. Each check reads the Jade tooltip for a position
 * from the client world and flattens it, so a text line becomes a string and an item row becomes a
 * list of "item id + text" strings. Every test calls build first, since the helpers read the host
 * and ash fields it sets, and lines ticks the host so the client world shows server changes.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import dev.kevin.pokenet.network.InterfaceActionPayload;
import dev.kevin.pokenet.network.ModuleInteractionPayload;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.StandInHost;
import org.junit.jupiter.api.Test;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ui.IElementHelper.ItemElement;

/** Job 11: Jade shows each network block's lines, built from the client world. */
class JadeJobTest {
    /**
     * Registered once when the class loads and shared by all tests; each name shows up on the
     * Worker lines.
     */
    private static final Species MEW = PokemonSpecies.standInRegister(
            new Species("Mew", List.of(new ElementalType("psychic")), Set.of("mythical"), 50, 20, 40));
    private static final Species PIKACHU = PokemonSpecies.standInRegister(
            new Species("Pikachu", List.of(new ElementalType("electric")), Set.of(), 35, 50, 90));
    private static final Species PORYGON = PokemonSpecies.standInRegister(
            new Species("Porygon", List.of(new ElementalType("normal")), Set.of(), 65, 85, 40));

    private StandInHost host;
    private class_3222 ash;
    // The network: interface with its five modules around it, a cable below leading to a terminal and two buses;
    // the import bus faces a chest, the export bus faces nothing.
    private class_2338 iface, link, speed, craft, capacity, pc, cable, terminal, importBus, exportBus;

    /**
     * Empties the main hand after placing, so later right clicks are made with nothing held.
     */
    private class_2338 place(class_2248 block, int x, int y, int z, class_2350 side) {
        class_2338 pos = new class_2338(x, y, z);
        host.place(ash, new class_1799(block), pos, side);
        ash.method_6122(class_1268.field_5808, class_1799.field_8037);
        return pos;
    }

    private void build() {
        host = StandInHost.start();
        ash = host.join("Ash");
        iface = place(ModBlocks.POKEINTERFACE, 0, 64, 0, class_2350.field_11036);
        link = place(ModBlocks.WIRELESS_LINK_MODULE, 1, 64, 0, class_2350.field_11036);
        speed = place(ModBlocks.SPEED_MODULE, -1, 64, 0, class_2350.field_11036);
        craft = place(ModBlocks.CRAFTING_MODULE, 0, 64, 1, class_2350.field_11036);
        capacity = place(ModBlocks.CAPACITY_MODULE, 0, 64, -1, class_2350.field_11036);
        pc = place(ModBlocks.POKENET_MODULE, 0, 65, 0, class_2350.field_11036);
        cable = place(ModBlocks.POKENET_CABLE, 0, 63, 0, class_2350.field_11036);
        terminal = place(ModBlocks.POKENET_TERMINAL, 1, 63, 0, class_2350.field_11036);
        // The import bus at x -1, placed against side field_11034, gets this chest at x -2 as its
        // target; the export bus faces an empty spot.
        place(class_2246.field_10034, -2, 63, 0, class_2350.field_11036);
        importBus = place(ModBlocks.IMPORT_BUS, -1, 63, 0, class_2350.field_11034);
        exportBus = place(ModBlocks.EXPORT_BUS, 0, 63, -1, class_2350.field_11035);
    }

    // Opens the block's screen with a plain right click and sends one payload for its syncId, as the screen would.
    private void act(class_2338 pos, IntFunction<class_8710> payload) {
        host.useBlock(ash, pos, class_2350.field_11036);
        // The syncId is read right after the click, so it belongs to the screen just opened;
        // closing afterwards lets the next act start without a screen.
        ClientPlayNetworking.send(payload.apply(host.client.field_1724.field_7512.field_7763));
        host.client.standInCloseHandledScreen();
    }

    /**
     * Adds a level-50 member of the species to Ash's party; the payload that follows assigns it to
     * the module, as the Worker lines afterwards show.
     */
    private void worker(class_2338 module, Species species) {
        PlayerExtensionsKt.party(ash).add(species.create(50));
        act(module, syncId -> new ModuleInteractionPayload(syncId, 0, 0, 1, 0));
    }

    // Shift-clicks the stacks from the inventory into the network through the terminal screen.
    private void store(class_1799... stacks) {
        // Stacks go into inventory slots 9 onwards.
        for (int i = 0; i < stacks.length; i++) {
            ash.method_31548().method_5447(9 + i, stacks[i]);
        }
        host.useBlock(ash, terminal, class_2350.field_11036);
        class_1703 handler = ash.field_7512;
        // Only slots backed by Ash's own inventory and holding a stack are clicked with
        // field_7794, so the network side of the screen is never touched.
        for (int i = 0; i < handler.field_7761.size(); i++) {
            if (handler.field_7761.get(i).field_7871 == ash.method_31548() && handler.field_7761.get(i).method_7681()) {
                host.client.field_1761.method_2906(handler.field_7763, i, 0, class_1713.field_7794, host.client.field_1724);
            }
        }
        host.client.standInCloseHandledScreen();
    }

    private List<Object> lines(class_2338 pos) {
        // Ticks first so the client world holds the server's latest state before Jade reads it.
        host.tick();
        List<Object> lines = new ArrayList<>();
        for (Object line : StandInLauncher.jade().tooltipFor(new BlockAccessor(host.client.field_1687, pos)).getLines()) {
            // An item element with empty text gives a trailing space, e.g. "pokenet:import_bus "
            // next to "minecraft:redstone 10".
            lines.add(line instanceof class_2561 text ? text.getString()
                    : ((List<?>) line).stream().map(e -> ((ItemElement) e).stack().method_7909() + " " + ((ItemElement) e).text()).toList());
        }
        return lines;
    }

    @Test
    void lookingAtEachNetworkBlockShowsItsLines() {
        build();
        worker(link, MEW);
        worker(speed, PIKACHU);
        worker(craft, MEW);
        worker(capacity, PIKACHU);
        worker(pc, PORYGON);
        class_3222 gary = host.join("Gary");
        // Kind 0 with permission 0 adds Gary, which shows up as "Trusted Players: 1".
        act(iface, syncId -> new InterfaceActionPayload(syncId, 0, gary.method_5667().toString(), "Gary", 0));
        // Seven stacks go in, giving "Storage: 7/35".
        store(new class_1799(class_1802.field_8725, 10), new class_1799(class_1802.field_8530), new class_1799(class_1802.field_8403),
                new class_1799(ModItems.POKENET_WRENCH), new class_1799(ModItems.WIRELESS_POKENET_TERMINAL),
                new class_1799(ModBlocks.POKENET_CABLE, 5), new class_1799(ModBlocks.IMPORT_BUS));

        List<Object> ifaceLines = lines(iface);
        // "Connected Blocks: 10" counts all ten placed network blocks including the interface, but
        // not the chest.
        assertEquals(List.of("Owner: Ash", "Network: Active", "Modules: PC, Crafting, Capacity, Wireless Link, Speed", "Storage: 7/35",
                "Wireless: 1 Link, 20 Blocks", "Trusted Players: 1", "Connected Blocks: 10"), ifaceLines.subList(0, 7));
        assertEquals(List.of("pokenet:import_bus ", "minecraft:iron_pickaxe ", "minecraft:redstone 10", "minecraft:redstone_torch ",
                "pokenet:pokenet_cable 5"), ifaceLines.get(7));
        // The preview row shows five of the seven stacks; "+2 more" covers the other two.
        assertEquals("+2 more", ifaceLines.get(8));
        assertEquals(List.of("Owner: Ash", "Network: Active", "Worker: Mew", "Worker Owner: Ash", "Module: Wireless Link (Active)",
                "Wireless Range: +20"), lines(link));
        assertEquals(List.of("Owner: Ash", "Network: Active", "Worker: Pikachu", "Worker Owner: Ash", "Module: Speed (Active)",
                "Speed: +90"), lines(speed));
        assertEquals(List.of("Owner: Ash", "Network: Active", "Worker: Mew", "Worker Owner: Ash", "Module: Crafting (Active)"), lines(craft));
        assertEquals("Module: Capacity (Active)", lines(capacity).get(4));
        assertEquals("Module: PC (Active)", lines(pc).get(4));
        assertEquals(List.of("Owner: Ash", "Network: Active"), lines(cable));
        // The terminal lists only the features of modules that have a worker.
        assertEquals(List.of("Owner: Ash", "Network: Active", "Features: PC, Crafting"), lines(terminal));
        assertEquals(List.of("Owner: Ash", "Network: Active", "Redstone: Always", "Priority: 0", "Target: Present", "Status: Active"),
                lines(importBus));
        assertEquals(List.of("Owner: Ash", "Network: Active", "Redstone: Always", "Priority: 0", "Target: Missing", "Status: No Target"),
                lines(exportBus));
    }

    @Test
    void emptyNetworkAndLoneBus() {
        build();
        // Without workers, each module is inactive and reports its effect as Offline.
        assertEquals(List.of("Owner: Ash", "Network: Active", "Worker: Empty", "Worker Owner: None", "Module: Wireless Link (Inactive)",
                "Wireless Range: Offline"), lines(link));
        assertEquals(List.of("Speed: Offline"), lines(speed).subList(5, 6));
        // Storage reads 0/0 with no capacity worker.
        assertEquals(List.of("Owner: Ash", "Network: Active", "Modules: PC, Crafting, Capacity, Wireless Link, Speed", "Storage: 0/0",
                "Wireless: Offline", "Trusted Players: 0", "Connected Blocks: 10"), lines(iface));
        assertEquals("Features: None", lines(terminal).get(2));

        // A bus placed far from any cable joins no network, so it shows Inactive and "No
        // Interface".
        class_2338 lone = place(ModBlocks.EXPORT_BUS, 10, 64, 10, class_2350.field_11036);
        assertEquals(List.of("Owner: Ash", "Network: Inactive", "Redstone: Always", "Priority: 0", "Target: Missing", "Status: No Interface"),
                lines(lone));
    }

    @Test
    void interfacePreviewAndOverCapacity() {
        build();
        worker(capacity, PIKACHU);
        store(new class_1799(class_1802.field_8725, 10), new class_1799(class_1802.field_8403));
        List<Object> before = lines(iface);
        // With two stacks the preview row is the last line, with no "+N more".
        assertEquals(List.of(List.of("minecraft:iron_pickaxe ", "minecraft:redstone 10")), before.subList(7, before.size()));

        // This payload leaves the capacity module with 0 capacity while two entries stay stored,
        // giving "2/0" and an extra "Over Capacity" status line.
        act(capacity, syncId -> new ModuleInteractionPayload(syncId, 1, 0, 0, 0));
        assertEquals(List.of("Storage: 2/0", "Wireless: Offline", "Status: Over Capacity", "Trusted Players: 0"), lines(iface).subList(3, 7));
    }
}
