// Stand-in for Minecraft's EntityPose (intermediary class_4050): the body pose an entity's size is asked for.
package net.minecraft;

public enum class_4050 {
    field_18076
}
