package dev.kevin.pokenet.screen;

public enum TerminalAccessMode {
    BLOCK_TERMINAL,
    WIRELESS_ITEM;

    /**
     * Out-of-range ordinals fall back to BLOCK_TERMINAL, so constant order fixes the index mapping.
     */
    public static TerminalAccessMode fromOrdinal(int ordinal) {
        TerminalAccessMode[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : BLOCK_TERMINAL;
    }
}
