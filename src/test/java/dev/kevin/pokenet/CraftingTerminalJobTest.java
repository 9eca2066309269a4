/*
 * Covers the crafting terminal: the terminal only turns into a crafting terminal once a crafting
 * module has a worker. Crafts and JEI transfers draw first from the player's inventory, then the
 * network, then the grid. build assembles the network around a chosen capacity, and fill, click
 * and clickSlot act on the screen in coordinates relative to its origin, read by reflection. grid,
 * held and network read back the three item pools that each assertion compares. A tick follows
 * each click and transfer so server results reach the client before the next step.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import dev.kevin.pokenet.block.PokeNetTerminalBlock;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.client.TerminalClientConfig;
import dev.kevin.pokenet.client.screen.PokeNetCraftingTerminalScreen;
import dev.kevin.pokenet.client.screen.PokeNetGuiSkin;
import dev.kevin.pokenet.client.screen.PokeNetTerminalScreen;
import dev.kevin.pokenet.network.ModuleInteractionPayload;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.terminal.TerminalSizePreset;
import dev.kevin.pokenet.terminal.TerminalSortMode;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.ingredient.StandInRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.registration.StandInRecipeTransferRegistration;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1867;
import net.minecraft.class_1869;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.server.StandInHost;

import org.junit.jupiter.api.Test;

/** Job 4: the crafting terminal, unlocked by a crafting module worker, and JEI recipe transfer. */
class CraftingTerminalJobTest {
    private static final class_1792 PLANK = item("plank", new class_1792.class_1793());
    private static final class_1792 BIRCH = item("birch", new class_1792.class_1793());
    private static final class_1792 STICK = item("stick", new class_1792.class_1793());
    private static final class_1792 BUCKET = item("bucket", new class_1792.class_1793());
    /**
     * Milk leaves BUCKET as its remainder; the cake test tracks where that bucket ends up.
     */
    private static final class_1792 MILK = item("milk", new class_1792.class_1793().method_7896(BUCKET));
    private static final class_1792 CAKE = item("cake", new class_1792.class_1793());
    /**
     * A max stack of 16 limits how far a max transfer can fill one grid slot.
     */
    private static final class_1792 PEARL = item("pearl", new class_1792.class_1793().method_7889(16));
    private static final class_2338 IFACE = new class_2338(2, 64, 0);
    private static final class_2338 TERMINAL = new class_2338(1, 64, 0);
    private static final class_2338 CRAFTING = new class_2338(3, 64, 0);
    private static final class_2338 CAPACITY = new class_2338(2, 64, 1);
    /**
     * Handler slot 0 is the result slot, so grid slot n is handler slot GRID + n.
     */
    private static final int GRID = 1;
    private static final RecipeType<Object> OTHER = new RecipeType<>("test:other");
    /**
     * Transfers with missing ingredients return an error equal to this one.
     */
    private static final IRecipeTransferError MISSING = new StandInRecipeTransferRegistration.UserError(
            class_2561.method_43471("message.pokenet.recipe_missing_ingredients"));

    private StandInHost host;
    private class_310 client;
    private class_3222 ash;
    private final StandInRecipeTransferRegistration jei = StandInLauncher.jei();

