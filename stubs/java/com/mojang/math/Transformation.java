// Stand-in for Minecraft's Transformation; written for hologrammod's test host, not the game's code.
package com.mojang.math;

import java.util.Locale;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Translation, left rotation, scale and right rotation of a display entity's model.
 */
public record Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
    @Override
    public String toString() {
        return "translation=" + vec(translation) + " rotation=" + quat(leftRotation) + " scale=" + vec(scale)
                + " right_rotation=" + quat(rightRotation);
    }

    private static String vec(Vector3f v) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }

    private static String quat(Quaternionf q) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f, %.3f)", q.x, q.y, q.z, q.w);
    }
}
