/*
 * Exercises the module blocks end to end on a hosted server with one player and a client. Before
 * each test an interface, a terminal and a PC module are placed in a row. The tests then act
 * through screen clicks and drags at fixed window coordinates, or through raw interaction payloads
 * sent for a second player. They check worker assignment and swapping, which workers each role
 * accepts, locking to the assigning trainer, the battle block, effects on the terminal, the
 * renderer, and where a worker goes when its module breaks.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import dev.kevin.pokenet.block.PokeNetTerminalBlock;
import dev.kevin.pokenet.block.entity.ModBlockEntities;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetModuleBlockEntity;
import dev.kevin.pokenet.client.screen.PokeNetModuleScreen;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.network.ModuleInteractionPayload;
import dev.kevin.pokenet.screen.PokeNetModuleScreenHandler.ModuleSlotKind;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5616;
import net.minecraft.class_827;
import net.minecraft.server.StandInHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 7 (issue 16): module screens, worker rules, trainer lock, battle block, effects, renderer, return on break. */
class ModuleJobTest {
    /**
     * The three blocks sit on x = 1, 2, 3 at y 64, so the terminal and the PC module each touch
     * the interface at x = 2.
     */
    private static final class_2338 IFACE = new class_2338(2, 64, 0), TERMINAL = new class_2338(1, 64, 0), PC = new class_2338(3, 64, 0);
    // The module screen panel is 252 x 198, centred in the 640 x 360 window.
    private static final int LEFT = (640 - 252) / 2, TOP = (360 - 198) / 2;
    /**
     * With LEFT = (640 - 252) / 2 = 194 and TOP = (360 - 198) / 2 = 81, the worker slot is aimed
     * at (194 + 87, 81 + 89) = (281, 170).
     */
    private static final double[] WORKER_SLOT = {LEFT + 87, TOP + 89};
    /**
     * Rebuilt before every test, so no world state carries over from one test to the next.
     */
    private StandInHost host;
    private class_310 client;
    /**
     * The player who places every block in setup and makes most of the drags and clicks.
     */
    private class_3222 ash;

    /**
     * Registers a species with the comma-separated types (for example "electric,steel" gives two
     * ElementalType values), the labels and the hp, special attack and speed values, then creates
     * a level 30 Pokemon of it; each call yields a separate instance.
     */
    private static Pokemon mon(String name, String types, Set<String> labels, int hp, int spAtk, int speed) {
        return PokemonSpecies.standInRegister(new Species(name, List.of(types.split(",")).stream().map(ElementalType::new).toList(), labels, hp, spAtk, speed)).create(30);
    }

    /**
     * Shorthand with no labels and hp 40, special attack 50 and speed 60.
     */
    private static Pokemon mon(String name, String types) {
        return mon(name, types, Set.of(), 40, 50, 60);
    }

    /**
     * Party slots lie in two columns of three rows: slot % 2 picks a column 44 pixels apart and
     * slot / 2 a row 52 apart, with +17 and +21 as offsets inside the slot; slot 3 gives (194 +
     * 166 + 44 + 17, 81 + 34 + 52 + 21) = (421, 188).
     */
    private static double[] party(int slot) {
        return new double[] {LEFT + 166 + slot % 2 * 44 + 17, TOP + 34 + slot / 2 * 52 + 21};
    }

    /**
     * Turns a translation key and its arguments into the displayed string, so assertions compare
     * the text a player would read rather than the key.
     */
    private static String text(String key, Object... args) {
        return class_2561.method_43469(key, args).getString();
    }

    /**
     * Returns the newest message the player received, or an empty string when there is none, so an
     * assertion fails on a text mismatch instead of throwing from getLast.
     */
    private static String lastSaid(class_1657 player) {
        return player.standInMessages.isEmpty() ? "" : player.standInMessages.getLast().getString();
    }

    /**
     * Each test therefore starts with a connected network that has one empty PC worker module at x
     * = 3.
     */
    @BeforeEach
    void network() {
        host = StandInHost.start();
        client = host.client;
        ash = host.join("Ash");
        place(ModBlocks.POKEINTERFACE, IFACE);
        place(ModBlocks.POKENET_TERMINAL, TERMINAL);
        place(ModBlocks.POKENET_MODULE, PC);
    }

