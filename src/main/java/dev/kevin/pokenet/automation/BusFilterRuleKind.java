/*
 * Selects whether a bus filter rule matches by item sample or by tag id; next() toggles between
 * them, and an out-of-range ordinal decodes to ITEM.
 */
package dev.kevin.pokenet.automation;

public enum BusFilterRuleKind {
    ITEM("screen.pokenet.bus_rule_item"),
    TAG("screen.pokenet.bus_rule_tag");

    private final String translationKey;

    BusFilterRuleKind(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() { return translationKey; }

    public BusFilterRuleKind next() {
        return this == ITEM ? TAG : ITEM;
    }

    public static BusFilterRuleKind fromOrdinal(int ordinal) {
        BusFilterRuleKind[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ITEM;
    }
}
