// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named key that counts presses and knows if held.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final class_3675.class_307 type;
    private final int code;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.type = type;
        this.code = code;
        ALL.add(this);
    }

    public boolean method_1436() {
        if (this.timesPressed == 0) {
            return false;
        }
        this.timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return this.pressed;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return this.type == class_3675.class_307.field_1668 && this.code == keyCode;
    }

    // Sets every binding on this key or mouse button held or released; a press is counted once.
    public static void standInSet(class_3675.class_307 type, int code, boolean down) {
        for (class_304 binding : ALL) {
            if (binding.type == type && binding.code == code) {
                if (down && !binding.pressed) {
                    binding.timesPressed++;
                }
                binding.pressed = down;
            }
        }
    }
}
