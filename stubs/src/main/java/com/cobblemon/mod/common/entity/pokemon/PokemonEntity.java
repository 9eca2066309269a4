// Stand-in for Cobblemon's PokemonEntity: a living entity showing a Pokemon; ticking ages it. Neither the Pokemon
// nor the type is kept: nothing in the stand-in asks an entity for them.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;

public class PokemonEntity extends class_1309 {
    public PokemonEntity(class_1937 world, Pokemon pokemon, class_1299<? extends PokemonEntity> type) {
        super(world);
    }

    public void setPokemon(Pokemon pokemon) {
    }

    // Ticks lived is the entity's age.
    public void setTicksLived(int ticks) {
        this.field_6012 = ticks;
    }
}
