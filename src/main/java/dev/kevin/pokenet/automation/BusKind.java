/*
 * Distinguishes import buses from export buses, giving each a block translation key and a screen
 * translation key. fromOrdinal turns a stored number back into a kind.
 */
package dev.kevin.pokenet.automation;

public enum BusKind {
    IMPORT("block.pokenet.import_bus", "screen.pokenet.import_bus"),
    EXPORT("block.pokenet.export_bus", "screen.pokenet.export_bus");

    private final String blockTranslationKey;
    private final String screenTranslationKey;

    BusKind(String blockTranslationKey, String screenTranslationKey) {
        this.blockTranslationKey = blockTranslationKey;
        this.screenTranslationKey = screenTranslationKey;
    }

    public String blockTranslationKey() { return blockTranslationKey; }
    public String screenTranslationKey() { return screenTranslationKey; }

    public static BusKind fromOrdinal(int ordinal) {
        BusKind[] values = values();
        // Any ordinal other than 0 or 1 decodes to IMPORT.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : IMPORT;
    }
}
