// Stand-in for Minecraft's WorldSavePath (intermediary class_5218): a folder inside the world's save directory.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24182 = new class_5218("playerdata");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String method_27423() {
        return relativePath;
    }
}
