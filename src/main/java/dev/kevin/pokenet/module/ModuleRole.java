package dev.kevin.pokenet.module;

public enum ModuleRole {
    PC,
    CRAFTING,
    CAPACITY,
    WIRELESS_LINK,
    SPEED;

    /**
     * Out-of-range ordinals fall back to PC, so constant order fixes the index mapping.
     */
    public static ModuleRole fromOrdinal(int ordinal) {
        ModuleRole[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PC;
    }
}
