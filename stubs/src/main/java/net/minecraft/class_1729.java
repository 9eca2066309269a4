// Stand-in for Minecraft's AbstractRecipeScreenHandler (intermediary class_1729): a screen handler with a crafting grid the recipe book fills.
package net.minecraft;

public abstract class class_1729<I, R> extends class_1703 {
    protected class_1729(class_3917<?> type, int syncId) {
        super(type, syncId);
    }
}
