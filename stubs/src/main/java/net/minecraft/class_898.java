// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): renders nothing, counts the
// entities it was asked to render and has a fixed camera rotation.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
    private final Quaternionf rotation = new Quaternionf();
    public int standInRendered;

    public void method_3948(boolean renderShadows) {
    }

    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        this.standInRendered++;
    }

    public Quaternionf method_24197() {
        return this.rotation;
    }
}
