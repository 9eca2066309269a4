// Stand-in for Minecraft's TextRenderer (intermediary class_327): measures text at a fixed 6 pixels per
// character and draws nothing; text drawn into the world (method_30882) is kept so a run can read it.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
    public static final int STAND_IN_CHAR_WIDTH = 6;
    public final java.util.List<String> standInWorldTexts = new java.util.ArrayList<>();

    public int method_1727(String text) {
        return text.length() * STAND_IN_CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return this.method_1727(text.getString());
    }

    // draw(text, x, y, color, shadow, matrix, consumers, layer, background, light): returns the end x.
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        this.standInWorldTexts.add(text.getString());
        return (int) x + this.method_27525(text);
    }

    public enum class_6415 {
        field_33993
    }
}
