/*
 * Lists why a bus is or is not running, ACTIVE meaning it runs and each other value naming the
 * status reason shown on screen through its translation key.
 */
package dev.kevin.pokenet.automation;

public enum BusInactiveReason {
    ACTIVE("screen.pokenet.bus_status_active"),
    NO_NETWORK("screen.pokenet.bus_status_no_network"),
    NO_SPEED("screen.pokenet.bus_status_no_speed"),
    REDSTONE_DISABLED("screen.pokenet.bus_status_redstone"),
    NO_TARGET("screen.pokenet.bus_status_no_target"),
    NO_FILTERS("screen.pokenet.bus_status_no_filters"),
    NO_MATCH("screen.pokenet.bus_status_no_match");

    private final String translationKey;

    BusInactiveReason(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() { return translationKey; }

    public static BusInactiveReason fromOrdinal(int ordinal) {
        BusInactiveReason[] values = values();
        // An unknown ordinal decodes to ACTIVE, so a bad stored value shows as running rather than
        // as a fault reason.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ACTIVE;
    }
}
