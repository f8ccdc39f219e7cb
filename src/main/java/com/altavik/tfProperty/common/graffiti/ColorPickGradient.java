/*
 * Maps a position from 0 to 1 on a seven-stop color bar to a color by linear interpolation between
 * the two stops around it.
 */
package com.altavik.tfProperty.common.graffiti;

import android.graphics.Color;

/**
 * 取色条的渐变色，getColor 取渐变上某一点的颜色
 */
public class ColorPickGradient {
    public static final int[] PICK_COLOR_BAR_COLORS = new int[]{
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};
    public static final float[] PICK_COLOR_BAR_POSITIONS = new float[]{0f, 1 / 6f, 2 / 6f, 3 / 6f, 4 / 6f, 5 / 6f, 1f};

    /**
     * @param ratio 0 到 1 之间的位置
     */
    public int getColor(float ratio) {
        ratio = Math.max(0f, Math.min(1f, ratio));
        int i = 1;
        // Stops at the first stop at or above ratio; capping i below the last index keeps i - 1
        // and i in range, so a ratio of 1 falls in the last segment.
        while (i < PICK_COLOR_BAR_POSITIONS.length - 1 && ratio > PICK_COLOR_BAR_POSITIONS[i]) {
            i++;
        }
        float start = PICK_COLOR_BAR_POSITIONS[i - 1];
        // For ratio 0.25, i ends at 2, start is 1/6 and t is 0.5, so yellow to green gives red
        // channel round(127.5) = 128.
        float t = (ratio - start) / (PICK_COLOR_BAR_POSITIONS[i] - start);
        int from = PICK_COLOR_BAR_COLORS[i - 1];
        int to = PICK_COLOR_BAR_COLORS[i];
        return Color.argb(mix(Color.alpha(from), Color.alpha(to), t), mix(Color.red(from), Color.red(to), t),
                mix(Color.green(from), Color.green(to), t), mix(Color.blue(from), Color.blue(to), t));
    }

    private int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }
}
