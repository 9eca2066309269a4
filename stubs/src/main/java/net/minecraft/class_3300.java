// Stand-in for Minecraft's ResourceManager (intermediary class_3300): finds assets/<namespace>/<path> on the
// classpath, which holds the mod's resources (other mods' assets are absent).
package net.minecraft;

import java.util.Optional;

public class class_3300 {
    public Optional<class_3298> method_14486(class_2960 id) {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        return class_3300.class.getClassLoader().getResource(path) == null ? Optional.empty() : Optional.of(new class_3298());
    }
}
