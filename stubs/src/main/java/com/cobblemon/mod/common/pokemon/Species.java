// Stand-in for Cobblemon's Species: name, types (primary first), labels (e.g. "legendary") and the
// stats a Pokemon of it gets (taken as they are, whatever the level).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class Species {
    private final String name;
    final List<ElementalType> types;
    private final Set<String> labels;
    final int hp;
    final int specialAttack;
    final int speed;

    public Species(String name, List<ElementalType> types, Set<String> labels, int hp, int specialAttack, int speed) {
        this.name = name;
        this.types = List.copyOf(types);
        this.labels = Set.copyOf(labels);
        this.hp = hp;
        this.specialAttack = specialAttack;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    // Lower case with everything but letters and digits dropped: "Porygon-Z" gives "porygonz".
    public String showdownId() {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public Pokemon create(int level) {
        return new Pokemon(this);
    }

    // Read by the module rules through reflection (a member whose name holds "label").
    public Set<String> getLabels() {
        return labels;
    }
}
