// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): where renderers would send
// their vertices; the stand-in draws nothing, so it has no members.
package net.minecraft;

public interface class_4597 {
}
