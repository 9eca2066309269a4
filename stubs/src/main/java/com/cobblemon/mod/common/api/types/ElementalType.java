// Stand-in for Cobblemon's ElementalType: a Pokemon type known by its name, e.g. "psychic".
package com.cobblemon.mod.common.api.types;

public final class ElementalType {
    private final String name;

    public ElementalType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
