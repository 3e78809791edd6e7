/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands out a
 * DirectGraphics that does its drawing with MIDP 2.0 Graphics (fillTriangle, drawRegion).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                // Alpha is ignored here, unlike Nokia's, which blends.
                g.setColor(argb & 0xFFFFFF);
                // A fan of triangles from the first point covers any convex polygon.
                for (int i = 1; i + 1 < n; i++) {
                    g.fillTriangle(xs[xOffset], ys[yOffset], xs[xOffset + i], ys[yOffset + i],
                            xs[xOffset + i + 1], ys[yOffset + i + 1]);
                }
            }

            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                // Other manipulations are ignored.
                int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
