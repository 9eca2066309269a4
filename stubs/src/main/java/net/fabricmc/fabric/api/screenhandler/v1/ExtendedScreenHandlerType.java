// Stand-in for Fabric API's ExtendedScreenHandlerType: a screen handler type whose client handler is built from opening data sent through the type's packet codec (contract 1).
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_3917;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class ExtendedScreenHandlerType<T extends class_1703, D> extends class_3917<T> {
    private final ExtendedFactory<T, D> factory;
    private final class_9139<? super class_9129, D> packetCodec;

    public ExtendedScreenHandlerType(ExtendedFactory<T, D> factory, class_9139<? super class_9129, D> packetCodec) {
        super((syncId, inventory) -> {
            throw new UnsupportedOperationException("An extended screen handler type needs its opening data");
        });
        this.factory = factory;
        this.packetCodec = packetCodec;
    }

    @Override
    public T standInCreateClient(int syncId, class_1661 playerInventory, class_9129 openingData) {
        return factory.create(syncId, playerInventory, packetCodec.decode(openingData));
    }

    @SuppressWarnings("unchecked")
    public void standInEncode(class_9129 buf, Object data) {
        packetCodec.encode(buf, (D) data);
    }

    @FunctionalInterface
    public interface ExtendedFactory<T extends class_1703, D> {
        T create(int syncId, class_1661 inventory, D data);
    }
}
