// Stand-in for Minecraft's Entity (intermediary class_1297): something in a world with a UUID, position, look angles and age.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean sneaking;
    public float field_5982;
    public float field_6004;
    public int field_6012;
    public boolean field_5960;

    protected class_1297(class_1937 world) {
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world instanceof class_3218 serverWorld ? serverWorld.method_8503() : null;
    }

    public class_5455 method_56673() {
        return world.method_30349();
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Moves the entity into another world (a dimension change) at the given position.
    public void standInMoveTo(class_1937 world, double x, double y, double z) {
        this.world = world;
        method_5814(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    // Velocity is not simulated by the stand-in: entities only move when set.
    public void method_18800(double x, double y, double z) {
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    // Nothing in the stand-in makes sounds.
    public void method_5880(boolean silent) {
    }

    public void method_5773() {
        field_6012++;
    }

    /**
     * Every entity gets a 0.6 by 1.8 box in every pose here; Minecraft takes the size from the
     * entity's type and, for players among others, from the pose.
     */
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18385(0.6F, 1.8F);
    }

    public float method_17681() {
        return method_18377(class_4050.field_18076).width;
    }

    public float method_17682() {
        return method_18377(class_4050.field_18076).height;
    }

    // Steps along the look ray from the eyes; the first point inside a block's outline shape is the hit.
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // The stub ignores tickDelta and includeFluids; Minecraft's raycast interpolates the eye
        // position and look direction with tickDelta and passes includeFluids on as the ray's
        // fluid handling.
        double eyeY = y + method_17682() * 0.9;
        double pitchRad = Math.toRadians(pitch);
        double yawRad = Math.toRadians(-yaw);
        double dx = Math.sin(yawRad) * Math.cos(pitchRad);
        double dy = -Math.sin(pitchRad);
        double dz = Math.cos(yawRad) * Math.cos(pitchRad);
        double px = x;
        double py = eyeY;
        double pz = z;
        for (double t = 0; t <= maxDistance; t += 0.01) {
            double cx = x + dx * t;
            double cy = eyeY + dy * t;
            double cz = z + dz * t;
            class_2338 pos = new class_2338((int) Math.floor(cx), (int) Math.floor(cy), (int) Math.floor(cz));
            class_2680 state = world.method_8320(pos);
            if (!state.method_26215()) {
                class_265 shape = state.method_26204().method_9530(state, world, pos, class_3726.standInAbsent());
                double ox = pos.method_10263();
                double oy = pos.method_10264();
                double oz = pos.method_10260();
                if (shape.standInContains(cx - ox, cy - oy, cz - oz)) {
                    class_2350 side = shape.standInFaceCrossed(px - ox, py - oy, pz - oz, cx - ox, cy - oy, cz - oz);
                    return new class_3965(new class_243(cx, cy, cz), side, pos, t == 0);
                }
            }
            px = cx;
            py = cy;
            pz = cz;
        }
        class_243 end = new class_243(x + dx * maxDistance, eyeY + dy * maxDistance, z + dz * maxDistance);
        return class_3965.method_17778(end, class_2350.field_11036, new class_2338((int) Math.floor(end.field_1352), (int) Math.floor(end.field_1351), (int) Math.floor(end.field_1350)));
    }
}