    /**
     * Clicks the top face of the target position, then sets the main hand to
     * class_1799.field_8037, so every later placement or block use starts from that same hand.
     */
    private void place(class_2248 block, class_2338 at) {
        host.place(ash, new class_1799(block), at, class_2350.field_11036);
        ash.method_6122(net.minecraft.class_1268.field_5808, class_1799.field_8037);
    }

    /**
     * The cast assumes a module stands at the position; a null block entity passes through the
     * cast and fails at the first call made on it.
     */
    private PokeNetModuleBlockEntity module(class_2338 at) {
        return (PokeNetModuleBlockEntity) host.world.method_8321(at);
    }

    /**
     * Species name of the module's assigned worker, or null when the worker slot is empty.
     */
    private String worker(class_2338 at) {
        Pokemon pokemon = module(at).getAssignedPokemon();
        return pokemon == null ? null : pokemon.getSpecies().getName();
    }

    /**
     * Species name in a party slot, or null when that slot is empty.
     */
    private String partyName(class_3222 player, int slot) {
        Pokemon pokemon = PlayerExtensionsKt.party(player).get(slot);
        return pokemon == null ? null : pokemon.getSpecies().getName();
    }

    /**
     * Sends a press, one drag event carrying the full delta and a release, all with button 0, then
     * ticks the host once before the caller reads world state.
     */
    private void drag(double[] from, double[] to) {
        client.standInMouseDown(from[0], from[1], 0);
        client.standInDrag(to[0], to[1], 0, to[0] - from[0], to[1] - from[1]);
        client.standInRelease(to[0], to[1], 0);
        host.tick();
    }

    /** A player without this client moves between party slot 0 and the worker slot, as its screen would ask. */
    private static void send(class_3222 player, ModuleSlotKind from, ModuleSlotKind to) {
        // The payload carries the sync id of the player's open handler, the two slot kinds by
        // ordinal and index 0 on both ends, so callers first open the module for that player with
        // useBlock.
        ServerPlayNetworking.standInReceive(new ModuleInteractionPayload(player.field_7512.field_7763, from.ordinal(), 0, to.ordinal(), 0), player);
    }

    /** Puts the Pokemon in Ash's first party slot and drags it onto the module's worker slot. */
    private void offer(class_2338 at, Pokemon pokemon) {
        // Overwrites party slot 0, replacing whatever sat there, then opens the module, renders
        // one frame and drags slot 0 onto the worker slot; closing the screen afterwards lets the
        // next call open it again.
        PlayerExtensionsKt.party(ash).set(new com.cobblemon.mod.common.api.storage.party.PartyPosition(0), pokemon);
        host.useBlock(ash, at, class_2350.field_11036);
        client.standInRender(0, 0);
        drag(party(0), WORKER_SLOT);
        client.standInCloseHandledScreen();
    }

