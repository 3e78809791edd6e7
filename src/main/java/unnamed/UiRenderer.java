/*
 * Provides drawing helpers for menus, text, widgets and sprite animations, all drawing through the
 * static Graphics that setGraphics stores. setGraphics must therefore run before any draw call.
 * Sprite-sheet helpers such as drawSpriteFrame, drawScrollBar, drawNumberText, drawHeader and
 * drawSoftKeys also need loadResources to have filled sheet and frameRects. TileMap sprites are
 * composed part by part, and a direction index mirrors part offsets, anchors and transforms. Text
 * can carry inline "#n" style markers, and two per-instance phase counters drive the
 * pulsing-rectangle and header bobbing effects across successive frames.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {
   /**
    * The constructor assigns this field, so the most recently constructed renderer is the one
    * getInstance returns.
    */
   private static UiRenderer instance;
   public static Graphics graphics;
   /**
    * Nokia DirectGraphics wrapper obtained from the same Graphics that setGraphics stores.
    */
   private static DirectGraphics g2d;
   /**
    * One row per direction. Row 1 swaps each unmirrored transform index 0–3 with its mirrored
    * counterpart 4–7; for example, direction 1 with transform 2 yields 6.
    */
   private byte[][] transformTable;
   /**
    * Multiplies each part's x offset so that direction 1 mirrors the layout horizontally.
    */
   private byte[] directionSign = new byte[]{1, -1};
   /**
    * Used as the drawRegion anchor per direction: 20 is TOP|LEFT and 24 is TOP|RIGHT, so mirrored
    * sprites hang from their right edge.
    */
   private int[] frameSizes = new int[]{20, 24};
   /**
    * Maps transform indices to MIDP drawRegion transforms: 0–3 are rotations of 0, 90, 180 and 270
    * degrees, and 4–7 are the same rotations mirrored.
    */
   private static final short[] drawOrder = new short[]{0, 5, 3, 6, 2, 4, 1, 7};
   private Image sheet;
   /**
    * Each row holds x, y, width and height of one frame on the sheet.
    */
   private short[][] frameRects;
   /**
    * Steps from -range up to range in drawPulsingRect; its absolute value is the outward growth.
    */
   private byte blinkPhase;
   /**
    * Cycles -3 to 4 in drawHeader, so the absolute offset runs 3, 2, 1, 0, 1, 2, 3, 4.
    */
   private byte bobPhase = 0;

   public UiRenderer() {
      this.transformTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {4, 5, 6, 7, 0, 1, 2, 3}};
      instance = this;
   }

   public static UiRenderer getInstance() {
      if (instance == null) {
         instance = new UiRenderer();
      }

      return instance;
   }

   public static void setGraphics(Graphics g) {
      graphics = g;
      g2d = DirectUtils.getDirectGraphics(g);
   }

   public static void drawFrame(Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transform, Graphics g) {
      // transform must be 0–7; it is an index into drawOrder, not a raw drawRegion constant.
      g.drawRegion(image, srcX, srcY, width, height, drawOrder[transform], x, y, anchor);
   }

   public final void drawSprite(TileMap map, int tile, int x, int y, int direction, int transform) {
      // The tile rectangle comes from columns 0–3 of the map's tile row. direction picks the
      // anchor and remaps the transform, so one tile serves both facings.
      drawFrame(map.image, map.getTile(tile, 0), map.getTile(tile, 1), map.getTile(tile, 2), map.getTile(tile, 3), x, y, this.frameSizes[direction], this.transformTable[direction][transform], graphics);
   }

   public final void drawAnimation(TileMap map, int frame, int x, int y, int direction) {
      // Each part row gives its tile, its x offset (sign-flipped for direction 1), its y offset
      // and its transform index.
      for(short part = 0; part < map.getColumnCount(frame); ++part) {
         this.drawSprite(map, map.getLayerValue(frame, part, 0), x + map.getLayerValue(frame, part, 1) * this.directionSign[direction], y + map.getLayerValue(frame, part, 2), direction, map.getLayerValue(frame, part, 3));
      }

   }

   // state[0] is the current frame, state[1] the ticks spent on it; returns true when a non-looping animation has ended.
   public final boolean advanceAnimation(TileMap map, int animation, int x, int y, byte[] state, int unused, boolean loop) {
      // Meta column 0 names the frame drawn for the current row; column 1 is how many extra ticks
      // that row is held.
      this.drawAnimation(map, map.getMeta(animation, state[0], 0), x, y, 0);
      // With a hold of 2, state[1] reaches 3 on the third call before the row advances, so the row
      // shows for hold + 1 calls.
      if (++state[1] > map.getMeta(animation, state[0], 1)) {
         state[1] = 0;
         if (++state[0] >= map.getRowCount(animation)) {
            if (!loop) {
               // A finished non-looping animation stays on its last row; later calls return true
               // again each time that row's hold elapses.
               state[0] = (byte)(map.getRowCount(animation) - 1);
               return true;
            }

            state[0] = 0;
         }
      }

      return false;
   }

   public static void drawImageAt(Image image, int x, int y, int anchor) {
      graphics.drawImage(image, x, y, anchor);
   }

   public static void drawImageDirect(Image image, int x, int y, int anchor, int manipulation) {
      g2d.drawImage(image, 0, 119, 0, 8192);
   }

   public static void fillRectColor(int color, int x, int y, int width, int height) {
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   public static void drawLineColor(int color, int x1, int y1, int x2, int y2) {
      graphics.setColor(color);
      graphics.drawLine(x1, y1, x2, y2);
   }

   public static void drawArcIndicator(int x, int y, int width, int value, int height, int maxValue, int style) {
      graphics.setColor(5422575);
      graphics.fillArc(-25, 141, 50, 70, 270, 180);
   }

   public static void drawStyledText(String text, int x, int y, int anchor, int style, int mode) {
      int borderColor = 13281366;
      int textColor = 3676168;
      // Text is drawn one pixel lower than the requested y.
      ++y;
      // Each style picks text and border colours; an unlisted style keeps the defaults set above.
      switch(style) {
      case 0:
         textColor = 16777215;
         borderColor = 0;
         break;
      case 1:
         borderColor = 5461075;
         textColor = 7727871;
         break;
      case 2:
         borderColor = 2707928;
         textColor = 43016;
         break;
      case 3:
         borderColor = 1908277;
         textColor = 24295;
         break;
      case 4:
         borderColor = 1314307;
         textColor = 5228543;
         break;
      case 5:
         borderColor = 2233603;
         textColor = 16739328;
         break;
      case 6:
         borderColor = 8075577;
         textColor = 16189448;
         break;
      case 7:
         borderColor = 4467457;
         textColor = 16757760;
         break;
      case 8:
         borderColor = 10122756;
         textColor = 12583167;
         break;
      case 9:
         borderColor = 11563064;
         textColor = 3676168;
         break;
      case 10:
         borderColor = 1311269;
         textColor = 8816262;
      }

      // Mode 2 draws outlined text in two colours; any other mode draws plain text in textColor
      // only.
      if (mode == 2) {
         BitmapFont.drawStringTwoColor(graphics, text, x, y, anchor, textColor, borderColor);
      } else {
         graphics.setColor(textColor);
         BitmapFont.drawAnchored(graphics, text, x, y, anchor);
      }
   }

   // A "#n" marker switches to style n - 1 for the following text; "#0" returns to the starting style.
   public static void drawTextWithIcons(String text, int x, int y, int style, int mode) {
      byte currentStyle = (byte)style;
      byte start = 0;
      short offset = 0;

      String part;
      byte marker;
      do {
         // Positions are held in bytes, so marker handling expects text shorter than 128
         // characters.
         if ((marker = (byte)text.indexOf("#", start)) != -1) {
            drawStyledText(part = text.substring(start, marker), x + offset, y, 0, currentStyle, mode);
            offset += GameUtil.getInstance().measureText(part);
            // The marker reads one digit, so "#3" selects style 2. Example: "Buy #3now" with style
            // 0 draws "Buy " in style 0, then "now" in style 2, placed after the width of "Buy ".
            currentStyle = (byte)(Integer.parseInt(text.substring(marker + 1, marker + 2)) - 1);
            start = (byte)(marker + 2);
            if (currentStyle == -1) {
               currentStyle = (byte)style;
            }
         } else {
            drawStyledText(text.substring(start, text.length()), x + offset, y, 0, currentStyle, mode);
         }
      } while(marker != -1);

   }

   public final void drawLines(StringBuffer[] lines, int x, int y, int lineGap, int width, int height) {
      for(byte line = 0; line < lines.length; ++line) {
         // Each line uses style 0 and mode 0 and is shifted down 4 pixels, then one lineGap per
         // line.
         drawTextWithIcons(lines[line].toString(), x, y + 4 + line * lineGap, 0, 0);
      }

      System.out.println(lines[0].toString());
      (new Exception()).printStackTrace();
   }

   public final void loadResources() {
      this.sheet = GameUtil.getInstance().loadImage("data/ui");
      // The shared cursor is zeroed before readShortMatrix reads the freshly loaded data.
      GameUtil.getInstance().cursor = 0;
      this.frameRects = GameUtil.getInstance().readShortMatrix(GameUtil.getInstance().loadResource("data/ui_m.d", -1), 0);
   }

   public final void drawSpriteFrame(int index, int x, int y, int anchor, int transform) {
      // frameRects must be loaded first; index selects a row of x, y, width and height.
      drawFrame(this.sheet, this.frameRects[index][0], this.frameRects[index][1], this.frameRects[index][2], this.frameRects[index][3], x, y, anchor, transform, graphics);
   }

   public static void drawSignalBars(int x, int y, int strength, boolean active) {
      graphics.setColor(active ? 458827 : 11563064);
      graphics.drawRect(x - 1, y + 5, 5, 8);
      graphics.drawRect(x + 5, y + 2, 5, 11);
      graphics.drawRect(x + 11, y - 1, 6, 14);
      graphics.setColor(active ? 16048400 : 3676168);
      graphics.drawRect(x, y + 6, 4, 6);
      graphics.drawRect(x + 6, y + 3, 4, 9);
      graphics.drawRect(x + 12, y, 4, 12);
      // Bars light at strength above 0, 30 and 60; for example, 45 lights the two left bars.
      if (strength > 0) {
         graphics.fillRect(x + 1, y + 7, 3, 5);
      }

      if (strength > 30) {
         graphics.fillRect(x + 7, y + 4, 3, 8);
      }

      if (strength > 60) {
         graphics.fillRect(x + 13, y + 1, 3, 11);
      }

   }

   public static void drawPanel(int x, int y, int width, int height, int style) {
      int color;
      if (style == 0) {
         color = 15400191;
      } else if (style == 1) {
         color = 12352252;
      } else if (style == 2) {
         color = 12313343;
      } else if (style == 3) {
         color = 5228543;
      } else if (style == 4) {
         color = 30975;
      } else {
         color = 11121884;
      }

      graphics.setColor(color);
      // Two overlapping rectangles leave each corner pixel unpainted, giving a rounded look.
      graphics.fillRect(x + 1, y, width - 2, height);
      graphics.fillRect(x, y + 1, width, height - 2);
   }

   public static void drawFrameBox(int x, int y, int width, int height, int style) {
      byte panelStyle = (byte)style;
      int color;
      if (style == 2) {
         color = 15400191;
      } else {
         color = 1908277;
      }

      graphics.setColor(color);
      // The two offset outlines skip the corner pixels, and the inner panel reuses the same style
      // value.
      graphics.drawRect(x + 1, y, width - 3, height - 1);
      graphics.drawRect(x, y + 1, width - 1, height - 3);
      drawPanel(x + 1, y + 1, width - 2, height - 2, panelStyle);
   }

   public static void drawTab(int x, int y, int width, int height, int style) {
      graphics.setColor(style == 0 ? 5461075 : 1908277);
      graphics.drawRect(x, y + 2, width, height - 3);
      graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
      int color;
      // Styles 0 and 1 share one fill colour; only the outline colour tells them apart.
      if (style != 0 && style != 1) {
         if (style == 2) {
            color = 13892607;
         } else if (style == 3) {
            color = 7727871;
         } else {
            color = 12352252;
         }
      } else {
         color = 15400191;
      }

      graphics.setColor(color);
      graphics.fillRect(x + 1, y, width - 2, height);
      graphics.fillRect(x, y + 1, width, height - 2);
   }

   public static void drawFilledBox(int x, int y, int width, int height) {
      graphics.setColor(0);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(30975);
      // Leaves a 2-pixel black border around the coloured fill.
      graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
   }

   public static void drawBorderCorners(int x, int y, int width, int height) {
      graphics.setColor(16771373);
      // Edges stop one pixel short of each corner, and the short segments add an inner corner
      // step, giving a rounded frame.
      graphics.drawLine(x + 1, y, x + width - 2, y);
      graphics.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
      graphics.drawLine(x, y + 1, x, y + height - 2);
      graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
      graphics.drawLine(x, y + 1, x + 1, y + 1);
      graphics.drawLine(x + width - 2, y + 1, x + width - 1, y + 1);
      graphics.drawLine(x, y + height - 2, x + 1, y + height - 2);
      graphics.drawLine(x + width - 2, y + height - 2, x + width - 1, y + height - 2);
   }

   public static void drawButtonFrame(int x, int y, int width, int height) {
      graphics.setColor(1908277);
      graphics.drawRect(x + 1, y, width - 4, height - 2);
      graphics.drawRect(x + 2, y + 1, width - 4, height - 2);
      graphics.drawLine(x, y + 1, x, y + height - 3);
      graphics.drawLine(x + width - 1, y + 2, x + width - 1, y + height - 2);
      fillRectColor(15400191, x + 1, y + 1, width - 3, height - 3);
   }

   public static void drawProgressBar(int x, int y, int width, int value, int max, int style) {
      int color = 16125468;
      if (style == 1) {
         color = 55551;
      } else if (style == 2) {
         color = 60177;
      }

      fillRectColor(4067649, x + 1, y, width - 1, 5);
      graphics.drawRect(x, y + 1, width, 2);
      // value is in pixels, not scaled to width. The full value is drawn first, then overdrawn up
      // to max, so any excess stays in the first colour: value 50 with max 30 shows 30 pixels in
      // the style colour and 20 beyond.
      fillRectColor(16752385, x + 1, y + 1, value, 3);
      fillRectColor(color, x + 1, y + 1, value > max ? max : value, 3);
   }

   public final void drawScrollBar(int x, int y, int height, int position, int count, boolean focused) {
      if (!focused) {
         drawPanel(x - 2, y - 2, 14, height + 4, 0);
      }

      drawPanel(x, y, 10, height, focused ? 0 : 3);
      drawPanel(x, y, 10, 11, focused ? 2 : 4);
      drawPanel(x, y + height - 11, 10, 11, focused ? 2 : 4);
      this.drawSpriteFrame(12, x + 1, y + 1, 0, 0);
      this.drawSpriteFrame(18, x + 1, y + height - 10, 0, 0);
      // The top and bottom arrow panels take 11 pixels each, leaving the track height.
      height -= 22;
      // With one item or none, the thumb fills the whole track.
      if (--count <= 0) {
         drawPanel(x + 1, y + 12, 8, height - 2, focused ? 3 : 0);
      } else {
         short thumb;
         if ((thumb = (short)(height / (count + 1))) < 15) {
            thumb = 15;
         }

         // Example: height 100 and count 5 give a 78-pixel track and a thumb of 78/5 = 15;
         // position 2 of 4 places it at y + 12 + (61 × 2 / 4) = y + 42.
         drawPanel(x + 1, y + 12 + (short)((height - 2 - thumb) * position / count), 8, thumb, focused ? 3 : 0);
      }
   }

   // Draws digits and a few symbols from the sprite sheet; align 0 runs left to right, otherwise right to left.
   public final void drawNumberText(String text, int x, int y, int align, int font) {
      if (text.length() != 0) {
         byte index = (byte)(align == 0 ? 0 : text.length() - 1);
         short offset = 0;

         do {
            int advance;
            // Font 0, 1 and 2 advance 8, 10 and 14 pixels per glyph; their digit frames start at
            // 10, 35 and 57.
            if (font == 0) {
               advance = 8;
            } else if (font == 1) {
               advance = 10;
            } else {
               advance = 14;
            }

            byte frame = -1;
            char ch;
            if ((ch = text.charAt(index)) >= '0' && ch <= '9') {
               byte digit = (byte)(ch - 48);
               if (font == 0) {
                  frame = (byte)(digit + 10);
               } else if (font == 1) {
                  frame = (byte)(digit + 35);
               } else {
                  frame = (byte)(digit + 57);
               }
            } else if (ch == '/') {
               frame = 20;
            } else if (ch == '-') {
               frame = (byte)(font == 2 ? 56 : 46);
            } else if (ch == '+') {
               frame = 47;
            } else if (ch == '%') {
               frame = 45;
               advance = 14;
            } else if (ch == '级') {
               frame = 29;
               advance = 12;
            }

            if (frame != -1) {
               if (align == 0) {
                  // Anchor 36 is BOTTOM|LEFT for left-to-right text, and 40 is BOTTOM|RIGHT when
                  // drawing right to left from x.
                  drawSpriteFrame(frame, x + offset, y, 36, 0);
               } else {
                  drawSpriteFrame(frame, x - offset, y, 40, 0);
               }

               offset = (short)(offset + advance);
            } else {
               if (align == 0) {
                  // Characters without a sprite frame fall back to style-3 text, 5 pixels lower,
                  // with a fixed 19-pixel advance.
                  drawStyledText(new StringBuffer().append(ch).toString(), x + offset, y + 5, 36, 3, 0);
               } else {
                  drawStyledText(new StringBuffer().append(ch).toString(), x - offset, y + 5, 40, 3, 0);
               }

               offset = (short)(offset + 19);
            }

            if (align == 0) {
               ++index;
            } else {
               --index;
            }
         } while(align == 0 ? index < text.length() : index >= 0);

      }
   }

   public final void drawPulsingRect(int color, int x, int y, int width, int height, int range) {
      graphics.setColor(color);
      Graphics g = graphics;
      // Grows the rectangle by |blinkPhase| on every side. With range 3 the phase runs -3 to 3 and
      // back to -3, so the outline shrinks to its base size and expands again.
      x -= GameUtil.abs(blinkPhase);
      y -= GameUtil.abs(blinkPhase);
      width += GameUtil.abs(blinkPhase) << 1;
      g.drawRect(x, y, width, height + (GameUtil.abs(blinkPhase) << 1));
      if (++blinkPhase > range) {
         blinkPhase = (byte)(-range);
      }

   }

   public static void clearScreen() {
      // Fills a fixed 240 by 320 area.
      fillRectColor(5422575, 0, 0, 240, 320);
   }

   public final void drawHeader(int x, int y, int spread, boolean highlighted, boolean animate) {
      // Frame 30 is drawn mirrored on the left (transform 4) and plain on the right. Anchors 6 and
      // 10 are VCENTER|LEFT and VCENTER|RIGHT, and the pairs move apart by |bobPhase|.
      this.drawSpriteFrame(30, x - spread - GameUtil.abs(bobPhase), y, 6, 4);
      this.drawSpriteFrame(14, x + 6 - spread - GameUtil.abs(bobPhase), y, 6, 0);
      this.drawSpriteFrame(30, x + spread + GameUtil.abs(bobPhase), y, 10, 0);
      this.drawSpriteFrame(16, x - 6 + spread + GameUtil.abs(bobPhase), y, 10, 0);
      // The phase advances only when animate is true, so a still header keeps its current spread.
      if (animate && ++bobPhase > 4) {
         bobPhase = -3;
      }
   }

   public final void drawSoftKeys(boolean left, boolean right) {
      if (left) {
         // Anchored at the bottom corners of a 240 by 320 area.
         this.drawSpriteFrame(27, 0, 320, 36, 0);
      }

      if (right) {
         this.drawSpriteFrame(28, 240, 320, 40, 0);
      }

   }

   public static void drawLabels(Object[] items, int x, int y, int width, int height, int selected, int offset, int visible, int mode) {
      for(byte row = 0; row < items.length; ++row) {
         // Rows are 26 pixels apart and centred on the box (anchor 17 is TOP|HCENTER); the
         // selected row uses style 0, the others style 3.
         drawStyledText(items[row].toString(), x + (width >> 1), y + 2 + row * 26, 17, row == selected ? 0 : 3, 0);
      }

   }

   public final void drawGrid(int count, int x, int y, int width, int inset, int rowHeight, int gap, int selected, int scroll, int style) {
      for(byte row = 0; row < count; ++row) {
         if (row != selected) {
            drawFrameBox(x + inset, y + row * (rowHeight + gap), width - (inset << 1), rowHeight, 2);
         }
      }

      // The selected row is drawn last, full width, as a style-4 tab; -1 means no row is selected.
      if (selected != -1) {
         drawTab(x, y + selected * (rowHeight + gap), width, rowHeight, 4);
      }

   }

   public static void drawMenu(Object[] items, int x, int y, int width, int height, int lineHeight, int style, int selected) {
      // Draws at most the first three items.
      for(byte row = 0; row < 3 && row < items.length; ++row) {
         drawStyledText(items[row].toString(), x, y + lineHeight * row, 0, style, 0);
      }

   }
}
