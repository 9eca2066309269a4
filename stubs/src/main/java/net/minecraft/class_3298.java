// Stand-in for Minecraft's Resource (intermediary class_3298): a resource found in the loaded packs.
package net.minecraft;

public final class class_3298 {
}
