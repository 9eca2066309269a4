// Stand-in for Fabric Loader's FabricLoader: mods loaded (pokenet, and those whose stand-ins are on the classpath) and the config dir run/config.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    // A mod counts as loaded when a class of its stand-in (or the mod's own metadata) is present.
    private static final Map<String, String> MARKERS = Map.of(
            "cobblemon", "com.cobblemon.mod.common.pokemon.Pokemon",
            "accessories", "io.wispforest.accessories.api.AccessoriesAPI",
            "jei", "mezz.jei.api.IModPlugin",
            "jade", "snownee.jade.api.IWailaPlugin");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        ClassLoader loader = FabricLoader.class.getClassLoader();
        if ("pokenet".equals(id)) {
            return loader.getResource("fabric.mod.json") != null;
        }
        String marker = MARKERS.get(id);
        if (marker == null) {
            return false;
        }
        try {
            Class.forName(marker, false, loader);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public Path getConfigDir() {
        Path dir = Path.of("run", "config").toAbsolutePath();
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
