// Stand-in for Minecraft's EntityType (intermediary class_1299): names a kind of entity (only Cobblemon's stand-in makes one).
package net.minecraft;

public final class class_1299<T extends class_1297> {
    private final class_2960 id;

    public class_1299(class_2960 id) {
        this.id = id;
    }

    public String toString() {
        return id.toString();
    }
}
