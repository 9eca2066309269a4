// Stand-in for Minecraft's InventoryScreen (intermediary class_490): only its entity drawing helper is used.
package net.minecraft;

public final class class_490 {
    private class_490() {
    }

    // drawEntity(context, x1, y1, x2, y2, size, yOffset, mouseX, mouseY, entity): noted in the frame.
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float yOffset,
            float mouseX, float mouseY, class_1309 entity) {
        context.standInEntities.add(entity);
    }
}
