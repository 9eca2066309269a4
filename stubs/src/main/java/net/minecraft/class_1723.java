// Stand-in for Minecraft's PlayerScreenHandler (intermediary class_1723): the handler a player has open when no screen is.
package net.minecraft;

public final class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        super(null, 0);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }
}
