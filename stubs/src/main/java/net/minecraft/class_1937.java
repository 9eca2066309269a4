// Stand-in for Minecraft's World (intermediary class_1937): block states, block entities and entities of one side, kept by position in memory.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class class_1937 implements class_1924 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));

    private final class_5321<class_1937> key;
    private final boolean client;
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final Set<class_2338> powerSources = new HashSet<>();
    final List<class_1297> entities = new ArrayList<>();
    long standInTime;

    protected class_1937(class_5321<class_1937> key, boolean client) {
        this.key = key;
        this.client = client;
    }

    public boolean method_8608() {
        return client;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_5455 method_30349() {
        return class_5455.STAND_IN;
    }

    public long method_8510() {
        return standInTime;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = states.get(pos);
        return state == null ? class_2248.STAND_IN_AIR.method_9564() : state;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    // Like Minecraft: on the server the old block's method_9536 runs (by default dropping its block
    // entity when the block changes); the new block's entity is created through its own method_10123.
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old == state) {
            return false;
        }
        if (state.method_26215()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        if (!client) {
            old.method_26204().method_9536(old, this, pos, state, (flags & 64) != 0);
        } else if (old.method_31709() && !old.method_27852(state.method_26204())) {
            method_8544(pos);
        }
        if (state.method_31709()) {
            class_2586 blockEntity = blockEntities.get(pos);
            if (blockEntity != null && !blockEntity.method_11017().method_20526(state)) {
                method_8544(pos);
                blockEntity = null;
            }
            if (blockEntity == null) {
                blockEntity = ((class_2237) state.method_26204()).method_10123(pos, state);
                if (blockEntity != null) {
                    blockEntities.put(pos, blockEntity);
                }
            }
            if (blockEntity != null) {
                blockEntity.standInAttach(this, state);
            }
        }
        method_8413(pos, old, state, flags);
        return true;
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, class_2248.STAND_IN_AIR.method_9564(), 3 | (move ? 64 : 0));
    }

    public void method_8544(class_2338 pos) {
        class_2586 removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.method_11012();
        }
    }

    // Tells listeners (the client view, for a server world) that the block at pos changed.
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        return true;
    }

    // A position receives redstone power when it or a neighbour is a power source set by a run.
    public boolean method_49803(class_2338 pos) {
        if (powerSources.contains(pos)) {
            return true;
        }
        for (class_2350 direction : class_2350.values()) {
            if (powerSources.contains(pos.method_10093(direction))) {
                return true;
            }
        }
        return false;
    }

    public void standInSetPowerSource(class_2338 pos, boolean powered) {
        if (powered) {
            powerSources.add(pos.method_10062());
        } else {
            powerSources.remove(pos);
        }
    }

    public List<class_1297> standInEntities() {
        return List.copyOf(entities);
    }

    // Runs the tickers the blocks hand out for their block entities, then advances the time.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void standInTickBlockEntities() {
        for (class_2586 blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.method_11015()) {
                continue;
            }
            class_2680 state = method_8320(blockEntity.method_11016());
            if (state.method_26204() instanceof class_2237 block) {
                class_5558 ticker = block.method_31645(this, state, (class_2591) blockEntity.method_11017());
                if (ticker != null) {
                    ticker.method_31662(this, blockEntity.method_11016(), state, blockEntity);
                }
            }
        }
        standInTime++;
    }

    // The chunks unload and load again: each block entity is saved, and a new one made by its block reads that
    // data before it is put back in the world, as Minecraft loads a block entity from a chunk.
    public void standInReloadBlockEntities() {
        for (Map.Entry<class_2338, class_2586> entry : new ArrayList<>(blockEntities.entrySet())) {
            class_2487 nbt = entry.getValue().method_38244(method_30349());
            entry.getValue().method_11012();
            class_2680 state = method_8320(entry.getKey());
            class_2586 loaded = ((class_2237) state.method_26204()).method_10123(entry.getKey(), state);
            loaded.standInRead(nbt, method_30349());
            loaded.standInAttach(this, state);
            blockEntities.put(entry.getKey(), loaded);
        }
    }
}