    @Test
    void partyPokemonIsDraggedOntoTheWorkerSlotAndBackWhileTheBlockShowsIt() {
        // The six Pokemon fill every party slot, and Porygon lands in slot 1, so hovering party(1)
        // = (421, 136) must show its tooltip; the frame draws six entities here and again after
        // the move.
        for (Pokemon p : List.of(mon("Rattata", "normal"), mon("Porygon", "normal"), mon("Porygon2", "normal"), mon("Abra", "psychic"), mon("Pikachu", "electric"), mon("Onix", "rock"))) {
            PlayerExtensionsKt.party(ash).add(p);
        }
        host.useBlock(ash, PC, class_2350.field_11036);
        class_332 frame = client.standInRender((int) party(1)[0], (int) party(1)[1]);
        assertInstanceOf(PokeNetModuleScreen.class, client.field_1755);
        assertEquals(6, frame.standInEntities.size());
        assertEquals("Porygon", frame.standInTooltips.getFirst());

        // Moving Porygon onto the worker slot empties party slot 1 and records the dragging player
        // as the worker's owner.
        drag(party(1), WORKER_SLOT);
        assertEquals("Porygon", worker(PC));
        assertEquals(ash.method_5667(), module(PC).getWorkerOwnerUuid());
        assertNull(partyName(ash, 1));
        frame = client.standInRender((int) WORKER_SLOT[0], (int) WORKER_SLOT[1]);
        assertEquals(List.of(text("tooltip.pokenet.module_worker"), "Porygon"), frame.standInTooltips.subList(0, 2));
        assertEquals(6, frame.standInEntities.size());

        // Dropping a party Pokemon on an occupied worker slot swaps the two: Porygon2 takes the
        // slot and Porygon goes back into party slot 2.
        drag(party(2), WORKER_SLOT);
        assertEquals("Porygon2", worker(PC));
        assertEquals("Porygon", partyName(ash, 2));
        // After the chunks reload, the module still reports itself active.
        host.reloadChunks();
        assertTrue(module(PC).isActive());

        // The click at (206, 125) opens the info panel, which then lists the allowed PC workers,
        // Porygon and Porygon2 among them.
        client.standInClick(LEFT + 12, TOP + 44, 0);
        frame = client.standInRender(0, 0);
        assertTrue(frame.standInTexts.containsAll(List.of(text("screen.pokenet.module_info_allowed_pokemon"), "Porygon", "Porygon2")), frame.standInTexts.toString());
        client.standInCloseHandledScreen();

        // Standing at (3.5, 64, 3.5) and looking at the module, a render draws one entity and adds
        // the "PC Worker" world label. Looking at the interface instead adds no label, so the
        // label follows the player's aim while the entity is still drawn.
        ash.method_5814(3.5, 64, 3.5);
        host.lookAt(ash, PC);
        class_827<PokeNetModuleBlockEntity> renderer = class_5616.standInCreate(ModBlockEntities.POKENET_MODULE);
        PokeNetModuleBlockEntity shown = (PokeNetModuleBlockEntity) client.field_1687.method_8321(PC);
        int drawn = client.method_1561().standInRendered;
        renderer.method_3569(shown, 0.0F, new class_4587(), new class_4597() { }, 0, 0);
        assertEquals(drawn + 1, client.method_1561().standInRendered);
        assertEquals("PC Worker", client.field_1772.standInWorldTexts.getLast());
        host.lookAt(ash, IFACE);
        int labels = client.field_1772.standInWorldTexts.size();
        renderer.method_3569(shown, 0.0F, new class_4587(), new class_4597() { }, 0, 0);
        assertEquals(labels, client.field_1772.standInWorldTexts.size());

        // Dragging the worker onto the now empty party slot 1 returns it, and with no worker
        // assigned the renderer draws no entity.
        host.useBlock(ash, PC, class_2350.field_11036);
        client.standInRender(0, 0);
        drag(WORKER_SLOT, party(1));
        assertNull(worker(PC));
        assertEquals("Porygon2", partyName(ash, 1));
        client.standInCloseHandledScreen();
        int before = client.method_1561().standInRendered;
        renderer.method_3569((PokeNetModuleBlockEntity) client.field_1687.method_8321(PC), 0.0F, new class_4587(), new class_4597() { }, 0, 0);
        assertEquals(before, client.method_1561().standInRendered);
    }

