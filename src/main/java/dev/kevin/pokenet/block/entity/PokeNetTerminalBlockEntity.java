/*
 * Block entity for a terminal block that opens the terminal screen in block-terminal access mode
 * with a fixed number of visible rows. The server-side menu and the opening data sent to the
 * client both work out the crafting flag the same way. They look up a linked interface position
 * from this block's world and position, then ask whether crafting is unlocked at it, and fall back
 * to false when no interface resolves. Both then pass the same position, dimension id, mode, rows
 * and trailing values, so the client and server handlers are built alike.
 */
package dev.kevin.pokenet.block.entity;

import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.screen.TerminalAccessMode;
import dev.kevin.pokenet.screen.TerminalScreenOpeningData;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public final class PokeNetTerminalBlockEntity extends AbstractOwnableBlockEntity implements ExtendedScreenHandlerFactory<TerminalScreenOpeningData> {
    /**
     * Row count shared by createMenu and getScreenOpeningData so both sides size the grid the
     * same.
     */
    public static final int DEFAULT_VISIBLE_ROWS = 6;

    public PokeNetTerminalBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.POKENET_TERMINAL, pos, state);
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("screen.pokenet.terminal");
    }

    @Nullable
    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        // With no resolvable interface the Optional is empty and crafting stays disabled.
        boolean craftingEnabled = PokeNetNetworkHelper.resolveInterfacePos(this.field_11863, this.field_11867)
                .map(interfacePos -> PokeNetNetworkHelper.isCraftingUnlocked(this.field_11863, interfacePos))
                .orElse(false);
        return new PokeNetTerminalScreenHandler(syncId, playerInventory, this.field_11867, this.field_11863.method_27983().method_29177().toString(), TerminalAccessMode.BLOCK_TERMINAL, DEFAULT_VISIBLE_ROWS, craftingEnabled, "", 0, 0);
    }

    @Override
    public TerminalScreenOpeningData getScreenOpeningData(class_3222 player) {
        boolean craftingEnabled = PokeNetNetworkHelper.resolveInterfacePos(this.field_11863, this.field_11867)
                .map(interfacePos -> PokeNetNetworkHelper.isCraftingUnlocked(this.field_11863, interfacePos))
                .orElse(false);
        // The access mode travels as its ordinal, so reordering the TerminalAccessMode constants
        // changes what the client decodes.
        return new TerminalScreenOpeningData(this.field_11867, this.field_11863.method_27983().method_29177().toString(), TerminalAccessMode.BLOCK_TERMINAL.ordinal(), DEFAULT_VISIBLE_ROWS, "", 0, 0, craftingEnabled);
    }
}
