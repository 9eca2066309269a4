// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of real transform matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        this.stack.push(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        this.stack.push(new class_4665(new Matrix4f(this.stack.peek().matrix)));
    }

    public void method_22909() {
        if (this.stack.size() == 1) {
            throw new IllegalStateException("matrix stack underflow");
        }
        this.stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        this.method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        this.stack.peek().matrix.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        this.stack.peek().matrix.scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        this.stack.peek().matrix.rotate(rotation);
    }

    public class_4665 method_23760() {
        return this.stack.peek();
    }

    /**
     * Each entry holds only the position matrix; Minecraft's entries also keep a normal matrix,
     * which scale and rotate update.
     */
    public static final class class_4665 {
        private final Matrix4f matrix;

        private class_4665(Matrix4f matrix) {
            this.matrix = matrix;
        }

        public Matrix4f method_23761() {
            return this.matrix;
        }
    }
}
