// Stand-in for Minecraft's StringIdentifiable (intermediary class_3542): a value with a stable string name.
package net.minecraft;

public interface class_3542 {
    String method_15434();
}
