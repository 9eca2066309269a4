// Stand-in for Minecraft's CustomModelDataComponent (intermediary class_9280): a number that picks an item model.
package net.minecraft;

public record class_9280(int comp_2382) {
}
