// Stand-in for Minecraft's GameOptions (intermediary class_315): the key bindings the mod reads.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    public final class_304 field_1822 = new class_304("key.inventory", class_3675.class_307.field_1668, GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1671, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
}
