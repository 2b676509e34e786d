/*
 * Picks random HSB colors that stand apart from colors already in use, and averages two colors
 * channel by channel.
 */
package com.evlarix.kdxplore.util;

import java.awt.Color;
import java.util.Collection;
import java.util.Random;

public class Coloring {

    private static Random random = new Random();

    public static Color getNextColor(Collection<Color> existingColors, float minBrightness) {
        // Minimum difference needed in at least one RGB channel; it drops by one after each
        // rejected candidate, so at -1 every candidate passes and the loop ends within 42 tries.
        int diffExpected = 40;

        while (true) {
            float h = random.nextFloat();
            float s = random.nextFloat();
            // Brightness lies in [minBrightness, 1), for example 0.8 to 1 with the default.
            float b = minBrightness + ((1f - minBrightness) * random.nextFloat());
            Color cc = Color.getHSBColor(h, s, b);

            Color c = cc; // effectively final
            int diffExp = diffExpected; // effectively final
            // An empty collection matches trivially, so the first candidate is returned.
            if (existingColors.stream().allMatch(e -> {
                return Math.abs(e.getRed() - c.getRed()) > diffExp
                        || Math.abs(e.getGreen() - c.getGreen()) > diffExp
                        || Math.abs(e.getBlue() - c.getBlue()) > diffExp;
            })) {
                return cc;
            }

            diffExpected--;
        }
    }

    public static Color getNextColor(Collection<Color> existingColors) {
        return getNextColor(existingColors, 0.8f);
    }

    public static Color getAverage(Color color, Color color2) {
        // Integer division truncates, so a red of 255 and a red of 0 average to 127.
        return new Color((color.getRed() + color2.getRed()) / 2, (color.getGreen() + color2.getGreen()) / 2, (color.getBlue() + color2.getBlue()) / 2);
    }
}
