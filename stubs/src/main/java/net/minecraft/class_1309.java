// Stand-in for Minecraft's LivingEntity (intermediary class_1309): an entity with hands and body/head turning.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private float bodyYaw;
    private float headYaw;
    public float field_6220;
    public float field_6259;

    protected class_1309(class_1937 world) {
        super(world);
    }

    public class_1799 method_5998(class_1268 hand) {
        return class_1799.field_8037;
    }

    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    public class_1799 method_6079() {
        return method_5998(class_1268.field_5810);
    }

    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        field_6220 = bodyYaw;
        field_6259 = headYaw;
    }
}
