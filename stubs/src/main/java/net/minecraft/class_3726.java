// Stand-in for Minecraft's ShapeContext (intermediary class_3726): who a shape is asked for; the stand-in blocks ignore it.
package net.minecraft;

public interface class_3726 {
    static class_3726 standInAbsent() {
        return new class_3726() {
        };
    }
}
