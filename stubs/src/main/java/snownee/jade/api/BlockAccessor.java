// Stand-in for Jade's BlockAccessor: the block looked at, with its world, position, state's
// block and block entity as the world holds them when the accessor is made.
package snownee.jade.api;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;

public final class BlockAccessor {
    private final class_1937 world;
    private final class_2338 pos;
    private final class_2248 block;
    private final class_2586 blockEntity;

    public BlockAccessor(class_1937 world, class_2338 pos) {
        this.world = world;
        this.pos = pos;
        this.block = world.method_8320(pos).method_26204();
        this.blockEntity = world.method_8321(pos);
    }

    public class_1937 getLevel() {
        return world;
    }

    public class_2338 getPosition() {
        return pos;
    }

    public class_2248 getBlock() {
        return block;
    }

    public class_2586 getBlockEntity() {
        return blockEntity;
    }
}
