// Stand-in for Minecraft's ArrayPropertyDelegate (intermediary class_3919): int properties a screen handler syncs.
package net.minecraft;

public class class_3919 {
    private final int[] values;

    public class_3919(int size) {
        this.values = new int[size];
    }

    public int method_17390(int index) {
        return this.values[index];
    }

    public void method_17391(int index, int value) {
        this.values[index] = value;
    }

    public int method_17389() {
        return this.values.length;
    }
}
