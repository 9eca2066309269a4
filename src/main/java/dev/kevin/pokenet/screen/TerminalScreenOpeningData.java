/*
 * Carries the terminal's opening state from server to client as one record and defines its wire
 * format. PACKET_CODEC pairs write with read, and both handle the eight components in the same
 * order: position, world id, mode ordinal, visible rows, search text, scroll row, sort ordinal,
 * crafting flag. The access mode is stored as an ordinal and rebuilt through
 * TerminalAccessMode.fromOrdinal.
 */
package dev.kevin.pokenet.screen;

import net.minecraft.class_2338;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TerminalScreenOpeningData(
        class_2338 accessPos,
        String accessWorldId,
        int accessModeOrdinal,
        int visibleRows,
        String searchText,
        int scrollRow,
        int sortModeOrdinal,
        boolean craftingEnabled
) {
    public static final class_9139<class_9129, TerminalScreenOpeningData> PACKET_CODEC = class_9139.method_56438(
            TerminalScreenOpeningData::write,
            TerminalScreenOpeningData::read
    );

    /**
     * Default view state: empty search, scroll row 0, sort ordinal 0 and crafting disabled.
     */
    public TerminalScreenOpeningData(class_2338 accessPos, String accessWorldId, TerminalAccessMode accessMode, int visibleRows) {
        this(accessPos, accessWorldId, accessMode.ordinal(), visibleRows, "", 0, 0, false);
    }

    public TerminalAccessMode accessMode() {
        return TerminalAccessMode.fromOrdinal(accessModeOrdinal);
    }

    /**
     * Decodes in exactly the order write encodes; the same string and int codecs are reused, so
     * reordering either method alone would shift every later value.
     */
    private static TerminalScreenOpeningData read(class_9129 buf) {
        return new TerminalScreenOpeningData(
                class_2338.field_48404.decode(buf),
                class_9135.field_48554.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48554.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48547.decode(buf)
        );
    }

    private void write(class_9129 buf) {
        class_2338.field_48404.encode(buf, this.accessPos);
        class_9135.field_48554.encode(buf, this.accessWorldId);
        class_9135.field_48550.encode(buf, this.accessModeOrdinal);
        class_9135.field_48550.encode(buf, this.visibleRows);
        class_9135.field_48554.encode(buf, this.searchText);
        class_9135.field_48550.encode(buf, this.scrollRow);
        class_9135.field_48550.encode(buf, this.sortModeOrdinal);
        class_9135.field_48547.encode(buf, this.craftingEnabled);
    }
}
