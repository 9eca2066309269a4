// Stand-in for Minecraft's InputUtil (intermediary class_3675): key types and which keys/buttons are held.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class class_3675 {
    private static final Set<Integer> HELD = new HashSet<>();

    private class_3675() {
    }

    public static boolean method_15987(long window, int code) {
        return HELD.contains(code);
    }

    // The client's input: a key goes down or up (see class_310.standInKey).
    public static void standInSetHeld(int code, boolean held) {
        if (held) {
            HELD.add(code);
        } else {
            HELD.remove(code);
        }
    }

    public enum class_307 {
        field_1668,
        field_1671
    }
}
