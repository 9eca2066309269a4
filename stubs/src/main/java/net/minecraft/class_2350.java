// Stand-in for Minecraft's Direction (intermediary class_2350): the six block faces with their unit offsets.
package net.minecraft;

public enum class_2350 implements class_3542 {
    field_11033("down", 0, -1, 0),
    field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0),
    field_11034("east", 1, 0, 0);

    private final String name;
    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;

    class_2350(String name, int x, int y, int z) {
        this.name = name;
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
    }

    public int method_10148() {
        return offsetX;
    }

    public int method_10164() {
        return offsetY;
    }

    public int method_10165() {
        return offsetZ;
    }

    public class_2350 method_10153() {
        return values()[ordinal() ^ 1];
    }

    // Clockwise seen from above: north, east, south, west.
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    // Yaw of the face in degrees: south 0, west 90, north 180, east 270.
    public float method_10144() {
        return switch (this) {
            case field_11035 -> 0F;
            case field_11039 -> 90F;
            case field_11043 -> 180F;
            case field_11034 -> 270F;
            default -> 270F;
        };
    }

    @Override
    public String method_15434() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
