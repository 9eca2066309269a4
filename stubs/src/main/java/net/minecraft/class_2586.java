// Stand-in for Minecraft's BlockEntity (intermediary class_2586): data kept at a position of a world, saved and synced as NBT.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    public class_2680 method_11010() {
        return cachedState;
    }

    public class_2591<?> method_11017() {
        return type;
    }

    void standInAttach(class_1937 world, class_2680 state) {
        this.field_11863 = world;
        this.cachedState = state;
        this.removed = false;
    }

    // Minecraft marks the chunk for saving; the stand-in world lives in memory only, so there is nothing to flag.
    public void method_5431() {
    }

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
    }

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
    }

    public class_2487 method_38244(class_7225.class_7874 registryLookup) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registryLookup);
        return nbt;
    }

    // The data sent to clients when the block entity is first seen or updated; empty unless overridden.
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        return new class_2487();
    }

    public class_2596<class_2602> method_38235() {
        return null;
    }

    void standInRead(class_2487 nbt, class_7225.class_7874 registryLookup) {
        method_11014(nbt, registryLookup);
    }

    public void method_11012() {
        this.removed = true;
    }

    public boolean method_11015() {
        return removed;
    }
}