    @Test
    void eachRoleTakesOnlyItsWorkersAndTheirEffectsReachTheNetwork() {
        // The extra modules touch the interface or a neighbour that does: capacity2 at (3, 64, -1)
        // sits beside both the first capacity module and the PC module.
        class_2338 crafting = new class_2338(2, 64, 1), capacity = new class_2338(2, 64, -1), capacity2 = new class_2338(3, 64, -1);
        class_2338 wireless = new class_2338(2, 65, 0), speed = new class_2338(2, 63, 0);
        place(ModBlocks.CRAFTING_MODULE, crafting);
        place(ModBlocks.CAPACITY_MODULE, capacity);
        place(ModBlocks.CAPACITY_MODULE, capacity2);
        place(ModBlocks.WIRELESS_LINK_MODULE, wireless);
        place(ModBlocks.SPEED_MODULE, speed);
        // Each fainted Pokemon matches the species and stats of the one accepted in its case, so
        // only its zero health decides the refusal.
        Pokemon fainted = mon("Chansey", "normal", Set.of(), 40, 30, 20), faintedLegend = mon("Mewtwo", "psychic", Set.of("legendary"), 100, 154, 130);
        fainted.setCurrentHealth(0);
        faintedLegend.setCurrentHealth(0);

        // Each case offers a Pokemon that must be refused with the role's message and leave the
        // slot empty, then, if given, one that must be accepted and leave party slot 0 empty. The
        // fainted Mewtwo case has no accepted Pokemon, so the later wireless case can still fill
        // that module.
        record Case(class_2338 at, Pokemon wrong, String message, Pokemon right) { }
        for (Case c : List.of(
                new Case(PC, mon("Rattata", "normal"), "message.pokenet.module_requires_porygon", mon("Porygon-Z", "normal")),
                new Case(crafting, mon("Pikachu", "electric"), "message.pokenet.module_requires_crafting_type", mon("Magnemite", "electric,steel")),
                new Case(capacity, fainted, "message.pokenet.module_requires_capacity_worker", mon("Chansey", "normal", Set.of(), 40, 30, 20)),
                new Case(wireless, faintedLegend, "message.pokenet.module_requires_wireless_worker", null),
                new Case(wireless, mon("Abra", "psychic"), "message.pokenet.module_requires_wireless_worker", mon("Mewtwo", "psychic", Set.of("legendary"), 100, 154, 130)),
                new Case(speed, mon("Abra", "psychic"), "message.pokenet.module_requires_speed_worker", mon("Jolteon", "electric", Set.of(), 65, 110, 130)))) {
            offer(c.at(), c.wrong());
            assertEquals(text(c.message()), lastSaid(ash), c.wrong().getSpecies().getName());
            assertNull(worker(c.at()), c.wrong().getSpecies().getName());
            if (c.right() != null) {
                offer(c.at(), c.right());
                assertEquals(c.right().getSpecies().getName(), worker(c.at()));
                assertNull(PlayerExtensionsKt.party(ash).get(0));
            }
        }
        // Blissey's hp of 255 and the first capacity worker's hp of 40 make up the expected total
        // of 40 + 255 = 295 capacity slots on the terminal.
        offer(capacity2, mon("Blissey", "normal", Set.of(), 255, 75, 55));

        // With a crafting worker assigned, the terminal front shows CRAFTING, and opening the
        // terminal reports both the PC and crafting features unlocked.
        assertEquals(PokeNetTerminalBlock.FrontState.CRAFTING, host.world.method_8320(TERMINAL).method_11654(PokeNetTerminalBlock.FRONT_STATE));
        host.useBlock(ash, TERMINAL, class_2350.field_11043);
        client.standInRender(0, 0);
        PokeNetTerminalScreenHandler terminal = (PokeNetTerminalScreenHandler) client.field_1724.field_7512;
        assertTrue(terminal.isPcUnlocked() && terminal.isCraftingUnlocked());
        assertEquals(40 + 255, terminal.getCapacitySlots());
        client.standInCloseHandledScreen();

        // Moving the crafting worker into empty party slot 3 turns the terminal front back to
        // NORMAL.
        host.useBlock(ash, crafting, class_2350.field_11036);
        client.standInRender(0, 0);
        drag(WORKER_SLOT, party(3));
        assertEquals(PokeNetTerminalBlock.FrontState.NORMAL, host.world.method_8320(TERMINAL).method_11654(PokeNetTerminalBlock.FRONT_STATE));
        client.standInCloseHandledScreen();

        // The info panels show details of each role: the wireless module names its Mewtwo and the
        // speed module lists the electric type of its Jolteon.
        host.useBlock(ash, wireless, class_2350.field_11036);
        client.standInClick(LEFT + 12, TOP + 44, 0);
        assertTrue(client.standInRender(0, 0).standInTexts.contains("Mewtwo"));
        host.useBlock(ash, speed, class_2350.field_11036);
        client.standInClick(LEFT + 12, TOP + 44, 0);
        assertTrue(client.standInRender(0, 0).standInTexts.contains(text("cobblemon.type.electric")));
    }

