// Stand-in for Cobblemon's PokemonSpecies: the species registry a run or test fills, keyed by showdown id. A Kotlin
// object as Java sees it: its INSTANCE, a static getByName and the species property as an instance getter.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private static final Map<String, Species> SPECIES = new LinkedHashMap<>();

    private PokemonSpecies() {
    }

    public static synchronized Species standInRegister(Species species) {
        SPECIES.put(species.showdownId(), species);
        return species;
    }

    public Collection<Species> getSpecies() {
        synchronized (PokemonSpecies.class) {
            return new ArrayList<>(SPECIES.values());
        }
    }

    // Exact id in lower case, so "porygon-z" is not found while "porygonz" is.
    public static synchronized Species getByName(String name) {
        return name == null ? null : SPECIES.get(name.toLowerCase(Locale.ROOT));
    }
}
