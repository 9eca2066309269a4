// Stand-in for Minecraft's BlockItem (intermediary class_1747): the item of a block; using it places the block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        block.standInItem = this;
    }

    // A block item is named after its block ("block.<namespace>.<path>").
    @Override
    public String method_7876() {
        class_2960 id = class_7923.field_41175.method_10221(block);
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return method_7712(new class_1750(context));
    }

    // Minecraft's order: the placement state, the block set, the block's onPlaced, then the stack shrinks.
    public class_1269 method_7712(class_1750 context) {
        if (!context.method_7716()) {
            return class_1269.field_5814;
        }
        class_2680 state = block.method_9605(context);
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        if (state == null || !world.method_8652(pos, state, 11)) {
            return class_1269.field_5814;
        }
        class_2680 placed = world.method_8320(pos);
        class_1799 stack = context.method_8041();
        if (placed.method_27852(block)) {
            block.method_9567(world, pos, placed, context.method_8036(), stack);
        }
        class_1657 player = context.method_8036();
        if (player == null || !player.method_7337()) {
            stack.method_7934(1);
        }
        return class_1269.field_5812;
    }
}
