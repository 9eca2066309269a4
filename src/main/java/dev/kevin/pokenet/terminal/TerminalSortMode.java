package dev.kevin.pokenet.terminal;

public enum TerminalSortMode {
    NAME,
    COUNT,
    NEWEST,
    MOD_ID,
    FAVORITES_FIRST;

    /**
     * Cycles NAME, COUNT, NEWEST, MOD_ID, FAVORITES_FIRST, then back to NAME.
     */
    public TerminalSortMode next() {
        return switch (this) {
            case NAME -> COUNT;
            case COUNT -> NEWEST;
            case NEWEST -> MOD_ID;
            case MOD_ID -> FAVORITES_FIRST;
            case FAVORITES_FIRST -> NAME;
        };
    }

    /**
     * Out-of-range ordinals fall back to NAME, so constant order fixes the index mapping.
     */
    public static TerminalSortMode fromOrdinal(int ordinal) {
        TerminalSortMode[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NAME;
    }
}
