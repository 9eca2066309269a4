// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): editable text with a cursor, max length,
// focus, editable flag and a change listener; typed characters and editing keys go to it while focused.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private boolean drawsBackground = true;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (this.text.length() > maxLength) {
            this.text = this.text.substring(0, maxLength);
            this.changed();
        }
    }

    public void method_1852(String text) {
        this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.cursor = this.text.length();
        this.changed();
    }

    public String method_1882() {
        return this.text;
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    private void changed() {
        if (this.changedListener != null) {
            this.changedListener.accept(this.text);
        }
    }

    private boolean takesInput() {
        return this.field_22764 && this.field_22763 && this.editable && this.method_25370();
    }

    private void write(String insert) {
        String next = this.text.substring(0, this.cursor) + insert + this.text.substring(this.cursor);
        if (next.length() > this.maxLength) {
            return;
        }
        this.text = next;
        this.cursor += insert.length();
        this.changed();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!this.takesInput()) {
            return false;
        }
        if (chr >= ' ' && chr != 127 && chr != '§') {
            this.write(String.valueOf(chr));
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!this.takesInput()) {
            return false;
        }
        // Modifiers are ignored and there is no selection or clipboard, unlike Minecraft, where
        // Ctrl and Shift select, copy, paste and jump by word.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (this.cursor > 0) {
                    this.text = this.text.substring(0, this.cursor - 1) + this.text.substring(this.cursor);
                    this.cursor--;
                    this.changed();
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (this.cursor < this.text.length()) {
                    this.text = this.text.substring(0, this.cursor) + this.text.substring(this.cursor + 1);
                    this.changed();
                }
            }
            case GLFW.GLFW_KEY_LEFT -> this.cursor = Math.max(0, this.cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> this.cursor = Math.min(this.text.length(), this.cursor + 1);
            case GLFW.GLFW_KEY_HOME -> this.cursor = 0;
            case GLFW.GLFW_KEY_END -> this.cursor = this.text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // The column is the click's offset divided by the width of one space and rounded, not
        // measured character by character as Minecraft does: with 4-pixel spaces, a click 10
        // pixels into the text gives 2.5, which becomes column 3.
        int column = (int) Math.round((mouseX - this.method_46426() - (this.drawsBackground ? 4 : 0)) / (double) this.textRenderer.method_1727(" "));
        this.cursor = Math.max(0, Math.min(this.text.length(), column));
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the text or the placeholder is drawn, at the widget's top edge; Minecraft also
        // draws the border, the cursor and the selection, and scrolls long text.
        int textX = this.method_46426() + (this.drawsBackground ? 4 : 0);
        if (this.text.isEmpty() && this.placeholder != null && !this.method_25370()) {
            context.method_51439(this.textRenderer, this.placeholder, textX, this.method_46427(), 0xFF707070, true);
        } else if (!this.text.isEmpty()) {
            context.method_51433(this.textRenderer, this.text, textX, this.method_46427(), this.editable ? 0xFFE0E0E0 : 0xFF707070, true);
        }
    }
}
