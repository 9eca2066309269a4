// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225); WrapperLookup is what save/load code passes around.
package net.minecraft;

public interface class_7225<T> {
    // Stand-in for RegistryWrapper.WrapperLookup.
    interface class_7874 {
    }
}