    private static class_1792 item(String name, class_1792.class_1793 settings) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("test", name), new class_1792(settings));
    }

    private static class_1856 of(class_1792... items) {
        return class_1856.method_8091(items);
    }

    private class_8786<class_3955> recipe(String id, class_3955 recipe) {
        class_8786<class_3955> entry = new class_8786<>(class_2960.method_60655("test", id), recipe);
        // Adds the recipe to the running server so crafts and transfers can find it.
        host.server.method_3772().standInAdd(entry);
        return entry;
    }

    private class_8786<class_3955> sticks() {
        // One wide and two tall, so its planks sit in grid slots 0 and 3 and give 4 sticks.
        return recipe("sticks", new class_1869(1, 2, class_2371.method_10212(class_1856.field_9017, of(PLANK), of(PLANK)), new class_1799(STICK, 4)));
    }

    /** Interface, terminal, crafting module and a capacity module whose worker gives `capacity` entries. */
    private void build(int capacity, boolean unlockCrafting) {
        host = StandInHost.start();
        client = host.client;
        ash = host.join("Ash");
        TerminalClientConfig.get().setSizePreset(TerminalSizePreset.MEDIUM);
        TerminalClientConfig.get().setSortMode(TerminalSortMode.NAME);
        for (class_2338 pos : List.of(IFACE, TERMINAL, CRAFTING, CAPACITY)) {
            host.place(ash, new class_1799(pos == IFACE ? ModBlocks.POKEINTERFACE : pos == TERMINAL ? ModBlocks.POKENET_TERMINAL
                    : pos == CRAFTING ? ModBlocks.CRAFTING_MODULE : ModBlocks.CAPACITY_MODULE), pos, class_2350.field_11036);
        }
        // The capacity worker's hp is the capacity value, as build(2, true) relies on for a
        // network of two entries.
        assignWorker(CAPACITY, "normal", capacity);
        if (unlockCrafting) {
            assignWorker(CRAFTING, "psychic", 20);
        }
    }

    /** Drags a new party Pokemon of the type onto the module's worker slot, as the module screen does. */
    private void assignWorker(class_2338 module, String type, int hp) {
        // Names such as Wnormal50 keep each type and hp pair a separate species.
        Species species = PokemonSpecies.standInRegister(new Species("W" + type + hp, List.of(new ElementalType(type)), Set.of(), hp, 10, 10));
        PlayerExtensionsKt.party(ash).add(species.create(10));
        host.useBlock(ash, module, class_2350.field_11036);
        ClientPlayNetworking.send(new ModuleInteractionPayload(ash.field_7512.field_7763, 0, 0, 1, 0));
        client.standInCloseHandledScreen();
    }

    private PokeNetTerminalScreenHandler open() {
        host.useBlock(ash, TERMINAL, class_2350.field_11043);
        host.tick();
        return (PokeNetTerminalScreenHandler) ash.field_7512;
    }

    private PokeNetTerminalScreenHandler view() {
        return (PokeNetTerminalScreenHandler) client.field_1724.field_7512;
    }

    private void give(class_1792 item, int count) {
        ash.method_31548().method_7394(new class_1799(item, count));
        // Syncing lets the client's handler see the new stack before a screen click picks it up.
        host.syncClient();
    }

    private int held(class_1792 item) {
        int count = 0;
        for (int slot = 0; slot < ash.method_31548().method_5439(); slot++) {
            class_1799 stack = ash.method_31548().method_5438(slot);
            count += stack.method_31574(item) ? stack.method_7947() : 0;
        }
        return count;
    }

    private int network(class_1792 item) {
        return ((PokeInterfaceBlockEntity) host.world.method_8321(IFACE)).getEntries().stream()
                .filter(entry -> entry.sampleStack().method_31574(item)).mapToInt(PokeInterfaceBlockEntity.StoredItemEntry::count).sum();
    }

    private void store(class_1792 item, int count) {
        ((PokeInterfaceBlockEntity) host.world.method_8321(IFACE)).insert(new class_1799(item, count), count);
        host.tick();
    }

    /**
     * Reads the screen's left or top origin from class_465; the recipe book toggle changes the
     * left one.
     */
    private int origin(String field) {
        try {
            java.lang.reflect.Field f = class_465.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.getInt(client.field_1755);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void click(int x, int y, int button) {
        client.standInClick(origin("field_2776") + x, origin("field_2800") + y, button);
        host.tick();
    }

    private void clickSlot(int index, int button) {
        class_1735 slot = view().field_7761.get(index);
        // Adding 8 aims at the centre of the 16-pixel slot.
        click(slot.field_7873 + 8, slot.field_7872 + 8, button);
    }

    /** Picks up the first inventory stack of the item and drops all of it (button 0) or one (button 1) into a grid slot. */
    private void fill(int gridSlot, class_1792 item, int button) {
        // The last nine handler slots are the hotbar, and only those are searched.
        int hotbar = view().field_7761.size() - 9;
        for (int slot = 0; slot < 9; slot++) {
            if (ash.method_31548().method_5438(slot).method_31574(item)) {
                // Picks the stack up, drops all of it or one into the grid, then puts the rest
                // back into the same slot.
                clickSlot(hotbar + slot, 0);
                clickSlot(GRID + gridSlot, button);
                clickSlot(hotbar + slot, 0);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private int grid(PokeNetTerminalScreenHandler handler, int gridSlot, class_1792 item) {
        class_1799 stack = handler.field_7761.get(GRID + gridSlot).method_7677();
        return stack.method_31574(item) ? stack.method_7947() : 0;
    }

    private IRecipeTransferError transfer(RecipeType<?> type, class_8786<class_3955> recipe, IRecipeSlotsView slots, boolean max) {
        // The max flag asks JEI for as many crafts as the sources allow.
        IRecipeTransferError error = jei.clickTransfer(view(), type, recipe, slots, client.field_1724, max);
        host.tick();
        return error;
    }

    @Test
    void craftingModuleWorkerUnlocksCraftingTerminalThatCraftsFromNetworkAndJei() {
        build(50, false);
        class_8786<class_3955> sticks = sticks();
        open();
        assertInstanceOf(PokeNetTerminalScreen.class, client.field_1755);
        // Without a crafting worker JEI finds no transfer handler on the plain terminal.
        assertFalse(jei.hasTransferHandler(view(), RecipeTypes.CRAFTING, sticks));
        client.standInCloseHandledScreen();

        // A steel-type worker also unlocks crafting, and the terminal's front state follows.
        assignWorker(CRAFTING, "steel", 20);
        assertEquals(PokeNetTerminalBlock.FrontState.CRAFTING, host.world.method_8320(TERMINAL).method_11654(PokeNetTerminalBlock.FRONT_STATE));
        store(PLANK, 3);
        give(PLANK, 2);
        PokeNetTerminalScreenHandler handler = open();
        assertInstanceOf(PokeNetCraftingTerminalScreen.class, client.field_1755);
        assertEquals(1, Collections.frequency(client.standInRender(0, 0).standInTextures, PokeNetGuiSkin.terminal(true, handler.getVisibleRows())));
        // One plank from each of the 2 held fills slots 0 and 3, leaving the inventory with none.
        fill(0, PLANK, 1);
        fill(3, PLANK, 1);

        // The craft puts 4 sticks on the cursor, and both grid slots refill from the network, 3
        // down to 1.
        clickSlot(0, 0);
        assertEquals(4, handler.method_34255().method_7947());
        assertEquals(1, network(PLANK));
        assertEquals(List.of(1, 1), List.of(grid(handler, 0, PLANK), grid(handler, 3, PLANK)));
        clickSlot(view().field_7761.size() - 1, 0);
        // The held craft runs once more: one slot pays with the last network plank and the other
        // with its grid plank. That makes 4 + 4 = 8 sticks, with one plank left in the grid.
        client.standInKey(340);
        clickSlot(0, 0);
        client.standInKeyUp(340);
        assertEquals(List.of(8, 0), List.of(held(STICK), network(PLANK)));
        assertEquals(1, grid(view(), 0, PLANK) + grid(view(), 3, PLANK));

        // One grid plank and an empty network cannot fill two slots.
        assertEquals(MISSING, transfer(RecipeTypes.CRAFTING, sticks, StandInRecipeSlotsView.forCrafting(sticks, 0), false));
        store(PLANK, 10);
        // 10 network planks plus 1 grid plank give 5 in each slot, with 1 left in the network.
        assertNull(transfer(RecipeTypes.CRAFTING, sticks, StandInRecipeSlotsView.forCrafting(sticks, 0), true));
        assertEquals(List.of(5, 5, 1), List.of(grid(view(), 0, PLANK), grid(view(), 3, PLANK), network(PLANK)));

        // Closing the screen returns the 10 grid planks, so the network holds 11.
        client.standInKey(256);
        assertNull(client.field_1755);
        assertEquals(11, network(PLANK));
    }

    @Test
    void craftsPayFromInventoryThenNetworkThenGridAndRemaindersFollowThePayer() {
        build(50, true);
        sticks();
        recipe("cake", new class_1867(new class_1799(CAKE), class_2371.method_10212(class_1856.field_9017, of(MILK), of(PLANK))));
        give(PLANK, 2);
        PokeNetTerminalScreenHandler handler = open();
        fill(0, PLANK, 1);
        fill(3, PLANK, 1);
        // Each grid slot pays from the inventory (1 plank), then the network (2), and the grid only last.
        give(PLANK, 1);
        store(PLANK, 2);
        clickSlot(0, 0);
        assertEquals(List.of(0, 1, 1, 1), List.of(held(PLANK), network(PLANK), grid(handler, 0, PLANK), grid(handler, 3, PLANK)));
        // The network's last plank pays slot 0, and slot 3 spends its own plank. Slot 3 is now
        // empty, so no result shows; 8 sticks are on the cursor.
        clickSlot(0, 0);
        assertEquals(List.of(0, 1, 0), List.of(network(PLANK), grid(handler, 0, PLANK), grid(handler, 3, PLANK)));
        assertEquals(8, handler.method_34255().method_7947());
        assertTrue(handler.field_7761.get(0).method_7677().method_7960());
        clickSlot(view().field_7761.size() - 1, 0);

        // Cake: the plank comes from the network and the milk from the inventory, so the bucket goes to the
        // network; on the second craft both come from the grid and the bucket stays in the milk's grid slot,
        // below the first filled row, where the trimmed input's index differs from the grid slot.
        give(MILK, 2);
        // One milk goes into slot 4 and one stays in the inventory.
        fill(4, MILK, 1);
        store(PLANK, 1);
        // Two cakes are made. The first uses the network plank and the held milk, so its bucket
        // goes to the network. The second uses the grid plank and grid milk, leaving the bucket in
        // slot 4.
        client.standInKey(340);
        clickSlot(0, 0);
        client.standInKeyUp(340);
        assertEquals(2, held(CAKE));
        assertEquals(List.of(0, 0, 1, 1), List.of(held(MILK), grid(view(), 0, PLANK), grid(view(), 4, BUCKET), network(BUCKET)));
    }

    @Test
    void transferRequestsFollowJeiLayoutAndCandidatesAndFillFromInventoryBeforeNetwork() {
        build(50, true);
        class_8786<class_3955> post = recipe("post", new class_1869(1, 3,
                class_2371.method_10212(class_1856.field_9017, of(PLANK, BIRCH), of(STICK), of(STICK)), new class_1799(CAKE)));
        give(PLANK, 1);
        give(STICK, 1);
        store(BIRCH, 1);
        open();
        // JEI centres the one-wide recipe (its slots 1, 4 and 7) and shows birch in the top one: that candidate is
        // asked for before any plank that fits.
        IRecipeSlotsView slots = StandInRecipeSlotsView.forCrafting(post, 1);
        assertEquals(MISSING, transfer(RecipeTypes.CRAFTING, post, slots, false));
        assertTrue(view().field_7761.subList(GRID, GRID + 9).stream().allMatch(slot -> slot.method_7677().method_7960()));
        store(STICK, 2);
        // The items land left-aligned in slots 0, 3 and 6 even though JEI shows 1, 4 and 7. Birch
        // is chosen over the held plank, and the held stick is used before the network's (2 down
        // to 1).
        assertNull(transfer(RecipeTypes.CRAFTING, post, slots, false));
        assertEquals(List.of(1, 1, 1, 0), List.of(grid(view(), 0, BIRCH), grid(view(), 3, STICK), grid(view(), 6, STICK), grid(view(), 1, STICK)));
        assertEquals(List.of(1, 0, 1), List.of(held(PLANK), held(STICK), network(STICK)));
        assertTrue(view().field_7761.get(0).method_7677().method_31574(CAKE));

        // Another JEI category wrapping a crafting recipe goes through the universal handler.
        class_8786<class_3955> sticks = sticks();
        store(PLANK, 1);
        // The held plank and then the stored one fill slots 0 and 3. The old grid goes back to the
        // network: the birch, and 1 + 2 = 3 sticks.
        assertNull(transfer(OTHER, sticks, StandInRecipeSlotsView.forCrafting(sticks, 0), false));
        assertEquals(List.of(1, 1, 0, 0), List.of(grid(view(), 0, PLANK), grid(view(), 3, PLANK), grid(view(), 6, STICK), held(PLANK)));
        assertEquals(List.of(1, 3), List.of(network(BIRCH), network(STICK)));

        // A max transfer fills each grid slot only up to its ingredient's max stack.
        class_8786<class_3955> orb = recipe("orb", new class_1869(1, 1, class_2371.method_10212(class_1856.field_9017, of(PEARL)), new class_1799(CAKE)));
        // 40 pearls with a max stack of 16 give 16 in the grid and 24 left.
        store(PEARL, 40);
        assertNull(transfer(RecipeTypes.CRAFTING, orb, StandInRecipeSlotsView.forCrafting(orb, 0), true));
        assertEquals(List.of(16, 24), List.of(grid(view(), 0, PEARL), network(PEARL)));
    }

    @Test
    void recipeBookToggleAndRailButtonsWorkAndAFullNetworkSendsTheGridToThePlayer() {
        // The capacity of 2 lets the network fill up with just plank and birch.
        build(2, true);
        give(PLANK, 2);
        give(STICK, 1);
        PokeNetTerminalScreenHandler handler = open();
        int left = origin("field_2776");
        // The recipe book toggle moves the panel origin right; a second toggle restores it.
        click(38, handler.getCraftingY() + 10, 0);
        assertTrue(origin("field_2776") > left);
        // Button 0 drops the whole single stick into slot 0.
        fill(0, STICK, 0);
        assertEquals(1, grid(handler, 0, STICK));
        click(38, handler.getCraftingY() + 10, 0);
        assertEquals(left, origin("field_2776"));

        // Rail buttons: sort, deposit, size (no PC module, so no Pokemon button); the network (2 entries) is then full.
        click(22, 68, 0);
        assertEquals(TerminalSortMode.NAME.next(), handler.getSortMode());
        // Deposit moves the 2 held planks into the network.
        click(22, 92, 0);
        assertEquals(List.of(0, 2), List.of(held(PLANK), network(PLANK)));
        // Birch is the second entry, so the network is now full.
        store(BIRCH, 1);
        // Resizing rebuilds the handler with 8 rows. The grid stick cannot enter the full network,
        // so it returns to the player.
        click(22, 116, 0);
        PokeNetTerminalScreenHandler resized = (PokeNetTerminalScreenHandler) ash.field_7512;
        assertEquals(8, resized.getVisibleRows());
        assertInstanceOf(PokeNetCraftingTerminalScreen.class, client.field_1755);
        assertEquals(List.of(1, 0), List.of(held(STICK), network(STICK)));
    }
}
