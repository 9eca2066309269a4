// Stand-in for Minecraft's EntityDimensions (intermediary class_4048): an entity's width and height in blocks.
package net.minecraft;

public final class class_4048 {
    final float width;
    final float height;

    private class_4048(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height);
    }
}
