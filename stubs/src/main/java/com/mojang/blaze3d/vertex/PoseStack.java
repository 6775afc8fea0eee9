// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.vertex.PoseStack): only what mekmi calls; written from mekmi's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of translate/scale transforms (enough for the 2D and block-entity drawing the mod does). */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(0, 0, 0, 1, 1, 1));
    }

    public void pushPose() {
        Pose p = stack.peek();
        stack.push(new Pose(p.tx, p.ty, p.tz, p.sx, p.sy, p.sz));
    }

    public void popPose() {
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public void translate(float x, float y, float z) {
        Pose p = stack.peek();
        p.tx += x * p.sx;
        p.ty += y * p.sy;
        p.tz += z * p.sz;
    }

    public void scale(float x, float y, float z) {
        Pose p = stack.peek();
        p.sx *= x;
        p.sy *= y;
        p.sz *= z;
    }

    /**
     * Holds only a translation and a per-axis scale, unlike Minecraft's Pose, which keeps full
     * pose and normal matrices, so rotations cannot be expressed here.
     */
    public static final class Pose {
        float tx;
        float ty;
        float tz;
        float sx;
        float sy;
        float sz;

        Pose(float tx, float ty, float tz, float sx, float sy, float sz) {
            this.tx = tx;
            this.ty = ty;
            this.tz = tz;
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
        }

        public float transformX(float x) {
            return tx + x * sx;
        }

        public float transformY(float y) {
            return ty + y * sy;
        }

        public float transformZ(float z) {
            return tz + z * sz;
        }
    }
}
