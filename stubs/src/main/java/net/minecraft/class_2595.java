// Stand-in for Minecraft's ChestBlockEntity (intermediary class_2595): the chest's 27 stacks, an inventory in memory.
package net.minecraft;

/**
 * Has no loot table, so reading a slot never fills the chest as Minecraft's can.
 */
public class class_2595 extends class_2586 implements class_1263 {
    private final class_1277 inventory = new class_1277(27) {
        @Override
        public void method_5431() {
            class_2595.this.method_5431();
        }
    };

    public class_2595(class_2338 pos, class_2680 state) {
        super(class_2591.field_11914, pos, state);
    }

    @Override
    public int method_5439() {
        return this.inventory.method_5439();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return this.inventory.method_5438(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return this.inventory.method_5434(slot, amount);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.inventory.method_5447(slot, stack);
    }
}
