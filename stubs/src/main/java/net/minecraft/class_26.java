// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): named persistent states of a world; saving
// keeps their NBT in memory and a state not loaded yet is read back from it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();
    private final Map<String, class_2487> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            class_2487 nbt = saved.get(id);
            state = nbt == null ? type.constructor.get() : type.deserializer.apply(nbt.method_10553(), class_5455.STAND_IN);
            loaded.put(id, state);
        }
        return (T) state;
    }

    // Writes the dirty states and forgets the loaded objects, as a server stop would.
    public void standInSaveAndUnload() {
        loaded.forEach((id, state) -> {
            if (state.standInTakeDirty()) {
                saved.put(id, state.method_75(new class_2487(), class_5455.STAND_IN));
            }
        });
        loaded.clear();
    }
}
