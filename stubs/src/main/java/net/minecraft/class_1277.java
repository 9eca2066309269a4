// Stand-in for Minecraft's SimpleInventory (intermediary class_1277): a fixed number of stacks in memory.
package net.minecraft;

public class class_1277 implements class_1263 {
    protected final class_2371<class_1799> stacks;

    public class_1277(int size) {
        this.stacks = class_2371.method_10213(size, class_1799.field_8037);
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
            this.method_5431();
        }
        return taken;
    }

    public class_1799 method_5441(int slot) {
        return slot >= 0 && slot < this.stacks.size() ? this.stacks.set(slot, class_1799.field_8037) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.stacks.set(slot, stack);
        this.method_5431();
    }

    /**
     * An empty body here, unlike Minecraft's SimpleInventory, whose markDirty calls each
     * registered inventory listener.
     */
    @Override
    public void method_5431() {
    }
}
