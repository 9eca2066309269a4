/*
 * Chooses the platform texture drawn under a Pokémon from its primary type. It builds a per-type
 * resource path and falls back to the plain base texture when the Pokémon or type is null or no
 * such resource is loaded.
 */
package dev.kevin.pokenet.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

public final class CobblemonPlatformTextures {
    public static final class_2960 PLATFORM_BASE = class_2960.method_60655("cobblemon", "textures/gui/pokedex/platform_base.png");
    private static final String PATH_PREFIX = "textures/gui/pokedex/platform_base_";

    private CobblemonPlatformTextures() {
    }

    public static class_2960 forPokemon(@Nullable Pokemon pokemon) {
        if (pokemon == null) {
            return PLATFORM_BASE;
        }
        return forType(pokemon.getPrimaryType());
    }

    public static class_2960 forType(@Nullable ElementalType type) {
        if (type == null) {
            return PLATFORM_BASE;
        }
        // Locale.ROOT keeps the path independent of the user's locale; a type named "Fire" yields
        // textures/gui/pokedex/platform_base_fire.png.
        class_2960 candidate = class_2960.method_60655("cobblemon", PATH_PREFIX + type.getName().toLowerCase(Locale.ROOT) + ".png");
        // Asks the running client's resource manager, so this only works client-side; a type
        // without its own image gets the base platform.
        if (class_310.method_1551().method_1478().method_14486(candidate).isPresent()) {
            return candidate;
        }
        return PLATFORM_BASE;
    }
}
