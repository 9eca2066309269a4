// Stand-in for Minecraft's TooltipType (intermediary class_1836); BASIC is what runs pass.
package net.minecraft;

public interface class_1836 {
    class_1836 field_41070 = new class_1836() {
    };
}
