// Stand-in for Minecraft's CraftingResultSlot (intermediary class_1734): the output slot; taking from it uses up one of each input.
package net.minecraft;

public class class_1734 extends class_1735 {
    private final class_1715 input;

    public class_1734(class_1657 player, class_1715 input, class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.input = input;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        return false;
    }

    @Override
    public void method_7667(class_1657 player, class_1799 stack) {
        for (int slot = 0; slot < this.input.method_5439(); slot++) {
            if (!this.input.method_5438(slot).method_7960()) {
                this.input.method_5434(slot, 1);
            }
        }
        super.method_7667(player, stack);
    }
}
