/*
 * Client entry point that registers screen factories and a block entity renderer, and installs
 * receivers that apply snapshot payloads to the matching open screen handler. Each client tick it
 * finds the Cobblemon PC screen by class name and injects a Back button while a session is active.
 * When that screen closes without a return to the terminal, it tells the server to clear the
 * session. The same tick also handles creative pick-block on interface blocks and the wireless
 * terminal key. Two instance flags remember the previous tick's state, so transitions and new key
 * presses are detected rather than held states.
 */
package dev.kevin.pokenet.client;

import dev.kevin.pokenet.block.entity.ModBlockEntities;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.client.render.PokeNetModuleBlockEntityRenderer;
import dev.kevin.pokenet.client.screen.PokeInterfaceScreen;
import dev.kevin.pokenet.client.screen.PokeNetBusScreen;
import dev.kevin.pokenet.client.screen.PokeNetCraftingTerminalScreen;
import dev.kevin.pokenet.client.screen.PokeNetModuleScreen;
import dev.kevin.pokenet.client.screen.PokeNetTerminalScreen;
import dev.kevin.pokenet.network.BusSnapshotPayload;
import dev.kevin.pokenet.network.ClearCobblemonPcSessionPayload;
import dev.kevin.pokenet.network.CobblemonPcSessionStatePayload;
import dev.kevin.pokenet.network.InterfaceSnapshotPayload;
import dev.kevin.pokenet.network.ModuleSnapshotPayload;
import dev.kevin.pokenet.network.OpenWirelessTerminalPayload;
import dev.kevin.pokenet.network.ReturnToTerminalPayload;
import dev.kevin.pokenet.network.TerminalSnapshotPayload;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.screen.ModScreenHandlers;
import dev.kevin.pokenet.screen.PokeInterfaceScreenHandler;
import dev.kevin.pokenet.screen.PokeNetBusScreenHandler;
import dev.kevin.pokenet.screen.PokeNetModuleScreenHandler;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.util.PokeNetInterfaceData;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_3929;
import net.minecraft.class_3965;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5616;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

