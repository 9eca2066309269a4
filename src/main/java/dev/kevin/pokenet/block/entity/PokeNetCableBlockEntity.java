/*
 * Stores which sides of a cable are switched off, persists them as a per-direction bitmask, and
 * makes the neighbouring cables re-evaluate their links whenever a side is toggled.
 */
package dev.kevin.pokenet.block.entity;

import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.EnumSet;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

public final class PokeNetCableBlockEntity extends AbstractOwnableBlockEntity implements ConnectionConfigurableBlockEntity {

    private static final String DISABLED_CONNECTIONS_KEY = "DisabledConnections";

    /**
     * Unlike the bus, any direction may be disabled here, because a cable has no protected facing
     * side.
     */
    private final EnumSet<class_2350> disabledConnections = EnumSet.noneOf(class_2350.class);

    public PokeNetCableBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.POKENET_CABLE, pos, state);
    }

    @Override
    public boolean isConnectionDisabled(class_2350 direction) {
        return direction != null && this.disabledConnections.contains(direction);
    }

    @Override
    public void setConnectionDisabled(class_2350 direction, boolean disabled) {
        // A null direction is ignored, and markUpdated is not called for it.
        if (direction == null) {
            return;
        }
        if (disabled) {
            this.disabledConnections.add(direction);
        } else {
            this.disabledConnections.remove(direction);
        }
        this.markUpdated();
        // Links are refreshed only when a world is set and method_8608 is false. Unlike the bus,
        // no interface or terminal refresh happens here.
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            PokeNetNetworkHelper.refreshCableNeighborhood(this.field_11863, this.field_11867);
        }
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registryLookup) {
        super.method_11014(tag, registryLookup);
        this.disabledConnections.clear();
        // One bit per direction, indexed by ordinal
        int disabledMask = tag.method_10550(DISABLED_CONNECTIONS_KEY);
        for (class_2350 direction : class_2350.values()) {
            if ((disabledMask & (1 << direction.ordinal())) != 0) {
                this.disabledConnections.add(direction);
            }
        }
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registryLookup) {
        super.method_11007(tag, registryLookup);
        int disabledMask = 0;
        for (class_2350 direction : this.disabledConnections) {
            // For example, disabling the directions with ordinals 1 and 2 writes a mask of 6.
            disabledMask |= 1 << direction.ordinal();
        }
        tag.method_10569(DISABLED_CONNECTIONS_KEY, disabledMask);
    }
}
