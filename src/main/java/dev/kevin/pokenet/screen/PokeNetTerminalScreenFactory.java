/*
 * Builds the terminal screen for one player from a fixed access point: a world key, a position, an
 * access mode, a row count, and the saved search, scroll and sort state. Both getScreenOpeningData
 * and createMenu resolve the access world first. Each then asks PokeNetNetworkHelper whether
 * crafting is unlocked at the interface found for the position, computing the flag the same way
 * for the client data and the server-side handler. decodeWorldKey turns a world id string back
 * into a world key.
 */
package dev.kevin.pokenet.screen;

import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_151;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Every field is final and set once in the constructor, so one factory instance always reports the
 * same position, mode and saved view state.
 */
public final class PokeNetTerminalScreenFactory implements ExtendedScreenHandlerFactory<TerminalScreenOpeningData> {
    private final class_2338 accessPos;
    private final class_5321<class_1937> accessWorldKey;
    private final TerminalAccessMode accessMode;
    private final int visibleRows;
    private final String searchText;
    private final int scrollRow;
    private final int sortModeOrdinal;

    /**
     * Opens with an empty search, scroll row 0 and sort ordinal 0.
     */
    public PokeNetTerminalScreenFactory(
            class_5321<class_1937> accessWorldKey,
            class_2338 accessPos,
            TerminalAccessMode accessMode,
            int visibleRows
    ) {
        this(accessWorldKey, accessPos, accessMode, visibleRows, "", 0, 0);
    }

    public PokeNetTerminalScreenFactory(
            class_5321<class_1937> accessWorldKey,
            class_2338 accessPos,
            TerminalAccessMode accessMode,
            int visibleRows,
            String searchText,
            int scrollRow,
            int sortModeOrdinal
    ) {
        this.accessWorldKey = accessWorldKey;
        this.accessPos = accessPos;
        this.accessMode = accessMode;
        this.visibleRows = visibleRows;
        this.searchText = searchText;
        this.scrollRow = scrollRow;
        this.sortModeOrdinal = sortModeOrdinal;
    }

    /**
     * The mode travels as its ordinal and the world key as its id string; a world or interface
     * that cannot be found gives craftingEnabled false instead of an error.
     */
    @Override
    public TerminalScreenOpeningData getScreenOpeningData(class_3222 player) {
        class_1937 accessWorld = resolveAccessWorld(player);
        // The null check short-circuits, so the helper is never called with a null world; an empty
        // result from resolveInterfacePos also maps to false.
        boolean craftingEnabled = accessWorld != null && PokeNetNetworkHelper.resolveInterfacePos(accessWorld, accessPos)
                .map(pos -> PokeNetNetworkHelper.isCraftingUnlocked(accessWorld, pos))
                .orElse(false);
        return new TerminalScreenOpeningData(accessPos, accessWorldKey.method_29177().toString(), accessMode.ordinal(), visibleRows, searchText, scrollRow, sortModeOrdinal, craftingEnabled);
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("screen.pokenet.terminal");
    }

    /**
     * Repeats the crafting check because the handler is built here independently of the opening
     * data; unlike the opening data, the handler receives the mode as the enum rather than its
     * ordinal.
     */
    @Nullable
    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        class_1937 accessWorld = resolveAccessWorld(player);
        boolean craftingEnabled = accessWorld != null && PokeNetNetworkHelper.resolveInterfacePos(accessWorld, accessPos)
                .map(pos -> PokeNetNetworkHelper.isCraftingUnlocked(accessWorld, pos))
                .orElse(false);
        return new PokeNetTerminalScreenHandler(syncId, playerInventory, accessPos, accessWorldKey.method_29177().toString(), accessMode, visibleRows, craftingEnabled, searchText, scrollRow, sortModeOrdinal);
    }

    @Nullable
    private class_1937 resolveAccessWorld(class_1657 player) {
        if (player.method_37908().method_27983().equals(this.accessWorldKey)) {
            return player.method_37908();
        }
        if (player instanceof class_3222 serverPlayer && serverPlayer.method_5682() != null) {
            return serverPlayer.method_5682().method_3847(this.accessWorldKey);
        }
        return null;
    }

    /**
     * An id that fails to parse falls back to field_25179 instead of throwing. Only class_151,
     * the invalid identifier exception, is caught.
     */
    public static class_5321<class_1937> decodeWorldKey(String worldId) {
        try {
            // Only the parse and key construction sit inside the try, so only an id that fails to
            // parse takes the fallback path.
            return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(worldId));
        } catch (class_151 ignored) {
            return class_1937.field_25179;
        }
    }
}
