// Stand-in for Minecraft's Block (intermediary class_2248): owns its state manager and default state, and the placement hooks.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2248 extends class_4970 implements class_1935 {
    // The block of empty positions in a stand-in world.
    static final class_2248 STAND_IN_AIR = new class_2248(new class_4970.class_2251());

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;
    class_1792 standInItem;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.field_10647 = builder.standInBuild(class_2680::new);
        method_9590(this.field_10647.method_11664());
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return method_54094(class_2248::new);
    }

    // A box in 1/16-block pixels.
    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return class_259.standInCube(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    public final class_2680 method_9564() {
        return this.defaultState;
    }

    public class_2680 method_9605(class_1750 ctx) {
        return method_9564();
    }

    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {
    }

    // The item a BlockItem was made for this block with; air when there is none.
    @Override
    public class_1792 method_8389() {
        return this.standInItem == null ? class_1802.field_8162 : this.standInItem;
    }
}