public final class PokeNetClient implements ClientModInitializer {
    /**
     * Compared against the exact runtime class name, so subclasses of that screen do not match.
     */
    private static final String COBBLEMON_PC_SCREEN = "com.cobblemon.mod.common.client.gui.pc.PCGUI";
    private static final int COBBLEMON_PC_BASE_WIDTH = 349;
    /**
     * Panel height used to place the Back button just below the vertically centred PC panel.
     */
    private static final int COBBLEMON_PC_BASE_HEIGHT = 205;
    private static final int BACK_BUTTON_WIDTH = 58;
    private static final int BACK_BUTTON_HEIGHT = 16;
    /**
     * The button texture stacks two 16-pixel states: normal at v=0 and hovered at v=16.
     */
    private static final int BACK_BUTTON_TEXTURE_HEIGHT = 32;
    private static final int BACK_BUTTON_GAP = 6;
    private static final class_2960 COBBLEMON_BACK_BUTTON_TEXTURE = class_2960.method_60655("cobblemon", "textures/gui/pc/pc_release_button.png");
    private static final class_2561 BACK_BUTTON_LABEL = class_2561.method_43470("Back");
    /**
     * Registered while the class initializes; the default key is V.
     */
    private static final class_304 OPEN_WIRELESS_TERMINAL = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.pokenet.open_wireless_terminal",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_V,
            "category.pokenet.general"
    ));

    /**
     * PC-open state from the previous tick, compared each tick to detect the moment the PC screen
     * closes.
     */
    private boolean wasCobblemonPcOpen;
    /**
     * Whether pick-block was held last tick, so a held key copies the interface only once per
     * press.
     */
    private boolean wasPickBlockPressed;

    @Override
    public void onInitializeClient() {
        class_3929.method_17542(ModScreenHandlers.POKENET_TERMINAL, PokeNetTerminalScreen::new);
        class_3929.method_17542(ModScreenHandlers.POKENET_CRAFTING_TERMINAL, PokeNetCraftingTerminalScreen::new);
        class_3929.method_17542(ModScreenHandlers.POKENET_MODULE, PokeNetModuleScreen::new);
        class_3929.method_17542(ModScreenHandlers.POKEINTERFACE, PokeInterfaceScreen::new);
        class_3929.method_17542(ModScreenHandlers.POKENET_IMPORT_BUS, PokeNetBusScreen::new);
        class_3929.method_17542(ModScreenHandlers.POKENET_EXPORT_BUS, PokeNetBusScreen::new);
        class_5616.method_32144(ModBlockEntities.POKENET_MODULE, PokeNetModuleBlockEntityRenderer::new);

        // Each receiver hops onto the client thread and drops the payload unless a player exists
        // and the matching handler type is the open one.
        ClientPlayNetworking.registerGlobalReceiver(TerminalSnapshotPayload.ID, (payload, context) -> context.client().execute(() -> {
            if (context.client().field_1724 != null && context.client().field_1724.field_7512 instanceof PokeNetTerminalScreenHandler handler) {
                handler.applySnapshot(payload);
            }
        }));
        ClientPlayNetworking.registerGlobalReceiver(ModuleSnapshotPayload.ID, (payload, context) -> context.client().execute(() -> {
            if (context.client().field_1724 != null && context.client().field_1724.field_7512 instanceof PokeNetModuleScreenHandler handler) {
                handler.applySnapshot(payload);
            }
        }));
        ClientPlayNetworking.registerGlobalReceiver(InterfaceSnapshotPayload.ID, (payload, context) -> context.client().execute(() -> {
            if (context.client().field_1724 != null && context.client().field_1724.field_7512 instanceof PokeInterfaceScreenHandler handler) {
                handler.applySnapshot(payload);
                // The interface screen is also marked dirty so it refreshes from the new snapshot.
                if (context.client().field_1755 instanceof PokeInterfaceScreen screen) {
                    screen.markDirty();
                }
            }
        }));
        ClientPlayNetworking.registerGlobalReceiver(BusSnapshotPayload.ID, (payload, context) -> context.client().execute(() -> {
            if (context.client().field_1724 != null && context.client().field_1724.field_7512 instanceof PokeNetBusScreenHandler handler) {
                handler.applySnapshot(payload);
            }
        }));
        ClientPlayNetworking.registerGlobalReceiver(CobblemonPcSessionStatePayload.ID, (payload, context) -> context.client().execute(() -> CobblemonPcSessionClient.setActive(payload.active())));
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> {
            boolean isCobblemonPcOpen = isCobblemonPcScreen(client.field_1755);
            // Runs every tick; ensureCobblemonBackButton returns early when the button is already
            // present.
            if (isCobblemonPcOpen && CobblemonPcSessionClient.isActive()) {
                ensureCobblemonBackButton(client.field_1755);
            }

            // Fires on the open-to-closed transition only. After Back, shouldClearOnClose is
            // false, so no clear is sent.
            if (this.wasCobblemonPcOpen && !isCobblemonPcOpen && CobblemonPcSessionClient.shouldClearOnClose()) {
                ClientPlayNetworking.send(new ClearCobblemonPcSessionPayload());
                CobblemonPcSessionClient.handleClose();
            }

            this.handleCreativeInterfacePick(client);
            this.handleWirelessTerminalKeybind(client);
            // Updated last, so the next tick compares against this tick's state.
            this.wasCobblemonPcOpen = isCobblemonPcOpen;
        });
    }

    /**
     * 处理无线终端按键
     */
    private void handleWirelessTerminalKeybind(class_310 client) {
        // Drains every queued press of the key this tick.
        while (OPEN_WIRELESS_TERMINAL.method_1436()) {
            // Sends the open request only while in a world with no screen shown.
            if (client.field_1724 != null && client.field_1687 != null && client.field_1755 == null) {
                ClientPlayNetworking.send(new OpenWirelessTerminalPayload());
            }
        }
    }

    private void handleCreativeInterfacePick(class_310 client) {
        boolean pickPressed = client.field_1690.field_1871.method_1434();
        // Rising-edge check: with the key held for three ticks, only the first passes; releasing
        // resets the flag.
        if (!pickPressed || this.wasPickBlockPressed) {
            this.wasPickBlockPressed = pickPressed;
            return;
        }
        // Set before the later checks so a press that fails them is not retried while still held.
        this.wasPickBlockPressed = true;
        if (client.field_1755 != null || client.field_1724 == null || client.field_1687 == null || client.field_1761 == null) {
            return;
        }
        // Only players with the creative-mode ability may copy an interface.
        if (!client.field_1724.method_31549().field_7477) {
            return;
        }
        // The crosshair must rest on a block, not air or an entity.
        if (!(client.field_1765 instanceof class_3965 blockHitResult)
                || client.field_1765.method_17783() != class_239.class_240.field_1332) {
            return;
        }
        if (!(client.field_1687.method_8321(blockHitResult.method_17777()) instanceof PokeInterfaceBlockEntity interfaceBlockEntity)) {
            return;
        }
        // Requires both the interface block entity and the interface block state at that position.
        if (!client.field_1687.method_8320(blockHitResult.method_17777()).method_27852(ModBlocks.POKEINTERFACE)) {
            return;
        }

        class_1799 stack = new class_1799(ModBlocks.POKEINTERFACE);
        // Stores the interface's data on the stack so the copied item carries its configuration.
        PokeNetInterfaceData.write(stack, interfaceBlockEntity.toItemData(client.field_1687.method_30349()));
        // Player inventory hotbar slots sit at indices 36 to 44 in the creative slot numbering, so
        // selected slot 2 puts the stack at 38.
        client.field_1761.method_2909(stack, 36 + client.field_1724.method_31548().field_7545);
    }

    private void ensureCobblemonBackButton(class_437 screen) {
        if (screen == null) {
            return;
        }
        List<class_339> buttons = Screens.getButtons(screen);
        // Detects a button by its label text so repeated ticks add no duplicates; a screen that
        // rebuilds its widgets gets a new one next tick.
        if (buttons.stream().anyMatch(button -> button.method_25369().getString().equals(BACK_BUTTON_LABEL.getString()))) {
            return;
        }

        // Centred horizontally. On a 480-high screen the y is (480-205)/2 + 205 + 6 = 348, just
        // below the panel.
        int buttonX = (screen.field_22789 - BACK_BUTTON_WIDTH) / 2;
        int buttonY = (screen.field_22790 - COBBLEMON_PC_BASE_HEIGHT) / 2 + COBBLEMON_PC_BASE_HEIGHT + BACK_BUTTON_GAP;
        class_4185 backButton = class_4185.method_46430(BACK_BUTTON_LABEL, button -> {
            // Marks the session as returning before the request is sent, so the coming PC close
            // does not clear the session.
            CobblemonPcSessionClient.beginReturnToTerminal();
            ClientPlayNetworking.send(new ReturnToTerminalPayload());
        }).method_46434(buttonX, buttonY, BACK_BUTTON_WIDTH, BACK_BUTTON_HEIGHT).method_46436(class_7919.method_47407(class_2561.method_43471("tooltip.pokenet.back_to_terminal"))).method_46431();
        // Alpha 0 hides the stock widget drawing; the visible button comes from the after-render
        // hook below.
        backButton.method_25350(0.0f);
        buttons.add(backButton);
        // The hook is bound to this screen instance, so it ends with the screen.
        ScreenEvents.afterRender(screen).register((ScreenEvents.AfterRender) (currentScreen, context, mouseX, mouseY, delta) ->
                renderCobblemonBackButton(context, backButton, mouseX, mouseY));
    }

    private static void renderCobblemonBackButton(class_332 context, class_4185 backButton, int mouseX, int mouseY) {
        int x = backButton.method_46426();
        int y = backButton.method_46427();
        boolean hovered = backButton.method_25405(mouseX, mouseY);
        // Hovering samples the lower half of the texture.
        int textureV = hovered ? BACK_BUTTON_HEIGHT : 0;
        context.method_25290(
                COBBLEMON_BACK_BUTTON_TEXTURE,
                x,
                y,
                0.0F,
                textureV,
                BACK_BUTTON_WIDTH,
                BACK_BUTTON_HEIGHT,
                BACK_BUTTON_WIDTH,
                BACK_BUTTON_TEXTURE_HEIGHT
        );
        // Centres the label; a 22-pixel-wide label starts (58-22)/2 = 18 pixels in.
        int textX = x + (BACK_BUTTON_WIDTH - class_310.method_1551().field_1772.method_27525(BACK_BUTTON_LABEL)) / 2;
        // Vertical offset within the 16-pixel-high button.
        int textY = y + 4;
        int color = 0xFFF8FAFC;
        context.method_51439(class_310.method_1551().field_1772, BACK_BUTTON_LABEL, textX, textY, color, true);
    }

    private static boolean isCobblemonPcScreen(class_437 screen) {
        return screen != null && screen.getClass().getName().equals(COBBLEMON_PC_SCREEN);
    }

}
