// Stand-in for Minecraft's RecipeBookWidget (intermediary class_507): a recipe book panel that can be opened
// beside a crafting screen (shifting the screen right) and takes clicks inside itself while open. It shows
// no recipes.
package net.minecraft;

public class class_507 {
    private static final int WIDTH = 147;
    private static final int HEIGHT = 166;
    private int parentWidth;
    private int parentHeight;
    private boolean narrow;
    private boolean open;

    public void method_2597(int parentWidth, int parentHeight, class_310 client, boolean narrow, class_1729<?, ?> handler) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.narrow = narrow;
    }

    // findLeftEdge: where the parent panel starts; shifted right while the book is open beside it.
    public int method_2595(int width, int backgroundWidth) {
        return this.open && !this.narrow ? 177 + (width - backgroundWidth - 200) / 2 : (width - backgroundWidth) / 2;
    }

    public void method_2591() {
        this.open = !this.open;
    }

    private boolean inside(double mouseX, double mouseY) {
        int left = (this.parentWidth - WIDTH) / 2 - (this.narrow ? 0 : 86);
        int top = (this.parentHeight - HEIGHT) / 2;
        return mouseX >= left && mouseX < left + WIDTH && mouseY >= top && mouseY < top + HEIGHT;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        return this.open && this.inside(mouseX, mouseY);
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_2581(class_332 context, int x, int y, boolean resultHasPadding, float delta) {
    }

    public void method_2601(class_332 context, int x, int y, int mouseX, int mouseY) {
    }

    public void method_2590() {
    }

    public void method_2600(class_1735 slot) {
    }

    public void method_2592() {
    }
}
