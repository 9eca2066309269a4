// Stand-in for Cobblemon's Pokemon: UUID, species, health and stats; saved to and loaded from NBT. The level is not
// kept: nothing reads it.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_5455;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private int currentHealth;
    private int maxHealth;
    private int specialAttack;
    private int speed;

    public Pokemon() {
    }

    Pokemon(Species species) {
        this.species = species;
        this.maxHealth = species.hp;
        this.currentHealth = species.hp;
        this.specialAttack = species.specialAttack;
        this.speed = species.speed;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public List<ElementalType> getTypes() {
        return species == null ? List.of() : species.types;
    }

    public ElementalType getPrimaryType() {
        return getTypes().isEmpty() ? null : getTypes().getFirst();
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    // 0 means fainted.
    public void setCurrentHealth(int health) {
        this.currentHealth = Math.max(0, Math.min(maxHealth, health));
    }

    public int getSpecialAttack() {
        return specialAttack;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Always the species name as plain text, with showTitle ignored; Cobblemon gives the nickname
     * when one is set, else the species' translated name.
     */
    public class_2561 getDisplayName(boolean showTitle) {
        return class_2561.method_43470(species == null ? "" : species.getName());
    }

    /**
     * Writes these six values only; Cobblemon's NBT also holds level, moves, nature and more, so
     * the data differs.
     */
    public class_2487 saveToNBT(class_5455 registryManager, class_2487 nbt) {
        nbt.method_25927("UUID", uuid);
        nbt.method_10582("Species", species == null ? "" : species.showdownId());
        nbt.method_10569("Health", currentHealth);
        nbt.method_10569("MaxHealth", maxHealth);
        nbt.method_10569("SpecialAttack", specialAttack);
        nbt.method_10569("Speed", speed);
        return nbt;
    }

    // The species is looked up again by id, so it must be registered when loading.
    public Pokemon loadFromNBT(class_5455 registryManager, class_2487 nbt) {
        if (nbt.method_25928("UUID")) {
            uuid = nbt.method_25926("UUID");
        }
        species = PokemonSpecies.getByName(nbt.method_10558("Species"));
        currentHealth = nbt.method_10550("Health");
        maxHealth = nbt.method_10550("MaxHealth");
        specialAttack = nbt.method_10550("SpecialAttack");
        speed = nbt.method_10550("Speed");
        return this;
    }
}
