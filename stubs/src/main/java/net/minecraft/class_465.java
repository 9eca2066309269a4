// Stand-in for Minecraft's HandledScreen (intermediary class_465): a screen over a screen handler. Draws
// background, widgets, slot items and foreground; a click on a slot becomes the interaction manager's slot
// click (shift = quick move), a click outside the panel throws the cursor stack, Escape or the inventory
// key closes it.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected final class_2561 field_29347;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected int field_25270;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_29347 = class_2561.method_43471("container.inventory");
        this.field_25270 = this.field_2779 - 94;
    }

    @Override
    protected void method_25426() {
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(this.field_22793, this.field_22785, this.field_25267, this.field_25268, 0xFF404040, false);
        // The inventory title reuses the main title's x, whereas Minecraft has a separate x for
        // the inventory title.
        context.method_51439(this.field_22793, this.field_29347, this.field_25267, this.field_25270, 0xFF404040, false);
    }

    // renderBackground: the screen's background, then the panel.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        this.method_2389(context, delta, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().method_22903();
        context.method_51448().method_46416(this.field_2776, this.field_2800, 0.0F);
        // Only slot items are drawn, with no stack counts, slot highlight or tooltips as in
        // Minecraft.
        for (class_1735 slot : this.field_2797.field_7761) {
            if (!slot.method_7677().method_7960()) {
                context.method_51427(slot.method_7677(), slot.field_7873, slot.field_7872);
            }
        }
        this.method_2388(context, mouseX, mouseY);
        context.method_51448().method_22909();
        if (!this.field_2797.method_34255().method_7960()) {
            context.method_51427(this.field_2797.method_34255(), mouseX - 8, mouseY - 8);
        }
    }

    // isPointWithinBounds: a rectangle relative to the panel, with a one pixel margin.
    protected boolean method_2378(int x, int y, int width, int height, double pointX, double pointY) {
        double localX = pointX - this.field_2776;
        double localY = pointY - this.field_2800;
        return localX >= x - 1 && localX < x + width + 1 && localY >= y - 1 && localY < y + height + 1;
    }

    private class_1735 slotAt(double mouseX, double mouseY) {
        for (class_1735 slot : this.field_2797.field_7761) {
            // Minecraft also skips disabled slots here.
            if (this.method_2378(slot.field_7873, slot.field_7872, 16, 16, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        class_1735 slot = this.slotAt(mouseX, mouseY);
        if (slot != null) {
            // There is no drag-splitting, double-click collecting or middle-click cloning here,
            // unlike Minecraft.
            this.method_2383(slot, slot.field_7874, button, method_25442() ? class_1713.field_7794 : class_1713.field_7790);
            return true;
        }
        boolean outside = mouseX < this.field_2776 || mouseY < this.field_2800
                || mouseX >= this.field_2776 + this.field_2792 || mouseY >= this.field_2800 + this.field_2779;
        if (outside) {
            this.method_2383(null, -999, button, class_1713.field_7790);
            return true;
        }
        return false;
    }

    // onMouseClick: sends the slot click through the interaction manager.
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        if (slot != null) {
            slotId = slot.field_7874;
        }
        this.field_22787.field_1761.method_2906(this.field_2797.field_7763, slotId, button, actionType, this.field_22787.field_1724);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Minecraft also handles the hotbar number keys and the drop and pick keys on the hovered
        // slot here.
        if (this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            this.method_25419();
            return true;
        }
        return false;
    }

    @Override
    public void method_25432() {
        if (this.field_22787.field_1724 != null) {
            this.field_2797.method_7595(this.field_22787.field_1724);
        }
    }

    @Override
    public final void method_25393() {
        // Minecraft ticks only while the player is alive and closes the screen otherwise.
        this.method_37432();
    }

    protected void method_37432() {
    }

    // Closing tells the server (its handler closes) and returns the client to no screen.
    @Override
    public void method_25419() {
        this.field_22787.standInCloseHandledScreen();
    }
}
