// Stand-in for Minecraft's ChestBlock (intermediary class_2281): a plain container block whose block entity (class_2595)
// is an inventory; single chests only.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2281 extends class_2237 {
    public class_2281(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return method_54094(class_2281::new);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2595(pos, state);
    }
}
