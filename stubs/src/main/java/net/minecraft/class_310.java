// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the one client of the in-process game.
// It holds the client player (its own player object and inventory, see standInConnect), the client world,
// current screen, options, text renderer, interaction manager and crosshair target. Runs drive it like a
// window would: standInRender draws a frame, standInTick ticks the screen, standInClick/standInKey/... send
// input to the current screen.
package net.minecraft;

public final class class_310 {
    private static class_310 instance;
    public class_1657 field_1724;
    public class_1937 field_1687;
    public class_437 field_1755;
    public class_636 field_1761;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public class_239 field_1765;
    // The server player this client plays as; its open handler receives this client's clicks.
    public class_3222 standInServerPlayer;
    public int standInWidth = 640;
    public int standInHeight = 360;
    public class_332 standInLastFrame = new class_332();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_3300 resourceManager = new class_3300();
    private final class_1071 skinProvider = new class_1071();
    private final java.util.ArrayDeque<Runnable> tasks = new java.util.ArrayDeque<>();

    private class_310() {
    }

    public static class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    // Like Minecraft's client thread: a task handed over (e.g. by a packet handler) runs after the work already
    // under way, at the next standInRunTasks (opening a screen, a tick, a frame, input).
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    public void standInRunTasks() {
        Runnable task;
        while ((task = this.tasks.poll()) != null) {
            task.run();
        }
    }

    public class_898 method_1561() {
        return this.entityRenderDispatcher;
    }

    public class_3300 method_1478() {
        return this.resourceManager;
    }

    public class_1071 method_1582() {
        return this.skinProvider;
    }

    // setScreen: the old screen is removed, the new one gets init with the window size.
    public void method_1507(class_437 screen) {
        class_437 old = this.field_1755;
        this.field_1755 = screen;
        if (old != null && old != screen) {
            old.method_25432();
        }
        if (screen != null) {
            screen.method_25423(this, this.standInWidth, this.standInHeight);
        }
    }

    // Joins the client to the game as the given server player: a client player of its own (same profile)
    // in the client world, and an interaction manager that reaches that server player's handler.
    public void standInConnect(class_3222 serverPlayer, class_1937 clientWorld) {
        this.standInServerPlayer = serverPlayer;
        this.field_1687 = clientWorld;
        this.field_1724 = new class_1657(clientWorld, serverPlayer.method_7334());
        this.field_1761 = new class_636(this);
    }

    public void standInDisconnect() {
        this.method_1507(null);
        this.tasks.clear();
        this.standInServerPlayer = null;
        this.field_1724 = null;
        this.field_1687 = null;
        this.field_1761 = null;
        this.field_1765 = null;
    }

    // Closing the handled screen (Escape, inventory key, or the server closing it): the server player's
    // handler closes and its own handler is current again, then the client's screen and handler follow.
    public void standInCloseHandledScreen() {
        class_3222 serverPlayer = this.standInServerPlayer;
        if (serverPlayer != null && serverPlayer.field_7512 != serverPlayer.field_7498) {
            serverPlayer.method_14247();
        }
        this.method_1507(null);
        if (this.field_1724 != null) {
            this.field_1724.field_7512 = this.field_1724.field_7498;
        }
    }

    public void standInTick() {
        this.standInRunTasks();
        if (this.field_1755 != null) {
            this.field_1755.method_25393();
        }
    }

    // One frame: the screen renders, then Fabric's after-render callbacks; the frame is kept to be read.
    public class_332 standInRender(int mouseX, int mouseY) {
        this.standInRunTasks();
        class_332 context = new class_332();
        class_437 screen = this.field_1755;
        if (screen != null) {
            screen.method_25394(context, mouseX, mouseY, 0.0F);
            for (class_4068 callback : java.util.List.copyOf(screen.standInAfterRender)) {
                callback.method_25394(context, mouseX, mouseY, 0.0F);
            }
        }
        this.standInLastFrame = context;
        return context;
    }

    // Input as the window delivers it; tasks handed over meanwhile run before and after it.
    private boolean input(java.util.function.BooleanSupplier event) {
        this.standInRunTasks();
        boolean handled = event.getAsBoolean();
        this.standInRunTasks();
        return handled;
    }

    public boolean standInMouseDown(double mouseX, double mouseY, int button) {
        return this.input(() -> this.field_1755 != null && this.field_1755.method_25402(mouseX, mouseY, button));
    }

    public boolean standInDrag(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return this.input(() -> this.field_1755 != null && this.field_1755.method_25403(mouseX, mouseY, button, deltaX, deltaY));
    }

    public boolean standInRelease(double mouseX, double mouseY, int button) {
        return this.input(() -> this.field_1755 != null && this.field_1755.method_25406(mouseX, mouseY, button));
    }

    // A click: button down, then up at the same place.
    public boolean standInClick(double mouseX, double mouseY, int button) {
        boolean handled = this.standInMouseDown(mouseX, mouseY, button);
        this.standInRelease(mouseX, mouseY, button);
        return handled;
    }

    public boolean standInScroll(double mouseX, double mouseY, double amount) {
        return this.input(() -> this.field_1755 != null && this.field_1755.method_25401(mouseX, mouseY, 0.0D, amount));
    }

    // A mouse button held or released in the world (no screen), e.g. the pick-block button.
    public void standInMouseButton(int button, boolean down) {
        class_304.standInSet(class_3675.class_307.field_1671, button, down);
    }

    // A key goes down: held for modifier checks; the screen gets it, or without a screen the key bindings.
    public boolean standInKey(int keyCode) {
        class_3675.standInSetHeld(keyCode, true);
        return this.input(() -> {
            if (this.field_1755 != null) {
                return this.field_1755.method_25404(keyCode, 0, 0);
            }
            class_304.standInSet(class_3675.class_307.field_1668, keyCode, true);
            return false;
        });
    }

    public void standInKeyUp(int keyCode) {
        class_3675.standInSetHeld(keyCode, false);
        class_304.standInSet(class_3675.class_307.field_1668, keyCode, false);
    }

    public void standInType(String text) {
        for (char chr : text.toCharArray()) {
            this.input(() -> this.field_1755 != null && this.field_1755.method_25400(chr, 0));
        }
    }
}
