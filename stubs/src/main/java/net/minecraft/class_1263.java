// Stand-in for Minecraft's Inventory (intermediary class_1263): indexed stack storage.
package net.minecraft;

import java.util.List;

public interface class_1263 {
    int method_5439();

    class_1799 method_5438(int slot);

    class_1799 method_5434(int slot, int amount);

    void method_5447(int slot, class_1799 stack);

    void method_5431();

    // Helper for the list-backed stand-ins: split off up to amount.
    static class_1799 standInSplit(List<class_1799> stacks, int slot, int amount) {
        if (slot < 0 || slot >= stacks.size() || amount <= 0 || stacks.get(slot).method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 stack = stacks.get(slot);
        class_1799 taken = stack.method_46651(Math.min(amount, stack.method_7947()));
        stack.method_7934(taken.method_7947());
        return taken;
    }
}