    @Test
    void onlyTheAssigningTrainerTakesTheWorkerAndNothingMovesInBattle() {
        // The second player is trusted on the interface and acts only through payloads, since this
        // client shows the first player's screen.
        class_3222 misty = host.join("Misty");
        ((PokeInterfaceBlockEntity) host.world.method_8321(IFACE)).setTrustedPlayers(Set.of(misty.method_5667()));
        PlayerExtensionsKt.party(misty).add(mon("Porygon", "normal"));
        host.useBlock(misty, PC, class_2350.field_11036);
        send(misty, ModuleSlotKind.PARTY, ModuleSlotKind.MODULE);
        assertEquals("Porygon", worker(PC));

        // The first player can neither drag the second player's worker out, which brings the
        // locked message, nor swap a party Pokemon in; Porygon stays assigned and Porygon2 stays
        // in party slot 0.
        PlayerExtensionsKt.party(ash).add(mon("Porygon2", "normal"));
        host.useBlock(ash, PC, class_2350.field_11036);
        client.standInRender(0, 0);
        drag(WORKER_SLOT, party(1));
        assertEquals(text("message.pokenet.module_worker_locked"), lastSaid(ash));
        drag(party(0), WORKER_SLOT);
        assertEquals(2, ash.standInMessages.size());
        assertEquals("Porygon", worker(PC));
        assertEquals("Porygon2", partyName(ash, 0));
        assertNull(partyName(ash, 1));

        // The trainer who assigned the worker can take it back into party slot 0.
        send(misty, ModuleSlotKind.MODULE, ModuleSlotKind.PARTY);
        assertNull(worker(PC));
        assertEquals("Porygon", partyName(misty, 0));

        // In battle, a press on party slot 0 and a release over the worker slot are refused with
        // the blocked message. The module screen closes on the client, the server's two handler
        // fields are equal again, and nothing moves.
        PlayerExtensionsKt.standInSetInBattle(ash, true);
        client.standInRender(0, 0);
        client.standInMouseDown(party(0)[0], party(0)[1], 0);
        client.standInRelease(WORKER_SLOT[0], WORKER_SLOT[1], 0);
        assertEquals(text("message.pokenet.module_blocked_in_battle"), lastSaid(ash));
        assertNull(client.field_1755);
        assertEquals(ash.field_7498, ash.field_7512);
        assertNull(worker(PC));
        assertEquals("Porygon2", partyName(ash, 0));
    }

    @Test
    void aBrokenModuleReturnsItsWorkerToThePartyElseThePcElsePendingUntilTheTrainerJoins() {
        // With room in the party, breaking the module puts Porygon in party slot 0 and sends two
        // messages: one naming the party as the restore target, one naming the owner and "Party".
        offer(PC, mon("Porygon", "normal"));
        assertTrue(host.breakBlock(ash, PC));
        assertEquals("Porygon", partyName(ash, 0));
        assertEquals(List.of(text("message.pokenet.module_worker_restored_single", "party"), text("message.pokenet.module_worker_returned_break", "Ash", "Party")),
                ash.standInMessages.subList(ash.standInMessages.size() - 2, ash.standInMessages.size()).stream().map(class_2561::getString).toList());

        place(ModBlocks.POKENET_MODULE, PC);
        offer(PC, mon("Porygon2", "normal"));
        // Porygon2's offer empties party slot 0, and the six Rattata then fill the party, so the
        // next break sends the worker to PC position (0, 0).
        for (int i = 0; i < 6; i++) {
            PlayerExtensionsKt.party(ash).add(mon("Rattata", "normal"));
        }
        host.breakBlock(ash, PC);
        assertEquals("Porygon2", PlayerExtensionsKt.pc(ash).get(new PCPosition(0, 0)).getSpecies().getName());
        assertEquals(text("message.pokenet.module_worker_returned_break", "Ash", "PC"), lastSaid(ash));

        // The second player assigns Porygon-Z and leaves. Breaking the module while they are
        // offline reports "Pending PC", and after a save their rejoin puts the worker in party
        // slot 0 with a restore message counting 1.
        class_3222 misty = host.join("Misty");
        ((PokeInterfaceBlockEntity) host.world.method_8321(IFACE)).setTrustedPlayers(Set.of(misty.method_5667()));
        place(ModBlocks.POKENET_MODULE, PC);
        PlayerExtensionsKt.party(misty).add(mon("Porygon-Z", "normal"));
        host.useBlock(misty, PC, class_2350.field_11036);
        send(misty, ModuleSlotKind.PARTY, ModuleSlotKind.MODULE);
        host.leave(misty);
        host.breakBlock(ash, PC);
        assertEquals(text("message.pokenet.module_worker_returned_break", "Misty", "Pending PC"), lastSaid(ash));
        host.save();

        misty = host.join("Misty");
        assertEquals("Porygon-Z", partyName(misty, 0));
        assertEquals(text("message.pokenet.module_worker_restored", 1), lastSaid(misty));
    }
}
