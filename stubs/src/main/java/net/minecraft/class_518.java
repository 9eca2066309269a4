// Stand-in for Minecraft's RecipeBookProvider (intermediary class_518): a screen that has a recipe book.
package net.minecraft;

public interface class_518 {
    void method_16891();

    class_507 method_2659();
}
