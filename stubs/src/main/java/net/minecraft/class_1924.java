// Stand-in for Minecraft's WorldView (intermediary class_1924): a block view that is a world.
package net.minecraft;

public interface class_1924 extends class_1922 {
}
