/*
 * Per-direction switch for turning an entity's connections off, with a default toggle built from
 * the getter and setter.
 */
package dev.kevin.pokenet.block.entity;

import net.minecraft.class_2350;

public interface ConnectionConfigurableBlockEntity {
    boolean isConnectionDisabled(class_2350 direction);

    void setConnectionDisabled(class_2350 direction, boolean disabled);

    default void toggleConnectionDisabled(class_2350 direction) {
        this.setConnectionDisabled(direction, !this.isConnectionDisabled(direction));
    }
}
