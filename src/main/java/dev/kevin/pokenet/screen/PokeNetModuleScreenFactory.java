/*
 * Opens the module screen through Fabric's extended factory. getScreenOpeningData gives the client
 * the module position and role ordinal, and createMenu builds a PokeNetModuleScreenHandler for
 * that same position and role.
 */
package dev.kevin.pokenet.screen;

import dev.kevin.pokenet.module.ModuleRole;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public final class PokeNetModuleScreenFactory implements ExtendedScreenHandlerFactory<ModuleScreenOpeningData> {
    private final class_2338 modulePos;
    private final ModuleRole role;

    public PokeNetModuleScreenFactory(class_2338 modulePos, ModuleRole role) {
        this.modulePos = modulePos;
        this.role = role;
    }

    @Override
    public ModuleScreenOpeningData getScreenOpeningData(class_3222 player) {
        return new ModuleScreenOpeningData(this.modulePos, this.role.ordinal());
    }

    @Override
    public class_2561 method_5476() {
        // Every role gets the same title, from the translation key screen.pokenet.module.
        return class_2561.method_43471("screen.pokenet.module");
    }

    @Nullable
    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new PokeNetModuleScreenHandler(syncId, playerInventory, this.modulePos, this.role);
    }
}
