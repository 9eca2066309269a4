/*
 * Selects how an export bus transfers items, each mode carrying its screen translation key, and
 * fromOrdinal maps stored values back, falling back to PUSH.
 */
package dev.kevin.pokenet.automation;

public enum ExportTransferMode {
    PUSH("screen.pokenet.export_mode_push"),
    KEEP_IN_STOCK("screen.pokenet.export_mode_keep_in_stock"),
    EXACT_AMOUNT("screen.pokenet.export_mode_exact_amount");

    private final String translationKey;

    ExportTransferMode(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() { return translationKey; }

    /**
     * Cycles PUSH to KEEP_IN_STOCK to EXACT_AMOUNT and back to PUSH, so repeated calls visit every
     * mode.
     */
    public ExportTransferMode next() {
        return switch (this) {
            case PUSH -> KEEP_IN_STOCK;
            case KEEP_IN_STOCK -> EXACT_AMOUNT;
            case EXACT_AMOUNT -> PUSH;
        };
    }

    public static ExportTransferMode fromOrdinal(int ordinal) {
        ExportTransferMode[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PUSH;
    }
}
