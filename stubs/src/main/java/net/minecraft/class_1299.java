// Stand-in for Minecraft's EntityType (intermediary class_1299): a kind of entity (only Cobblemon's stand-in makes one).
package net.minecraft;

public final class class_1299<T extends class_1297> {
}
