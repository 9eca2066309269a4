/*
 * Terminal size choices with their visible row counts, where AUTO carries -1 rather than a count.
 * next cycles in declaration order and wraps from AUTO back to SMALL. Both lookups fall back to
 * AUTO for an out-of-range ordinal or for a row count other than 4, 6 or 8.
 */
package dev.kevin.pokenet.terminal;

public enum TerminalSizePreset {
    SMALL(4),
    MEDIUM(6),
    LARGE(8),
    AUTO(-1);

    private final int visibleRows;

    TerminalSizePreset(int visibleRows) {
        this.visibleRows = visibleRows;
    }

    public int getVisibleRows() {
        return this.visibleRows;
    }

    public TerminalSizePreset next() {
        TerminalSizePreset[] values = values();
        return values[(this.ordinal() + 1) % values.length];
    }

    public static TerminalSizePreset fromOrdinal(int ordinal) {
        TerminalSizePreset[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return AUTO;
        }

        return values[ordinal];
    }

    public static TerminalSizePreset fromVisibleRows(int visibleRows) {
        return switch (visibleRows) {
            case 4 -> SMALL;
            case 6 -> MEDIUM;
            case 8 -> LARGE;
            default -> AUTO;
        };
    }
}
