// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a positioned widget with a message,
// tooltip, active/visible flags and focus; a left click inside it runs method_25348.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;
    private int width;
    private final int height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;
    protected float standInAlpha = 1.0F;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return this.x;
    }

    public int method_46427() {
        return this.y;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int method_25368() {
        return this.width;
    }

    public int method_25364() {
        return this.height;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public class_2561 method_25369() {
        return this.message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_25350(float alpha) {
        this.standInAlpha = alpha;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_25370() {
        return this.focused;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return this.field_22763 && this.field_22764 && mouseX >= this.x && mouseY >= this.y
                && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !this.method_25405(mouseX, mouseY)) {
            return false;
        }
        // Unlike Minecraft, no click sound is played before the click handler runs.
        this.method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!this.field_22764) {
            return;
        }
        this.method_48579(context, mouseX, mouseY, delta);
        if (this.tooltip != null && this.method_25405(mouseX, mouseY)) {
            context.method_51438(class_310.method_1551().field_1772, this.tooltip.standInText(), mouseX, mouseY);
        }
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);
}
