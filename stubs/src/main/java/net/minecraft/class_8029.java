// Stand-in for Minecraft's ScreenPos (intermediary class_8029): an x/y position on the screen.
package net.minecraft;

public record class_8029(int comp_1193, int comp_1194) {
}
