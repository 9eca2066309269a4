// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (intermediary class_2622): a block entity's update packet. It carries
// nothing: the stand-in's client world copies block entity data itself (class_3218).
package net.minecraft;

public final class class_2622 implements class_2596<class_2602> {
    private class_2622() {
    }

    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622();
    }
}
