// Stand-in for Minecraft's CraftingInventory (intermediary class_1715): a width x height recipe input grid that tells its handler of changes.
package net.minecraft;

public class class_1715 implements class_1263 {
    private final class_2371<class_1799> stacks;
    private final class_1703 handler;
    private final int width;
    private final int height;

    public class_1715(class_1703 handler, int width, int height) {
        this.stacks = class_2371.method_10213(width * height, class_1799.field_8037);
        this.handler = handler;
        this.width = width;
        this.height = height;
    }

    @Override
    public int method_5439() {
        return this.stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < this.stacks.size() ? this.stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = class_1263.standInSplit(this.stacks, slot, amount);
        if (!taken.method_7960()) {
            this.handler.method_7609(this);
        }
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        return class_1263.standInTake(this.stacks, slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.stacks.set(slot, stack);
        this.handler.method_7609(this);
    }

    @Override
    public void method_5431() {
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
