// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 main slots (0-8 hotbar) and the selected hotbar slot.
package net.minecraft;

public class class_1661 implements class_1263 {
    public final class_1657 field_7546;
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public int field_7545;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    public class_1799 method_7391() {
        return this.field_7547.get(this.field_7545);
    }

    // Merges into matching stacks (selected slot first), then fills empty slots; the stack shrinks
    // in place and the result says whether all of it went in.
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        this.mergeInto(this.field_7545, stack);
        for (int slot = 0; slot < this.field_7547.size() && !stack.method_7960(); slot++) {
            this.mergeInto(slot, stack);
        }
        for (int slot = 0; slot < this.field_7547.size() && !stack.method_7960(); slot++) {
            if (this.field_7547.get(slot).method_7960()) {
                int moved = Math.min(stack.method_7947(), Math.min(99, stack.method_7914()));
                this.field_7547.set(slot, stack.method_46651(moved));
                stack.method_7934(moved);
            }
        }
        return stack.method_7960();
    }

    private void mergeInto(int slot, class_1799 stack) {
        class_1799 current = this.field_7547.get(slot);
        if (current.method_7960() || !class_1799.method_31577(current, stack)) {
            return;
        }
        int moved = Math.min(stack.method_7947(), Math.min(99, current.method_7914()) - current.method_7947());
        if (moved > 0) {
            current.method_7933(moved);
            stack.method_7934(moved);
        }
    }

    @Override
    public int method_5439() {
        // Reports only the 36 main slots, whereas Minecraft's player inventory also counts its
        // four armor slots and off-hand slot, 41 in all.
        return this.field_7547.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < this.field_7547.size() ? this.field_7547.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return class_1263.standInSplit(this.field_7547, slot, amount);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.field_7547.set(slot, stack);
    }

    @Override
    public void method_5431() {
    }
}
