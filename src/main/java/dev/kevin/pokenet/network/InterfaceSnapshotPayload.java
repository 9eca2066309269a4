/*
 * Carries what an interface screen shows: whether the viewer is the owner, network status and
 * summary, wireless link data, speed and automation numbers, bus counts, slot usage, the viewer's
 * four access flags and three lists. write emits the scalars in declaration order, then the lists
 * through encodeList. read decodes in the same order and builds the lists through decodeList. Each
 * list is a count followed by that many entries, each handled by its record's private write and
 * read, so all three layers must stay in step.
 */
package dev.kevin.pokenet.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record InterfaceSnapshotPayload(
    int syncId,
    boolean ownerView,
    boolean active,
    String ownerName,
    String networkSummary,
    int wirelessActiveLinks,
    long wirelessRange,
    boolean wirelessCrossDimension,
    int activeSpeedModules,
    int totalSpeed,
    int automationBudget,
    int importBusCount,
    int exportBusCount,
    int usedSlots,
    int capacitySlots,
    boolean overCapacity,
    boolean terminalAccess,
    boolean breakAccess,
    boolean buildAccess,
    boolean moduleAccess,
    List<ConnectedBlockEntry> connectedBlocks,
    List<PlayerPermissionEntry> trustedPlayers,
    List<AvailablePlayerEntry> availablePlayers
) implements class_8710 {
    public static final class_8710.class_9154<InterfaceSnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "interface_snapshot"));
    public static final class_9139<class_9129, InterfaceSnapshotPayload> CODEC = class_9139.method_56438(InterfaceSnapshotPayload::write, InterfaceSnapshotPayload::read);

    /**
     * Returns the shared ID constant, so every instance reports the same payload type.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Fields must be decoded in write's order. wirelessRange is the only long and uses its own
     * codec, so moving it would shift every later int and boolean.
     */
    private static InterfaceSnapshotPayload read(class_9129 buf) {
        int syncId = class_9135.field_48550.decode(buf);
        boolean ownerView = class_9135.field_48547.decode(buf);
        boolean active = class_9135.field_48547.decode(buf);
        String ownerName = class_9135.field_48554.decode(buf);
        String networkSummary = class_9135.field_48554.decode(buf);
        int wirelessActiveLinks = class_9135.field_48550.decode(buf);
        long wirelessRange = class_9135.field_48551.decode(buf);
        boolean wirelessCrossDimension = class_9135.field_48547.decode(buf);
        int activeSpeedModules = class_9135.field_48550.decode(buf);
        int totalSpeed = class_9135.field_48550.decode(buf);
        int automationBudget = class_9135.field_48550.decode(buf);
        int importBusCount = class_9135.field_48550.decode(buf);
        int exportBusCount = class_9135.field_48550.decode(buf);
        // usedSlots and capacitySlots are sent as separate ints next to the overCapacity flag
        // decoded below. The flag therefore arrives as its own value and is not recomputed here.
        int usedSlots = class_9135.field_48550.decode(buf);
        int capacitySlots = class_9135.field_48550.decode(buf);
        boolean overCapacity = class_9135.field_48547.decode(buf);
        boolean terminalAccess = class_9135.field_48547.decode(buf);
        boolean breakAccess = class_9135.field_48547.decode(buf);
        boolean buildAccess = class_9135.field_48547.decode(buf);
        boolean moduleAccess = class_9135.field_48547.decode(buf);
        // The three lists follow the scalars in a fixed order: connected blocks, trusted players,
        // then available players. Each call consumes its own count prefix.
        List<ConnectedBlockEntry> connectedBlocks = decodeList(buf, ConnectedBlockEntry::read);
        List<PlayerPermissionEntry> trustedPlayers = decodeList(buf, PlayerPermissionEntry::read);
        List<AvailablePlayerEntry> availablePlayers = decodeList(buf, AvailablePlayerEntry::read);

        return new InterfaceSnapshotPayload(
            syncId,
            ownerView,
            active,
            ownerName,
            networkSummary,
            wirelessActiveLinks,
            wirelessRange,
            wirelessCrossDimension,
            activeSpeedModules,
            totalSpeed,
            automationBudget,
            importBusCount,
            exportBusCount,
            usedSlots,
            capacitySlots,
            overCapacity,
            terminalAccess,
            breakAccess,
            buildAccess,
            moduleAccess,
            connectedBlocks,
            trustedPlayers,
            availablePlayers
        );
    }

    /**
     * Mirrors read: any field added here needs a matching decode at the same position there, and
     * the same applies to the list order.
     */
    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, syncId);
        class_9135.field_48547.encode(buf, ownerView);
        class_9135.field_48547.encode(buf, active);
        class_9135.field_48554.encode(buf, ownerName);
        class_9135.field_48554.encode(buf, networkSummary);
        class_9135.field_48550.encode(buf, wirelessActiveLinks);
        class_9135.field_48551.encode(buf, wirelessRange);
        class_9135.field_48547.encode(buf, wirelessCrossDimension);
        class_9135.field_48550.encode(buf, activeSpeedModules);
        class_9135.field_48550.encode(buf, totalSpeed);
        class_9135.field_48550.encode(buf, automationBudget);
        class_9135.field_48550.encode(buf, importBusCount);
        class_9135.field_48550.encode(buf, exportBusCount);
        class_9135.field_48550.encode(buf, usedSlots);
        class_9135.field_48550.encode(buf, capacitySlots);
        class_9135.field_48547.encode(buf, overCapacity);
        class_9135.field_48547.encode(buf, terminalAccess);
        class_9135.field_48547.encode(buf, breakAccess);
        class_9135.field_48547.encode(buf, buildAccess);
        class_9135.field_48547.encode(buf, moduleAccess);
        // The lambdas pass the buffer to each entry's private instance write, adapting it to the
        // BiConsumer that encodeList expects.
        encodeList(buf, connectedBlocks, (registryByteBuf, entry) -> entry.write(registryByteBuf));
        encodeList(buf, trustedPlayers, (registryByteBuf, entry) -> entry.write(registryByteBuf));
        encodeList(buf, availablePlayers, (registryByteBuf, entry) -> entry.write(registryByteBuf));
    }

    /**
     * Reads a count, then calls decoder that many times, appending entries in arrival order. The
     * list is presized to count, and a count of 0 returns an empty list.
     */
    private static <T> List<T> decodeList(class_9129 buf, Function<class_9129, T> decoder) {
        int count = class_9135.field_48550.decode(buf);
        List<T> result = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            result.add(decoder.apply(buf));
        }
        return result;
    }

    /**
     * Writes entries.size() first so decodeList knows how many entries follow, then writes each
     * entry through writer in list order. For example, two trusted players give the count 2,
     * followed by both players' fields.
     */
    private static <T> void encodeList(
        class_9129 buf,
        List<T> entries,
        BiConsumer<class_9129, T> writer
    ) {
        class_9135.field_48550.encode(buf, entries.size());
        for (T entry : entries) {
            writer.accept(buf, entry);
        }
    }

    /**
     * One row of connected-block info: an id, a display name and a count, sent as string, string,
     * int.
     */
    public record ConnectedBlockEntry(
        String id,
        String displayName,
        int count
    ) {
        /**
         * Decodes the id, display name and count in write's order, relying on left-to-right
         * argument evaluation.
         */
        private static ConnectedBlockEntry read(class_9129 buf) {
            return new ConnectedBlockEntry(
                class_9135.field_48554.decode(buf),
                class_9135.field_48554.decode(buf),
                class_9135.field_48550.decode(buf)
            );
        }

        private void write(class_9129 buf) {
            class_9135.field_48554.encode(buf, id);
            class_9135.field_48554.encode(buf, displayName);
            class_9135.field_48550.encode(buf, count);
        }
    }

    /**
     * Per-player permission row. Its four booleans use the same order as the viewer's own flags in
     * the outer record: terminal, break, build, module.
     */
    public record PlayerPermissionEntry(
        String playerUuid,
        String playerName,
        boolean terminalAccess,
        boolean breakAccess,
        boolean buildAccess,
        boolean moduleAccess
    ) {
        /**
         * Two strings, then four booleans, the order write uses.
         */
        private static PlayerPermissionEntry read(class_9129 buf) {
            return new PlayerPermissionEntry(
                class_9135.field_48554.decode(buf),
                class_9135.field_48554.decode(buf),
                class_9135.field_48547.decode(buf),
                class_9135.field_48547.decode(buf),
                class_9135.field_48547.decode(buf),
                class_9135.field_48547.decode(buf)
            );
        }

        private void write(class_9129 buf) {
            class_9135.field_48554.encode(buf, playerUuid);
            class_9135.field_48554.encode(buf, playerName);
            class_9135.field_48547.encode(buf, terminalAccess);
            class_9135.field_48547.encode(buf, breakAccess);
            class_9135.field_48547.encode(buf, buildAccess);
            class_9135.field_48547.encode(buf, moduleAccess);
        }
    }

    /**
     * Holds only a UUID string and a name, written and read in that order.
     */
    public record AvailablePlayerEntry(
        String playerUuid,
        String playerName
    ) {
        /**
         * Arguments evaluate left to right, so the UUID string is read before the name, matching
         * write.
         */
        private static AvailablePlayerEntry read(class_9129 buf) {
            return new AvailablePlayerEntry(class_9135.field_48554.decode(buf), class_9135.field_48554.decode(buf));
        }

        private void write(class_9129 buf) {
            class_9135.field_48554.encode(buf, playerUuid);
            class_9135.field_48554.encode(buf, playerName);
        }
    }
}
