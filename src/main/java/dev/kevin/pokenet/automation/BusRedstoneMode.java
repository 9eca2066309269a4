package dev.kevin.pokenet.automation;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

public enum BusRedstoneMode {
    /** Runs regardless of redstone. */
    ALWAYS("screen.pokenet.bus_redstone_always"),
    /** Runs only while the bus receives redstone power. */
    WITH_SIGNAL("screen.pokenet.bus_redstone_with_signal"),
    /** Runs only while the bus receives no redstone power. */
    WITHOUT_SIGNAL("screen.pokenet.bus_redstone_without_signal");

    private final String translationKey;

    BusRedstoneMode(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() { return translationKey; }

    /**
     * Cycles ALWAYS, WITH_SIGNAL, WITHOUT_SIGNAL, then back to ALWAYS.
     */
    public BusRedstoneMode next() {
        return switch (this) {
            case ALWAYS -> WITH_SIGNAL;
            case WITH_SIGNAL -> WITHOUT_SIGNAL;
            case WITHOUT_SIGNAL -> ALWAYS;
        };
    }

    /** @return whether a bus at {@code pos} may run under this mode and current world redstone. */
    public boolean isActive(class_1937 world, class_2338 pos) {
        // A null world counts as unpowered, so WITHOUT_SIGNAL runs and WITH_SIGNAL stops.
        boolean powered = world != null && world.method_49803(pos);
        return switch (this) {
            case ALWAYS -> true;
            case WITH_SIGNAL -> powered;
            case WITHOUT_SIGNAL -> !powered;
        };
    }

    /**
     * Out-of-range ordinals fall back to ALWAYS.
     */
    public static BusRedstoneMode fromOrdinal(int ordinal) {
        BusRedstoneMode[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ALWAYS;
    }
}
