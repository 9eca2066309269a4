// Stand-in for Minecraft's CraftingInventory (intermediary class_1715): a width x height recipe input grid that tells its handler of changes.
package net.minecraft;

public class class_1715 extends class_1277 {
    private final class_1703 handler;
    private final int width;
    private final int height;

    public class_1715(class_1703 handler, int width, int height) {
        super(width * height);
        this.handler = handler;
        this.width = width;
        this.height = height;
    }

    @Override
    public void method_5431() {
        this.handler.method_7609(this);
    }

    public void method_7683(class_1662 finder) {
        for (class_1799 stack : this.stacks) {
            finder.method_7400(stack);
        }
    }

    public class_9694 method_59961() {
        return class_9694.method_59986(this.width, this.height, this.stacks);
    }
}
