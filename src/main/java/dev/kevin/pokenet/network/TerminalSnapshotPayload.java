/*
 * Carries one snapshot of a terminal view: scroll and sort state, unlock flags, storage usage and
 * two lists of item entries. CODEC pairs write and read, which walk the same fixed field order, so
 * the byte layout comes from that order alone; a field added to one side must be added at the same
 * position on the other. Each list is sent as its size followed by its entries, and the nested
 * records encode themselves the same way.
 */
package dev.kevin.pokenet.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The record components are also the wire fields, and write encodes them in this declaration
 * order.
 */
public record TerminalSnapshotPayload(
        int syncId,
        int totalMatchedEntries,
        int scrollRow,
        int maxScrollRow,
        int visibleRows,
        int sortModeOrdinal,
        boolean pcUnlocked,
        boolean craftingUnlocked,
        int usedSlots,
        int capacitySlots,
        boolean overCapacity,
        List<VisibleEntry> visibleEntries,
        List<CraftingEntry> craftingEntries
) implements class_8710 {
    /**
     * Identifier with namespace pokenet and path terminal_snapshot; method_56479 returns it for
     * every instance.
     */
    public static final class_8710.class_9154<TerminalSnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "terminal_snapshot"));
    /**
     * The encoder is given first and the decoder second; both are private, so outside code can
     * only serialize this record through CODEC.
     */
    public static final class_9139<class_9129, TerminalSnapshotPayload> CODEC = class_9139.method_56438(
            TerminalSnapshotPayload::write,
            TerminalSnapshotPayload::read
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Decodes in exactly the order write encodes; reading any field out of order would shift every
     * value after it.
     */
    private static TerminalSnapshotPayload read(class_9129 buf) {
        int syncId = class_9135.field_48550.decode(buf);
        int totalMatchedEntries = class_9135.field_48550.decode(buf);
        int scrollRow = class_9135.field_48550.decode(buf);
        int maxScrollRow = class_9135.field_48550.decode(buf);
        int visibleRows = class_9135.field_48550.decode(buf);
        int sortModeOrdinal = class_9135.field_48550.decode(buf);
        boolean pcUnlocked = class_9135.field_48547.decode(buf);
        boolean craftingUnlocked = class_9135.field_48547.decode(buf);
        int usedSlots = class_9135.field_48550.decode(buf);
        int capacitySlots = class_9135.field_48550.decode(buf);
        boolean overCapacity = class_9135.field_48547.decode(buf);
        // A negative count skips the loop below and leaves the list empty.
        int count = class_9135.field_48550.decode(buf);
        List<VisibleEntry> entries = new ArrayList<>(initialCapacity(count, buf));
        for (int index = 0; index < count; index++) {
            entries.add(VisibleEntry.read(buf));
        }
        int craftingCount = class_9135.field_48550.decode(buf);
        List<CraftingEntry> craftingEntries = new ArrayList<>(initialCapacity(craftingCount, buf));
        for (int index = 0; index < craftingCount; index++) {
            craftingEntries.add(CraftingEntry.read(buf));
        }
        return new TerminalSnapshotPayload(
                syncId,
                totalMatchedEntries,
                scrollRow,
                maxScrollRow,
                visibleRows,
                sortModeOrdinal,
                pcUnlocked,
                craftingUnlocked,
                usedSlots,
                capacitySlots,
                overCapacity,
                entries,
                craftingEntries
        );
    }

    /**
     * Caps preallocation by the bytes left in the buffer, so a large declared count cannot reserve
     * a huge array up front: a count of 500 with 120 readable bytes gives 120, and a count of -3
     * gives 0. It only sizes the list; the loop still reads the declared number of entries.
     */
    private static int initialCapacity(int count, class_9129 buf) {
        return Math.max(0, Math.min(count, buf.readableBytes()));
    }

    /**
     * Each list is prefixed with its size so read knows how many entries follow.
     */
    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, this.syncId);
        class_9135.field_48550.encode(buf, this.totalMatchedEntries);
        class_9135.field_48550.encode(buf, this.scrollRow);
        class_9135.field_48550.encode(buf, this.maxScrollRow);
        class_9135.field_48550.encode(buf, this.visibleRows);
        class_9135.field_48550.encode(buf, this.sortModeOrdinal);
        class_9135.field_48547.encode(buf, this.pcUnlocked);
        class_9135.field_48547.encode(buf, this.craftingUnlocked);
        class_9135.field_48550.encode(buf, this.usedSlots);
        class_9135.field_48550.encode(buf, this.capacitySlots);
        class_9135.field_48547.encode(buf, this.overCapacity);
        class_9135.field_48550.encode(buf, this.visibleEntries.size());
        for (VisibleEntry entry : this.visibleEntries) {
            entry.write(buf);
        }
        class_9135.field_48550.encode(buf, this.craftingEntries.size());
        for (CraftingEntry entry : this.craftingEntries) {
            entry.write(buf);
        }
    }

    /**
     * One visible row, encoded as stack, key, count, then favorite flag; read and write must keep
     * that order.
     */
    public record VisibleEntry(class_1799 displayStack, String key, int totalCount, boolean favorite) {
        private static VisibleEntry read(class_9129 buf) {
            class_1799 stack = class_1799.field_48349.decode(buf);
            String key = class_9135.field_48554.decode(buf);
            int totalCount = class_9135.field_48550.decode(buf);
            boolean favorite = class_9135.field_48547.decode(buf);
            return new VisibleEntry(stack, key, totalCount, favorite);
        }

        private void write(class_9129 buf) {
            class_1799.field_48349.encode(buf, this.displayStack);
            class_9135.field_48554.encode(buf, this.key);
            class_9135.field_48550.encode(buf, this.totalCount);
            class_9135.field_48547.encode(buf, this.favorite);
        }
    }

    /**
     * Like VisibleEntry without the key and favorite flag: just a stack and a count.
     */
    public record CraftingEntry(class_1799 displayStack, int totalCount) {
        private static CraftingEntry read(class_9129 buf) {
            class_1799 stack = class_1799.field_48349.decode(buf);
            int totalCount = class_9135.field_48550.decode(buf);
            return new CraftingEntry(stack, totalCount);
        }

        private void write(class_9129 buf) {
            class_1799.field_48349.encode(buf, this.displayStack);
            class_9135.field_48550.encode(buf, this.totalCount);
        }
    }
}
