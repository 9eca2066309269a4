// Stand-in for Minecraft's ScreenHandlerType (intermediary class_3917): a registered kind of screen handler and its client factory.
package net.minecraft;

public class class_3917<T extends class_1703> {
    private final class_3918<T> factory;

    public class_3917(class_3918<T> factory) {
        this.factory = factory;
    }

    // Contract 1: builds the client twin; a plain type has no opening data and ignores it.
    public T standInCreateClient(int syncId, class_1661 playerInventory, class_9129 openingData) {
        return this.factory.create(syncId, playerInventory);
    }

    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 playerInventory);
    }
}
