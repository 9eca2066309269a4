// Stand-in for Minecraft's DrawContext (intermediary class_332): draws nothing, but keeps the strings,
// tooltips, items, entities and textures drawn in this frame so a run can read what a screen showed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    private int scissorDepth;
    public final List<String> standInTexts = new ArrayList<>();
    public final List<String> standInTooltips = new ArrayList<>();
    public final List<class_1799> standInItems = new ArrayList<>();
    public final List<class_1297> standInEntities = new ArrayList<>();
    public final List<class_2960> standInTextures = new ArrayList<>();

    public class_4587 method_51448() {
        return this.matrices;
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        this.standInTextures.add(texture);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        this.scissorDepth++;
    }

    public void method_44380() {
        if (this.scissorDepth == 0) {
            throw new IllegalStateException("scissor stack underflow");
        }
        this.scissorDepth--;
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        this.standInTexts.add(text);
        return x + textRenderer.method_1727(text);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return this.method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    /**
     * An ordered text is neither recorded nor measured, and x comes back unchanged, whereas
     * Minecraft returns where the drawn text ends.
     */
    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return x;
    }

    public void method_51427(class_1799 stack, int x, int y) {
        this.standInItems.add(stack);
    }

    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        this.standInTooltips.add(text.getString());
    }

    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        for (class_2561 line : lines) {
            this.standInTooltips.add(line.getString());
        }
    }

    /**
     * Only the item's name is recorded, while Minecraft's item tooltip also shows the stack's
     * further tooltip lines.
     */
    public void method_51446(class_327 textRenderer, class_1799 stack, int x, int y) {
        this.standInTooltips.add(stack.method_7964().getString());
    }
}
