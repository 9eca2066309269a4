/*
 * Selects how much an import bus moves at once: SINGLE, STACK or ALL. next() cycles through the
 * three in that order, and an out-of-range ordinal decodes to SINGLE.
 */
package dev.kevin.pokenet.automation;

public enum ImportTransferMode {
    SINGLE("screen.pokenet.import_mode_single"),
    STACK("screen.pokenet.import_mode_stack"),
    ALL("screen.pokenet.import_mode_all");

    private final String translationKey;

    ImportTransferMode(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() { return translationKey; }

    public ImportTransferMode next() {
        return switch (this) {
            case SINGLE -> STACK;
            case STACK -> ALL;
            case ALL -> SINGLE;
        };
    }

    public static ImportTransferMode fromOrdinal(int ordinal) {
        ImportTransferMode[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : SINGLE;
    }
}
