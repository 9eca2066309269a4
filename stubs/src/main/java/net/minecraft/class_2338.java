// Stand-in for Minecraft's BlockPos (intermediary class_2338): an immutable block position.
package net.minecraft;

public class class_2338 extends class_2382 {
    /**
     * Writes three ints (12 bytes), unlike Minecraft, which packs the position into one long.
     */
    public static final class_9139<class_9129, class_2338> field_48404 = class_9139.method_56438((pos, buf) -> {
        buf.writeInt(pos.method_10263());
        buf.writeInt(pos.method_10264());
        buf.writeInt(pos.method_10260());
    }, buf -> new class_2338(buf.readInt(), buf.readInt(), buf.readInt()));

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10093(class_2350 direction) {
        return new class_2338(method_10263() + direction.method_10148(), method_10264() + direction.method_10164(), method_10260() + direction.method_10165());
    }

    public class_2338 method_10062() {
        return this;
    }
}
