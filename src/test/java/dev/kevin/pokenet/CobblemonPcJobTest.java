/*
 * Checks the path from the storage terminal into the Cobblemon PC and back. network places an
 * interface with a terminal and modules, stocks 120 single-item entries so the grid can scroll,
 * and puts one Pokemon in the player's PC. The first test sets up a terminal view (search, sort,
 * size, scroll), opens the PC through the rail and expects Back to restore that exact view on both
 * the client and server handlers. The second test covers the refusal when no PC worker exists, a
 * PC opened by other means, and closing with Escape, which must end the session on both sides.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.client.CobblemonPcSessionClient;
import dev.kevin.pokenet.client.TerminalClientConfig;
import dev.kevin.pokenet.client.screen.PokeNetTerminalScreen;
import dev.kevin.pokenet.integration.cobblemon.CobblemonPcSessionManager;
import dev.kevin.pokenet.network.ModuleInteractionPayload;
import dev.kevin.pokenet.network.ReturnToTerminalPayload;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.terminal.TerminalSizePreset;
import dev.kevin.pokenet.terminal.TerminalSortMode;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.StandInHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 10 (issue 19): the Cobblemon PC opened from the terminal, Back to the terminal, and the session cleared on close. */
class CobblemonPcJobTest {
    /**
     * Each position is one block from IFACE, so the terminal and both modules all touch the
     * interface.
     */
    private static final class_2338 IFACE = new class_2338(2, 64, 0), TERMINAL = new class_2338(1, 64, 0);
    private static final class_2338 CAPACITY = new class_2338(2, 64, 1), PC_MODULE = new class_2338(3, 64, 0);
    // The Back button sits centred under the 349 x 205 PC panel in the 640 x 360 window.
    private static final double BACK_X = 320, BACK_Y = (360 - 205) / 2 + 205 + 6 + 8;
    /**
     * Registers 120 items, g100 to g219, each stored once below as its own entry.
     */
    private static final List<class_1792> GEMS = java.util.stream.IntStream.range(0, 120).mapToObj(i -> class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("gem", "g" + (100 + i)), new class_1792(new class_1792.class_1793()))).toList();
    private StandInHost host;
    private class_310 client;
    private class_3222 ash;

    private static Pokemon mon(String name, int hp) {
        return PokemonSpecies.standInRegister(new Species(name, List.of(new ElementalType("normal")), Set.of(), hp, 50, 50)).create(20);
    }

    @BeforeEach
    void network() {
        host = StandInHost.start();
        client = host.client;
        ash = host.join("Ash");
        // The client config outlives a test, so the size preset and sort mode are reset before
        // each one.
        TerminalClientConfig.get().setSizePreset(TerminalSizePreset.MEDIUM);
        TerminalClientConfig.get().setSortMode(TerminalSortMode.NAME);
        host.place(ash, new class_1799(ModBlocks.POKEINTERFACE), IFACE, class_2350.field_11036);
        host.place(ash, new class_1799(ModBlocks.POKENET_TERMINAL), TERMINAL, class_2350.field_11036);
        host.place(ash, new class_1799(ModBlocks.CAPACITY_MODULE), CAPACITY, class_2350.field_11036);
        host.place(ash, new class_1799(ModBlocks.POKENET_MODULE), PC_MODULE, class_2350.field_11036);
        ash.method_6122(net.minecraft.class_1268.field_5808, class_1799.field_8037);
        assign(CAPACITY, mon("Chansey", 200));
        // This PC Pokemon's name is what the PC screen must show later.
        PlayerExtensionsKt.pc(ash).add(mon("Eevee", 30));
        PokeInterfaceBlockEntity storage = (PokeInterfaceBlockEntity) host.world.method_8321(IFACE);
        for (class_1792 gem : GEMS) {
            storage.insert(new class_1799(gem, 1), 1);
        }
    }

    private void assign(class_2338 module, Pokemon worker) {
        PlayerExtensionsKt.party(ash).add(worker);
        host.useBlock(ash, module, class_2350.field_11036);
        // Uses the sync id of the module screen that useBlock has just opened.
        ClientPlayNetworking.send(new ModuleInteractionPayload(ash.field_7512.field_7763, 0, 0, 1, 0));
        client.standInCloseHandledScreen();
    }

    private PokeNetTerminalScreenHandler openTerminal() {
        host.useBlock(ash, TERMINAL, class_2350.field_11043);
        client.standInRender(0, 0);
        return (PokeNetTerminalScreenHandler) client.field_1724.field_7512;
    }

    /** A point on the terminal panel, from its top-left corner (the MEDIUM or SMALL layout, centred). */
    private double[] at(int x, int y) {
        PokeNetTerminalScreenHandler h = (PokeNetTerminalScreenHandler) client.field_1724.field_7512;
        // The panel is 228 wide with 4 visible rows and 236 otherwise, centred vertically on a
        // height of hotbarY + 32.
        int width = h.getVisibleRows() == 4 ? 228 : 236;
        return new double[] {(client.standInWidth - width) / 2 + x, (client.standInHeight - h.getHotbarY() - 32) / 2 + y};
    }

    private void click(double[] point) {
        client.standInClick(point[0], point[1], 0);
        client.standInRender((int) point[0], (int) point[1]);
    }

    private static List<Object> view(Object handler) {
        PokeNetTerminalScreenHandler h = (PokeNetTerminalScreenHandler) handler;
        return List.of(h.getSearchText(), h.getScrollRow(), h.getSortMode(), h.getVisibleRows());
    }

    private double[] rail(int button) {
        // rail(0) is at y 68 and each button is 24 lower. With a PC worker, rail(2) opens the PC
        // and the size button moves to rail(3), whereas the crafting test finds size at 116.
        return at(22, 58 + button * 24 + 10);
    }

    @Test
    void pcButtonOpensTheCobblemonPcAndBackRestoresTheTerminalView() {
        assign(PC_MODULE, mon("Porygon", 40));
        openTerminal();
        click(at(110, 14));
        client.standInType("@gem");
        // Escape only leaves the search field; the screen stays open, since the view is read from
        // it afterwards.
        client.standInKey(GLFW.GLFW_KEY_ESCAPE);
        click(rail(0));
        click(rail(3));
        double[] grid = at(42 + 8, 28 + 8);
        // Two scroll steps down give scroll row 2.
        client.standInScroll(grid[0], grid[1], -1);
        client.standInScroll(grid[0], grid[1], -1);
        List<Object> view = view(client.field_1724.field_7512);
        // Sort goes from NAME to COUNT (values()[1]), and one size press shows 8 rows.
        assertEquals(List.of("@gem", 2, TerminalSortMode.values()[1], 8), view);
        assertTrue(client.standInLastFrame.standInTexts.contains("P"));

        click(rail(2));
        // The tick delivers the server's reply that opens the PC screen.
        host.tick();
        assertInstanceOf(PCGUI.class, client.field_1755);
        assertTrue(CobblemonPcSessionClient.isActive());
        assertSame(PlayerExtensionsKt.pc(ash), PCLinkManager.INSTANCE.getLink(ash.method_5667()).pc());
        List<String> texts = client.standInRender(0, 0).standInTexts;
        assertTrue(texts.contains("Back") && texts.contains("Eevee"), texts.toString());

        // Back must return the same search, scroll, sort and rows on the client and server
        // handlers, and clear the session on both sides.
        client.standInClick(BACK_X, BACK_Y, 0);
        host.tick();
        assertInstanceOf(PokeNetTerminalScreen.class, client.field_1755);
        client.standInRender(0, 0);
        assertEquals(view, view(client.field_1724.field_7512));
        assertEquals(view, view(ash.field_7512));
        assertFalse(CobblemonPcSessionClient.isActive());
        assertNull(CobblemonPcSessionManager.consume(ash.method_5667()));
    }

    @Test
    void withoutAPcWorkerThePcStaysShutAndAnyOtherCloseEndsTheSession() {
        PokeNetTerminalScreenHandler terminal = openTerminal();
        assertFalse(client.standInLastFrame.standInTexts.contains("P"));
        // No PC button is drawn, so the click is sent straight to the handler.
        client.field_1761.method_2900(terminal.field_7763, PokeNetTerminalScreenHandler.BUTTON_OPEN_POKEMON);
        host.tick();
        assertEquals("The network needs a PC module with a Porygon worker.", ash.standInMessages.getLast().getString());
        assertInstanceOf(PokeNetTerminalScreen.class, client.field_1755);
        var link = PCLinkManager.INSTANCE.getLink(ash.method_5667());
        // Either there is no link at all or the link belongs to another player.
        assertTrue(link == null || link.player() != ash);
        client.standInCloseHandledScreen();

        // A PC opened outside the terminal shows no Back button.
        new OpenPCPacket(PlayerExtensionsKt.pc(ash)).sendToPlayer(ash);
        host.tick();
        assertInstanceOf(PCGUI.class, client.field_1755);
        assertFalse(client.standInRender(0, 0).standInTexts.contains("Back"));
        client.standInKey(GLFW.GLFW_KEY_ESCAPE);
        host.tick();

        // Porygon2 is accepted as the PC worker here.
        assign(PC_MODULE, mon("Porygon2", 40));
        openTerminal();
        click(rail(2));
        host.tick();
        assertTrue(CobblemonPcSessionClient.isActive());
        // Escape closes the PC outright and ends the session.
        client.standInKey(GLFW.GLFW_KEY_ESCAPE);
        host.tick();
        assertNull(client.field_1755);
        assertFalse(CobblemonPcSessionClient.isActive());
        // A late Back request after the session has ended opens nothing.
        ClientPlayNetworking.send(new ReturnToTerminalPayload());
        host.tick();
        assertNull(client.field_1755);
    }
}
