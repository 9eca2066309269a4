// Stand-in for Minecraft's LivingEntity (intermediary class_1309): an entity with hands and body/head yaw fields.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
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

    // Body and head turning are not simulated: nothing in the stand-in reads them.
    public void method_5636(float bodyYaw) {
    }

    public void method_5847(float headYaw) {
    }
}
