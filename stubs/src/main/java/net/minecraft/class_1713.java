// Stand-in for Minecraft's SlotActionType (intermediary class_1713): the kinds of slot click.
package net.minecraft;

public enum class_1713 {
    field_7790, // pickup
    field_7794, // quick move (shift click)
    field_7789, // quick craft (drag)
    field_7793  // pickup all (double click)
}
