// Stand-in for Minecraft's ItemUsageContext (intermediary class_1838): a player using a held stack on a block face.
package net.minecraft;

public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_3965 hit;
    private final class_1799 stack;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this(player.method_37908(), player, hand, player.method_5998(hand), hit);
    }

    protected class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    protected final class_3965 standInHit() {
        return hit;
    }

    public class_2338 method_8037() {
        return hit.method_17777();
    }

    public class_2350 method_8038() {
        return hit.method_17780();
    }

    public class_243 method_17698() {
        return hit.method_17784();
    }

    public class_1799 method_8041() {
        return stack;
    }

    public class_1657 method_8036() {
        return player;
    }

    public class_1268 method_20287() {
        return hand;
    }

    public class_1937 method_8045() {
        return world;
    }

    // The horizontal direction the player looks along: yaw 0 south, 90 west, 180 north, 270 east.
    public class_2350 method_8042() {
        class_2350[] byQuarter = {class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034};
        // With no player, this stub takes yaw 0 and so gives south. Minecraft returns north in
        // that case.
        float yaw = player == null ? 0F : player.method_36454();
        return byQuarter[Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4)];
    }
}
