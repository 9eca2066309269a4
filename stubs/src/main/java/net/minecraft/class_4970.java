// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): the overridable block behaviour hooks, plus its Settings.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public abstract class class_4970 {
    protected class_4970(class_2251 settings) {
    }

    protected abstract MapCodec<? extends class_4970> method_53969();

    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return new MapCodec<>();
    }

    // Default: a block entity goes away when its block is replaced by another block.
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.method_31709() && !state.method_27852(newState.method_26204())) {
            world.method_8544(pos);
        }
    }

    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state;
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.standInCube(0, 0, 0, 1, 1, 1);
    }

    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return method_9530(state, world, pos, context);
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    // Stand-in for AbstractBlock.Settings (intermediary class_2251); Fabric's FabricBlockSettings extends it. Nothing
    // in the stand-in reads a setting (no mining, lighting or rendering), so it keeps none.
    public static class class_2251 {
        protected class_2251() {
        }
    }
}
