// Stand-in for Minecraft's MapColor (intermediary class_3620): the map colour constants the mod's blocks use.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16026 = new class_3620();
    public static final class_3620 field_16010 = new class_3620();
    public static final class_3620 field_25706 = new class_3620();

    private class_3620() {
    }
}
