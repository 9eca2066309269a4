// Stand-in for Minecraft's Screen (intermediary class_437): keeps its children, gets init with a window
// size and passes mouse and key events to them; draws only into the stand-in DrawContext.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;
    // Fabric's Screens.getButtons view: the screen's widgets; adding one makes it a drawn, clickable child.
    public final List<class_339> standInButtons = new AbstractList<>() {
        public class_339 get(int index) {
            return widgets().get(index);
        }

        public int size() {
            return widgets().size();
        }

        public void add(int index, class_339 widget) {
            method_37063(widget);
        }
    };
    // Fabric's ScreenEvents.afterRender callbacks, run by the client's frame after the screen renders.
    public final List<class_4068> standInAfterRender = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    private List<class_339> widgets() {
        List<class_339> list = new ArrayList<>();
        for (class_4068 drawable : this.drawables) {
            if (drawable instanceof class_339 widget) {
                list.add(widget);
            }
        }
        return list;
    }

    // init(client, width, height): clears the children and runs method_25426.
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.method_37067();
        this.standInAfterRender.clear(); // Fabric gives a screen fresh ScreenEvents on each init
        this.focused = null;
        this.method_25426();
    }

    protected void method_25426() {
    }

    public void method_25432() {
    }

    public void method_25393() {
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    /**
     * This draws nothing, whereas Minecraft paints a darkened or panorama background here.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    // render: the background first, then the drawn children.
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(this.drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        this.drawables.add(child);
        this.children.add(child);
        return child;
    }

    protected <T extends class_364> T method_25429(T child) {
        this.children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        this.children.remove(child);
        if (child instanceof class_4068 drawable) {
            this.drawables.remove(drawable);
        }
        if (this.focused == child) {
            this.focused = null;
        }
    }

    protected void method_37067() {
        this.children.clear();
        this.drawables.clear();
    }

    public void method_25395(class_364 element) {
        if (this.focused != null && this.focused != element) {
            this.focused.method_25365(false);
        }
        if (element != null) {
            element.method_25365(true);
        }
        this.focused = element;
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(this.children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                this.method_25395(child);
                this.dragging = button == GLFW.GLFW_MOUSE_BUTTON_LEFT;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        this.dragging = false;
        for (class_364 child : List.copyOf(this.children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25406(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return this.focused != null && this.dragging && button == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && this.focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : List.copyOf(this.children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes the screen here; Minecraft first asks shouldCloseOnEsc and also
        // moves focus with Tab and the arrow keys.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        return this.focused != null && this.focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return this.focused != null && this.focused.method_25400(chr, modifiers);
    }

    public static boolean method_25442() {
        return class_3675.method_15987(0L, GLFW.GLFW_KEY_LEFT_SHIFT) || class_3675.method_15987(0L, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean method_25441() {
        return class_3675.method_15987(0L, GLFW.GLFW_KEY_LEFT_CONTROL) || class_3675.method_15987(0L, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }
}
