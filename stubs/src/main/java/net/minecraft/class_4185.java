// Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a clickable label that runs its press action.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public void method_25306() {
        this.onPress.method_25345(this);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        this.method_25306();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // A fully transparent button (alpha 0) shows nothing; the mod paints those itself.
        if (this.standInAlpha > 0.0F) {
            // Only the centred label is drawn, always in white; Minecraft also draws the button
            // texture and a hover state, and greys the label when the button is inactive.
            class_327 textRenderer = class_310.method_1551().field_1772;
            int textX = this.method_46426() + (this.method_25368() - textRenderer.method_27525(this.method_25369())) / 2;
            context.method_51439(textRenderer, this.method_25369(), textX, this.method_46427() + (this.method_25364() - 8) / 2, 0xFFFFFFFF, true);
        }
    }

    public interface class_4241 {
        void method_25345(class_4185 button);
    }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private class_7919 tooltip;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_7840 method_46436(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public class_4185 method_46431() {
            class_4185 button = new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
            button.method_47400(this.tooltip);
            return button;
        }
    }
}
