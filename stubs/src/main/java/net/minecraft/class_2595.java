// Stand-in for Minecraft's ChestBlockEntity (intermediary class_2595): the chest's 27 stacks, an inventory in memory.
package net.minecraft;

public class class_2595 extends class_2586 implements class_1263 {
    private final class_2371<class_1799> stacks = class_2371.method_10213(27, class_1799.field_8037);

    public class_2595(class_2338 pos, class_2680 state) {
        super(class_2591.field_11914, pos, state);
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

    @Override
    public class_1799 method_5441(int slot) {
        return class_1263.standInTake(this.stacks, slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.stacks.set(slot, stack);
        this.method_5431();
    }
}
