// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a player with a profile, inventory, abilities and screen
// handler. Each player object has its own inventory: the client player is a separate object whose inventory the host
// (StandInHost) keeps a copy of the server player's one. Messages sent to the player are kept in standInMessages.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory;
    private final class_1656 abilities = new class_1656();
    private class_1799 offHand = class_1799.field_8037;
    public final class_1703 field_7498;
    public class_1703 field_7512;
    public final List<class_2561> standInMessages = new ArrayList<>();

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1723(inventory);
        this.field_7512 = field_7498;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public boolean method_7337() {
        return abilities.field_7477;
    }

    // Chat and action-bar (overlay) messages alike are kept in arrival order.
    public void method_7353(class_2561 message, boolean overlay) {
        standInMessages.add(message);
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : offHand;
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            inventory.method_5447(inventory.field_7545, stack);
        } else {
            offHand = stack;
        }
    }

    public OptionalInt method_17355(class_3908 factory) {
        return OptionalInt.empty();
    }

    // Drops the stack as an item entity at the player's eyes; nothing for an empty stack.
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318() + 1.32, method_23321(), stack);
        method_37908().method_8649(item);
        return item;
    }
}
