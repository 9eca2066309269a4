// Stand-in for Minecraft's VoxelShape (intermediary class_265): a union of plain boxes in block-local coordinates (0..1).
package net.minecraft;

import java.util.List;

public final class class_265 {
    final List<double[]> boxes;

    class_265(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    // Whether a block-local point lies inside one of the boxes.
    boolean standInContains(double x, double y, double z) {
        for (double[] b : boxes) {
            if (x >= b[0] && x <= b[3] && y >= b[1] && y <= b[4] && z >= b[2] && z <= b[5]) {
                return true;
            }
        }
        return false;
    }

    // The face of the containing box that a step from the previous point into (x, y, z) crossed.
    class_2350 standInFaceCrossed(double px, double py, double pz, double x, double y, double z) {
        for (double[] b : boxes) {
            if (x >= b[0] && x <= b[3] && y >= b[1] && y <= b[4] && z >= b[2] && z <= b[5]) {
                if (px < b[0]) {
                    return class_2350.field_11039;
                }
                if (px > b[3]) {
                    return class_2350.field_11034;
                }
                if (py < b[1]) {
                    return class_2350.field_11033;
                }
                if (py > b[4]) {
                    return class_2350.field_11036;
                }
                return pz < b[2] ? class_2350.field_11043 : class_2350.field_11035;
            }
        }
        return class_2350.field_11036;
    }
}
