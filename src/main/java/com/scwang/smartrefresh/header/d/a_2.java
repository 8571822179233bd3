/*
 * Color helpers. a alpha-composites two ARGB colors, with the base drawn over the overlay. b swaps
 * in a new alpha byte while keeping the RGB bits.
 */
package com.scwang.smartrefresh.header.d;

import android.graphics.Color;

@SuppressWarnings("WeakerAccess")
public final class a_2 {

    /**
     * Composites the two colors, with baseColor drawn over overlayColor.
     */
    public static int a(int baseColor, int overlayColor) {
        final int srcA = Color.alpha(overlayColor);
        final int dstA = Color.alpha(baseColor);

        // With an opaque base (dstA 255), outA is 255 and each channel equals the base's. With a
        // fully transparent base, outA equals srcA and the overlay's channels come through
        // unchanged.
        final int outA = compositeAlpha(dstA, srcA);
        final int outR = compositeComponent(Color.red(baseColor), dstA, Color.red(overlayColor), srcA, outA);
        final int outG = compositeComponent(Color.green(baseColor), dstA, Color.green(overlayColor), srcA, outA);
        final int outB = compositeComponent(Color.blue(baseColor), dstA, Color.blue(overlayColor), srcA, outA);

        return Color.argb(outA, outR, outG, outB);
    }

    private static int compositeAlpha(int dstA, int srcA) {
        // Integer division truncates: with srcA 128 and dstA 128, 127*127/255 is 63, so outA is
        // 192.
        return 0xFF - (((0xFF - srcA) * (0xFF - dstA)) / 0xFF);
    }

    private static int compositeComponent(int dst, int dstA, int src, int srcA, int outA) {
        // Both alphas are 0 here, and returning early avoids dividing by zero.
        if (outA == 0) return 0;

        final int outC = (dst * 0xFF * dstA + src * srcA * (0xFF - dstA)) / (outA * 0xFF);

        return outC;
    }

    public static int b(int color, int alpha) {
        // An alpha of 256 would shift entirely out of the int and give alpha 0, so out-of-range
        // values are rejected.
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // & binds before |, so the mask keeps RGB before the alpha is added: 0xFF112233 with alpha
        // 0x80 gives 0x80112233.
        return color & 0x00ffffff | alpha << 24;
    }
}
