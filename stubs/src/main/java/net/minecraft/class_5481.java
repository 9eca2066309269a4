// Stand-in for Minecraft's OrderedText (intermediary class_5481): a line of styled text ready to draw.
package net.minecraft;

public interface class_5481 {
}
