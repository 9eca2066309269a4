// Stand-in for Minecraft's CustomPayload (intermediary class_8710): a mod packet body with its type id.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    // Stand-in for CustomPayload.Id: the payload type's identifier.
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
