/*
 * Switches a bus filter list between whitelist and blacklist, each mode carrying its screen
 * translation key. next() flips between the two modes, and fromOrdinal turns a stored number back
 * into a mode.
 */
package dev.kevin.pokenet.automation;

public enum BusFilterListMode {
    WHITELIST("screen.pokenet.bus_filter_whitelist"),
    BLACKLIST("screen.pokenet.bus_filter_blacklist");

    private final String translationKey;

    BusFilterListMode(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() { return translationKey; }

    public BusFilterListMode next() {
        return this == WHITELIST ? BLACKLIST : WHITELIST;
    }

    public static BusFilterListMode fromOrdinal(int ordinal) {
        BusFilterListMode[] values = values();
        // An ordinal outside 0..1 decodes to WHITELIST rather than throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : WHITELIST;
    }
}
