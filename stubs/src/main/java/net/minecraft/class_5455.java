// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): the registries a world or buffer knows; here the static ones.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    class_5455 STAND_IN = new class_5455() {
    };
}
