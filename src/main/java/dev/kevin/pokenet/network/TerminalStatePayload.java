/*
 * Carries the terminal settings a screen reports: search text, scroll row, visible row count, sort
 * mode and favorite keys, tagged with a sync id. write encodes the fields in that order and read
 * decodes them in the same order, with the favorites sent as a count followed by that many
 * strings.
 */
package dev.kevin.pokenet.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TerminalStatePayload(
        int syncId,
        String searchText,
        int scrollRow,
        int visibleRows,
        int sortModeOrdinal,
        List<String> favoriteKeys
) implements class_8710 {
    public static final class_8710.class_9154<TerminalStatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "terminal_state"));
    public static final class_9139<class_9129, TerminalStatePayload> CODEC = class_9139.method_56438(
            TerminalStatePayload::write,
            TerminalStatePayload::read
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Mirrors write field for field; any change in order would misread every later value.
     */
    private static TerminalStatePayload read(class_9129 buf) {
        int syncId = class_9135.field_48550.decode(buf);
        String searchText = class_9135.field_48554.decode(buf);
        int scrollRow = class_9135.field_48550.decode(buf);
        int visibleRows = class_9135.field_48550.decode(buf);
        int sortModeOrdinal = class_9135.field_48550.decode(buf);
        int favoriteCount = class_9135.field_48550.decode(buf);
        List<String> favorites = new ArrayList<>(initialCapacity(favoriteCount, buf));
        for (int index = 0; index < favoriteCount; index++) {
            favorites.add(class_9135.field_48554.decode(buf));
        }
        return new TerminalStatePayload(syncId, searchText, scrollRow, visibleRows, sortModeOrdinal, favorites);
    }

    /**
     * Same clamp as in the snapshot payload: a favorite count of 1,000 with 30 readable bytes
     * preallocates 30, and a negative count gives 0 and skips the loop.
     */
    private static int initialCapacity(int count, class_9129 buf) {
        return Math.max(0, Math.min(count, buf.readableBytes()));
    }

    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, this.syncId);
        class_9135.field_48554.encode(buf, this.searchText);
        class_9135.field_48550.encode(buf, this.scrollRow);
        class_9135.field_48550.encode(buf, this.visibleRows);
        class_9135.field_48550.encode(buf, this.sortModeOrdinal);
        // The size prefix tells read how many strings follow.
        class_9135.field_48550.encode(buf, this.favoriteKeys.size());
        for (String favorite : this.favoriteKeys) {
            class_9135.field_48554.encode(buf, favorite);
        }
    }
}
