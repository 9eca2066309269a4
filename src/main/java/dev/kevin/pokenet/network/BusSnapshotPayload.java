/*
 * Carries a full read-out of a bus's state for its screen: network and target flags, speed and
 * budget numbers, mode ordinals and a list of filter rules. write emits the scalar fields in
 * declaration order, then a count, then each RuleData. read consumes them in that same order, so
 * adding or moving a field means changing both methods together. Each rule's item travels as an
 * optional compound behind a presence boolean, handled by the two static helpers at the end.
 */
package dev.kevin.pokenet.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

public record BusSnapshotPayload(
    int syncId,
    int kindOrdinal,
    boolean networkActive,
    boolean targetPresent,
    int inactiveReasonOrdinal,
    int activeSpeedModules,
    int totalSpeed,
    int itemBudgetPerCycle,
    int transferCap,
    boolean exportEverything,
    int priority,
    int redstoneModeOrdinal,
    int filterModeOrdinal,
    int importModeOrdinal,
    int exportModeOrdinal,
    List<RuleData> rules
) implements class_8710 {
    public static final class_8710.class_9154<BusSnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "bus_snapshot"));
    public static final class_9139<class_9129, BusSnapshotPayload> CODEC = class_9139.method_56438(BusSnapshotPayload::write, BusSnapshotPayload::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Each local is decoded in the exact sequence write encodes it. Booleans and ints use
     * different codecs, so a swapped pair would misread every field that follows.
     */
    private static BusSnapshotPayload read(class_9129 buf) {
        int syncId = class_9135.field_48550.decode(buf);
        int kindOrdinal = class_9135.field_48550.decode(buf);
        boolean networkActive = class_9135.field_48547.decode(buf);
        boolean targetPresent = class_9135.field_48547.decode(buf);
        int inactiveReasonOrdinal = class_9135.field_48550.decode(buf);
        int activeSpeedModules = class_9135.field_48550.decode(buf);
        int totalSpeed = class_9135.field_48550.decode(buf);
        int itemBudgetPerCycle = class_9135.field_48550.decode(buf);
        int transferCap = class_9135.field_48550.decode(buf);
        boolean exportEverything = class_9135.field_48547.decode(buf);
        int priority = class_9135.field_48550.decode(buf);
        int redstoneModeOrdinal = class_9135.field_48550.decode(buf);
        int filterModeOrdinal = class_9135.field_48550.decode(buf);
        int importModeOrdinal = class_9135.field_48550.decode(buf);
        int exportModeOrdinal = class_9135.field_48550.decode(buf);
        // The rule count comes before the rules themselves. A count of 0 yields an empty, presized
        // list and skips the loop.
        int size = class_9135.field_48550.decode(buf);
        List<RuleData> rules = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            rules.add(RuleData.read(buf));
        }

        return new BusSnapshotPayload(
            syncId,
            kindOrdinal,
            networkActive,
            targetPresent,
            inactiveReasonOrdinal,
            activeSpeedModules,
            totalSpeed,
            itemBudgetPerCycle,
            transferCap,
            exportEverything,
            priority,
            redstoneModeOrdinal,
            filterModeOrdinal,
            importModeOrdinal,
            exportModeOrdinal,
            rules
        );
    }

    /**
     * Mirrors read field for field. The list is written as rules.size() followed by each rule's
     * own fields, which tells read how many RuleData entries to consume.
     */
    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, syncId);
        class_9135.field_48550.encode(buf, kindOrdinal);
        class_9135.field_48547.encode(buf, networkActive);
        class_9135.field_48547.encode(buf, targetPresent);
        class_9135.field_48550.encode(buf, inactiveReasonOrdinal);
        class_9135.field_48550.encode(buf, activeSpeedModules);
        class_9135.field_48550.encode(buf, totalSpeed);
        class_9135.field_48550.encode(buf, itemBudgetPerCycle);
        class_9135.field_48550.encode(buf, transferCap);
        class_9135.field_48547.encode(buf, exportEverything);
        class_9135.field_48550.encode(buf, priority);
        class_9135.field_48550.encode(buf, redstoneModeOrdinal);
        class_9135.field_48550.encode(buf, filterModeOrdinal);
        class_9135.field_48550.encode(buf, importModeOrdinal);
        class_9135.field_48550.encode(buf, exportModeOrdinal);
        class_9135.field_48550.encode(buf, rules.size());
        for (RuleData rule : rules) {
            rule.write(buf);
        }
    }

    /**
     * One filter rule as shown on the screen. The index travels with each rule, and itemData may
     * be null when the rule holds no item.
     */
    public record RuleData(
        int index,
        int kindOrdinal,
        @Nullable class_2487 itemData,
        String tagId,
        boolean matchComponents,
        int targetAmount
    ) {
        /**
         * Reads the index, kind, optional item compound, tag string, match flag and target amount,
         * the same order write uses.
         */
        private static RuleData read(class_9129 buf) {
            int index = class_9135.field_48550.decode(buf);
            int kindOrdinal = class_9135.field_48550.decode(buf);
            class_2487 itemData = readOptionalNbt(buf);
            String tagId = class_9135.field_48554.decode(buf);
            boolean matchComponents = class_9135.field_48547.decode(buf);
            int targetAmount = class_9135.field_48550.decode(buf);
            return new RuleData(index, kindOrdinal, itemData, tagId, matchComponents, targetAmount);
        }

        private void write(class_9129 buf) {
            class_9135.field_48550.encode(buf, index);
            class_9135.field_48550.encode(buf, kindOrdinal);
            // Goes through the helper so that a null item costs only the false flag.
            writeOptionalNbt(buf, itemData);
            class_9135.field_48554.encode(buf, tagId);
            class_9135.field_48547.encode(buf, matchComponents);
            class_9135.field_48550.encode(buf, targetAmount);
        }

        /**
         * Returns the component as stored. Callers must expect null when no item was sent.
         */
        @Nullable
        public class_2487 itemData() {
            return itemData;
        }
    }

    /**
     * Writes a boolean presence flag, then the compound only when it is non-null. For example,
     * null becomes just false, while a compound becomes true followed by its encoded data.
     */
    private static void writeOptionalNbt(class_9129 buf, @Nullable class_2487 nbt) {
        class_9135.field_48547.encode(buf, nbt != null);
        if (nbt != null) {
            class_9135.field_48556.encode(buf, nbt);
        }
    }

    @Nullable
    private static class_2487 readOptionalNbt(class_9129 buf) {
        // A false flag means write sent no compound, so nothing more is read for this field and
        // null is returned.
        if (!class_9135.field_48547.decode(buf)) {
            return null;
        }

        return class_9135.field_48556.decode(buf);
    }
}
