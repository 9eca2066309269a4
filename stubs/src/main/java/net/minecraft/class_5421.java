// Stand-in for Minecraft's RecipeBookCategory (intermediary class_5421): which recipe book tab a handler uses.
package net.minecraft;

public enum class_5421 {
    field_25763 // crafting
}
