// Stand-in for Cobblemon's PlayerPartyStore: one player's party of six positions.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

public final class PlayerPartyStore {
    private final Pokemon[] slots = new Pokemon[6];

    public synchronized Pokemon get(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    /**
     * Only stores the reference, where Cobblemon also records the Pokemon's store position and
     * sends the change to watching clients.
     */
    public synchronized void set(PartyPosition position, Pokemon pokemon) {
        slots[position.slot()] = pokemon;
    }

    // Fills the first free position; false when the party is full.
    public synchronized boolean add(Pokemon pokemon) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == null) {
                slots[slot] = pokemon;
                return true;
            }
        }
        return false;
    }

    public synchronized boolean remove(Pokemon pokemon) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (pokemon != null && pokemon.equals(slots[slot])) {
                slots[slot] = null;
                return true;
            }
        }
        return false;
    }
}
