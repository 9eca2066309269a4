// Stand-in for Cobblemon's PCStore: one player's PC, boxes of 30 positions.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_3222;

public final class PCStore {
    public static final int BOX_SIZE = 30;
    private final Pokemon[][] boxes;

    public PCStore(int boxCount) {
        this.boxes = new Pokemon[boxCount][BOX_SIZE];
    }

    public synchronized Pokemon get(PCPosition position) {
        return boxes[position.box()][position.slot()];
    }

    public synchronized void set(PCPosition position, Pokemon pokemon) {
        boxes[position.box()][position.slot()] = pokemon;
    }

    public synchronized boolean add(Pokemon pokemon) {
        PCPosition position = getFirstAvailablePosition();
        if (position == null) {
            return false;
        }
        set(position, pokemon);
        return true;
    }

    // Box by box, slot by slot; null when the PC is full.
    public synchronized PCPosition getFirstAvailablePosition() {
        for (int box = 0; box < boxes.length; box++) {
            for (int slot = 0; slot < BOX_SIZE; slot++) {
                if (boxes[box][slot] == null) {
                    return new PCPosition(box, slot);
                }
            }
        }
        return null;
    }

    // Cobblemon syncs the PC to the player's client here. The stand-in's client screen (PCGUI)
    // reads this same object, so there is nothing to copy.
    public void sendTo(class_3222 player) {
    }
}
