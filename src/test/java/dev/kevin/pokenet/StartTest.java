/*
 * Boots the mod once through the launcher and checks that each registry, each payload direction
 * and the JEI and Jade plugins hold exactly what the mod declares. The ids helper narrows a
 * registry to the paths under the pokenet namespace. Entries from the game or other mods therefore
 * never affect the list comparisons, while the order of registration still does.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kevin.pokenet.compat.jei.PokeNetTerminalRecipeTransferHandler;
import dev.kevin.pokenet.compat.jei.PokeNetUniversalRecipeTransferHandler;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** Job 1: the start registers everything the mod and its compat plugins declare. */
class StartTest {
    /**
     * Walks the registry in its own order and keeps only the paths of ids whose namespace is
     * pokenet, so pokenet:import_bus yields import_bus and any minecraft id is dropped; because
     * the result is a List, the assertions also fix the order.
     */
    private static <T> List<String> ids(class_2378<T> registry) {
        List<String> ids = new ArrayList<>();
        for (T entry : registry) {
            class_2960 id = registry.method_10221(entry);
            if (id.method_12836().equals("pokenet")) {
                ids.add(id.method_12832());
            }
        }
        return ids;
    }

    @Test
    void bootRegistersBlocksItemsHandlersPayloadsAndPlugins() {
        StandInLauncher.boot();

        List<String> blocks = List.of("pokenet_terminal", "pokeinterface", "pokenet_module", "crafting_module", "capacity_module",
                "wireless_link_module", "speed_module", "pokenet_cable", "import_bus", "export_bus");
        assertEquals(blocks, ids(class_7923.field_41175));
        // The expected items are every block's item in block order, followed by the two items that
        // have no block.
        List<String> items = new ArrayList<>(blocks);
        items.addAll(List.of("wireless_pokenet_terminal", "pokenet_wrench"));
        assertEquals(items, ids(class_7923.field_41178));
        assertEquals(List.of("pokenet_terminal", "pokeinterface", "pokenet_module", "pokenet_cable", "pokenet_bus"), ids(class_7923.field_41181));
        assertEquals(List.of("pokenet_terminal", "pokenet_crafting_terminal", "pokenet_module", "pokeinterface", "import_bus", "export_bus"),
                ids(class_7923.field_41187));
        // Payloads are checked by count only: nine client-to-server types and five
        // server-to-client types.
        assertEquals(9, PayloadTypeRegistry.playC2S().standInIds().size());
        assertEquals(5, PayloadTypeRegistry.playS2C().standInIds().size());
        assertEquals(1, ids(class_7923.field_44687).size());

        // JEI keeps handlers in lists per key, so they are flattened and at least one must be the
        // terminal transfer handler; the universal handlers are a separate list.
        assertTrue(StandInLauncher.jei().getHandlers().values().stream().flatMap(List::stream)
                .anyMatch(PokeNetTerminalRecipeTransferHandler.class::isInstance));
        assertTrue(StandInLauncher.jei().getUniversalHandlers().stream().anyMatch(PokeNetUniversalRecipeTransferHandler.class::isInstance));
        assertEquals(10, StandInLauncher.jade().getBlockComponents().size());
    }
}
