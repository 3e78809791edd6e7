/*
 * Renders text with a bitmap font that is loaded once from the /font.bin resource into static
 * tables. Loading builds a char-to-glyph Hashtable, per-glyph widths and x offsets, and one pixel
 * grid of lineHeight rows that holds all glyphs side by side. The width helpers add up glyph
 * widths. The draw helpers walk a string or short code array, plot each set pixel and advance x by
 * the glyph width. Anchor bits match the Graphics HCENTER, VCENTER, RIGHT, BOTTOM and BASELINE
 * constants, the wrap helpers split text into lines for fixed-size boxes, and characters missing
 * from the font draw nothing and count as zero width.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
    /**
     * Height of every glyph in pixels, and the number of rows in glyphBits; it is read as the
     * second field of the font resource.
     */
    public static byte lineHeight;
    /**
     * Indexed [row][column], with columns running across all glyphs, so glyph g covers columns
     * glyphOffsets[g] to glyphOffsets[g] + glyphWidths[g] - 1; a cell holds 1 where the pixel is
     * set.
     */
    private static byte[][] glyphBits;
    private static int[] glyphWidths;
    /**
     * Running sums of glyphWidths: widths 3, 5 and 4 give offsets 0, 3 and 8, and a grid 12
     * columns wide.
     */
    private static int[] glyphOffsets;
    /**
     * Maps an Integer char code to an Integer glyph position; a missing character makes get return
     * null, and callers catch the resulting exception to skip that character.
     */
    private static Hashtable glyphIndex;
    /**
     * Width of a fixed sample string; the wrap helpers subtract it from the line width to decide
     * how early a space may end a line.
     */
    public static int marginWidth;
    /**
     * One-entry cache for stringWidth, compared by reference, so an equal but distinct String is
     * measured again.
     */
    private static String lastString;
    private static int lastWidth;
    /**
     * One-entry cache for charWidth; it starts at char 0 with width 0.
     */
    private static char lastChar;
    private static int lastCharWidth;

    /**
     * Loads the font when the class initializes, so every static method sees filled tables. The
     * resource holds a UTF string of the font's characters, a height byte, one width byte per
     * character, and then the packed pixel bits. If reading throws, the trace is printed and the
     * tables stay partly filled.
     */
    static
    {
        String chars;
        DataInputStream dataInputStream;
        int j;
        int k;
        byte byte1 = 0;
        int l;
        if(glyphBits == null)
        {
            glyphIndex = new Hashtable();
            // The resource is looked up through the String class, so the leading slash makes the
            // path absolute from the jar root.
            dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/font.bin"));
            try
            {
                chars = dataInputStream.readUTF();
                lineHeight = dataInputStream.readByte();
                glyphWidths = new int[l = chars.length()];
                glyphOffsets = new int[l];
                k = 0;
                for(int j1 = 0; j1 < l; j1++)
                {
                    glyphWidths[j1] = dataInputStream.readByte();
                    // Each glyph starts where the previous ones end, so k ends up as the total
                    // grid width.
                    glyphOffsets[j1] = k;
                    k += glyphWidths[j1];
                    glyphIndex.put(new Integer(chars.charAt(j1)), new Integer(j1));
                }

                // glyph pixels are packed one bit each, lowest bit first
                glyphBits = new byte[lineHeight][k];
                // Starting the bit counter at 7 makes the first pass read a fresh byte.
                j = 7;
                byte1 = 0;
                for(int k1 = 0; k1 < lineHeight; k1++)
                {
                    for(int l1 = 0; l1 < k; l1++)
                    {
                        // Bits run on across rows with no per-row padding: in a 12-column grid,
                        // row 0 uses all of byte 0 and the low 4 bits of byte 1, and row 1 starts
                        // at bit 4 of byte 1.
                        if(++j >= 8)
                        {
                            j = 0;
                            byte1 = dataInputStream.readByte();
                        }
                        if((byte1 & 1) != 0)
                            glyphBits[k1][l1] = 1;
                        byte1 >>= 1;
                    }

                }

                dataInputStream.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        // Measured after loading, because it needs the width tables.
        marginWidth = stringWidth("nhung1");
    }

    /**
     * Repeats the initializer's loading, but returns at once when glyphBits is already set, so it
     * rebuilds only if an earlier load stopped before the grid was created.
     */
    private static void loadFont()
    {
        String chars;
        DataInputStream dataInputStream;
        int j;
        int k;
        byte byte1 = 0;
        int l;
        if(glyphBits != null)
            return;

        glyphIndex = new Hashtable();
        dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/font.bin"));
        try
        {
            chars = dataInputStream.readUTF();
            lineHeight = dataInputStream.readByte();
            glyphWidths = new int[l = chars.length()];
            glyphOffsets = new int[l];
            k = 0;
            for(int j1 = 0; j1 < l; j1++)
            {
                glyphWidths[j1] = dataInputStream.readByte();
                glyphOffsets[j1] = k;
                k += glyphWidths[j1];
                glyphIndex.put(new Integer(chars.charAt(j1)), new Integer(j1));
            }

            glyphBits = new byte[lineHeight][k];
            j = 7;
            byte1 = 0;
            for(int k1 = 0; k1 < lineHeight; k1++)
            {
                for(int l1 = 0; l1 < k; l1++)
                {
                    if(++j >= 8)
                    {
                        j = 0;
                        byte1 = dataInputStream.readByte();
                    }
                    if((byte1 & 1) != 0)
                        glyphBits[k1][l1] = 1;
                    byte1 >>= 1;
                }

            }
            dataInputStream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * For an empty string the inclusive end is -1, so the loop never runs and the width is 0.
     */
    public static int stringWidth(String s)
    {
        if(s == lastString)
            return lastWidth;
        lastString = s;
        return lastWidth = stringWidthRange(s, 0, s.length() - 1);
    }

    /**
     * Adds the widths of characters 0 through j inclusive; the sum always starts at index 0.
     */
    private static int stringWidthRange(String s, int i, int j)
    {
        int l;
        int k = 0;
        for(int i1 = 0; i1 <= j; i1++)
        {
            Integer integer = new Integer(s.charAt(i1));
            try
            {
                // A character missing from the font makes get return null, the unboxing throws,
                // and the empty catch skips the character without adding width.
                l = ((Integer)glyphIndex.get(integer)).intValue();
                k += glyphWidths[l];
            }
            catch(Exception e) { }
        }
        return k;
    }

    private static int codesWidth(short s[])
    {
        return codesWidthRange(s, 0, s.length - 1);
    }

    /**
     * Same sum as stringWidthRange, taken over short codes 0 through j inclusive.
     */
    private static int codesWidthRange(short codes[], int i, int j)
    {
        int l;
        int k = 0;
        for(int i1 = 0; i1 <= j; i1++)
        {
            Integer integer = new Integer(codes[i1]);
            try
            {
                l = ((Integer)glyphIndex.get(integer)).intValue();
                k += glyphWidths[l];
            }
            catch(Exception e) { }
        }

        return k;
    }

    public static int charWidth(char c)
    {
        if(c == lastChar)
            return lastCharWidth;
        try
        {
            lastChar = c;
            // lastChar is set before the lookup, so a failed lookup still caches the 0 written in
            // the catch.
            lastCharWidth = glyphWidths[((Integer)glyphIndex.get(new Integer(c))).intValue()];
            return lastCharWidth;
        }
        catch(Exception e)
        {
            return lastCharWidth = 0;
        }
    }

    /**
     * The anchor bits in k shift the text's top-left corner: with a 40-pixel string, lineHeight 10
     * and k = 1|0x20, x moves left by 20 and y up by 10, and 0x40 is treated like the vertical
     * center. Mode j1 picks the drawing: 0 uses color l, 2 the current color, 1 two colors l and
     * i1, and any other value draws nothing.
     */
    private static void drawAligned(Graphics g, String s, int i, int j, int k, int l, int i1, byte j1)
    {
        int l1 = stringWidth(s);
        int k1 = i - ((k & 1) != 0 ? l1 >> 1 : (k & 8) != 0 ? l1 : 0);
        int j2 = lineHeight;
        int i2 = j - ((k & 2) != 0 ? j2 >> 1 : (k & 0x20) != 0 ? j2 : (k & 0x40) != 0 ? j2 >> 1 : 0);
        switch(j1)
        {
        default:
            break;

        case 0:
            drawString(g, s, k1, i2, l);
            break;

        case 2:
            drawStringAt(g, s, k1, i2);
            break;

        case 1:
            int l2 = s.length();
            // Two-color drawing leaves the second color set, so the caller's color is saved here
            // and restored after the loop.
            int k2 = g.getColor();
            for(int j3 = 0; j3 < l2; j3++)
            {
                k1 += drawGlyphTwoColor(g, s.charAt(j3), k1, i2, l, i1);
            }

            g.setColor(k2);
            break;
        }
    }

    /**
     * Draws s with its top-left corner at (i, j) in color k, then puts back the previous color.
     */
    public static final void drawString(Graphics g, String s, int i, int j, int k)
    {
        int l = g.getColor();
        g.setColor(k);
        drawStringAt(g, s, i, j);
        g.setColor(l);
    }

    /**
     * Each short is cast to a char and drawn at the advancing x in color k.
     */
    private static void drawCodes(Graphics g, short codes[], int i, int j, int k)
    {
        int l = g.getColor();
        g.setColor(k);
        for(int i1 = 0; i1 < codes.length;)
        {
            char c = (char)codes[i1++];
            i += drawGlyph(g, c, i, j);
        }

        g.setColor(l);
    }

    /**
     * Returns the x just past the last glyph, so calls can be chained to continue a line.
     */
    private static int drawStringAt(Graphics g, String s, int i, int j)
    {
        int k = s.length();
        for(int l = 0; l < k; l++)
        {
            char c = s.charAt(l);
            i += drawGlyph(g, c, i, j);
        }

        return i;
    }

    private static int drawCodesAt(Graphics g, short codes[], int i, int j)
    {
        for(int k = 0; k < codes.length; k++)
        {
            char c = (char)codes[k];
            i += drawGlyph(g, c, i, j);
        }

        return i;
    }

    /**
     * Draws only the first i characters, clamped to the string length, and returns the next x; a
     * count of 0 or less draws nothing.
     */
    private static int drawPrefix(Graphics g, int i, String s, int j, int k)
    {
        if(i > s.length())
            i = s.length();
        for(int l = 0; l < i; l++)
        {
            char c = s.charAt(l);
            j += drawGlyph(g, c, j, k);
        }

        return j;
    }

    /**
     * Unlike drawAligned, the vertical anchors add fixed padding: with lineHeight 10, VCENTER
     * lifts y by 7, BOTTOM lifts it by 14, and any other anchor pushes it down by 4. Text is drawn
     * in the current color.
     */
    public static final void drawAnchored(Graphics g, String s, int i, int j, int k)
    {
        int l = i;
        int i1 = j;
        if((k & 1) != 0)
            l -= stringWidth(s) / 2;
        else
        if((k & 8) != 0)
            l -= stringWidth(s);
        if((k & 2) != 0)
            i1 -= 2 + lineHeight / 2;
        else
        if((k & 0x20) != 0)
            i1 -= 4 + lineHeight;
        else
            i1 += 4;
        int j1 = s.length();
        for(int k1 = 0; k1 < j1; k1++)
        {
            char c = s.charAt(k1);
            l += drawGlyph(g, c, l, i1);
        }

    }

    /**
     * Anchors the text as drawAnchored does, then draws each glyph in color l with a second-color
     * edge in i1; the Graphics color is left at i1 once any pixel has been drawn.
     */
    public static final void drawStringTwoColor(Graphics g, String s, int i, int j, int k, int l, int i1)
    {
        int j1 = i;
        int k1 = j;
        if((k & 1) != 0)
            j1 -= stringWidth(s) / 2;
        else
        if((k & 8) != 0)
            j1 -= stringWidth(s);
        if((k & 2) != 0)
            k1 -= 2 + lineHeight / 2;
        else
        if((k & 0x20) != 0)
            k1 -= 4 + lineHeight;
        else
            k1 += 4;
        int l1 = s.length();
        for(int i2 = 0; i2 < l1; i2++)
        {
            char c = s.charAt(i2);
            j1 += drawGlyphTwoColor(g, c, j1, k1, l, i1);
        }

    }

    /**
     * Runs the same per-glyph two-color loop from (i, j) without anchoring, and restores the
     * caller's color afterwards.
     */
    private static void drawStringTwoColorAt(Graphics g, String s, int i, int j, int k, int l)
    {
        int i1 = s.length();
        int j1 = g.getColor();
        for(int k1 = 0; k1 < i1; k1++)
        {
            char c = s.charAt(k1);
            i += drawGlyphTwoColor(g, c, i, j, k, l);
        }

        g.setColor(j1);
    }

    private static void drawCodesTwoColor(Graphics g, short codes[], int i, int j, int k, int l)
    {
        int i1 = codes.length;
        int j1 = g.getColor();
        for(int k1 = 0; k1 < i1; k1++)
        {
            char c = (char)codes[k1];
            i += drawGlyphTwoColor(g, c, i, j, k, l);
        }

        g.setColor(j1);
    }

    /**
     * Amount to subtract from x: half the width for HCENTER, the full width for RIGHT, otherwise
     * 0.
     */
    private static final int alignOffsetX(int i, int j)
    {
        return (i & 1) != 0 ? j >> 1 : (i & 8) != 0 ? j : 0;
    }

    /**
     * Amount to subtract from y: half the height for VCENTER or BASELINE, the full height for
     * BOTTOM, otherwise 0.
     */
    private static final int alignOffsetY(int i, int j)
    {
        return (i & 2) != 0 ? j >> 1 : (i & 0x20) != 0 ? j : (i & 0x40) != 0 ? j >> 1 : 0;
    }

    /**
     * Returns the glyph width so callers can advance x; a character missing from the font returns
     * 0 and draws nothing.
     */
    private static int drawGlyphTwoColor(Graphics g, char c, int i, int j, int k, int l)
    {
        Integer integer = new Integer(c);
        try
        {
            int k1;
            int i2 = ((Integer)glyphIndex.get(integer)).intValue();
            int j1 = glyphWidths[i2];
            int i1 = glyphOffsets[i2];
            int j2 = lineHeight;
            for(k1 = 0; k1 < j2; k1++)
            {
                byte row[] = glyphBits[k1];
                for(int l1 = 0; l1 < j1; l1++)
                    if(row[l1 + i1] != 0)
                    {
                        g.setColor(k);
                        // A zero-length drawLine plots a single pixel.
                        g.drawLine(i + l1, j + k1, i + l1, j + k1);
                        // second color is drawn just right of and below the pixel
                        g.setColor(l);
                        // Edge pixels land only on cells that the loop reaches later, so every
                        // main pixel of the glyph paints over any edge under it, and the second
                        // color shows only on empty cells.
                        g.drawLine(i + l1 + 1, j + k1, i + l1, j + k1 + 1);
                    }

            }

            return j1;
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    /**
     * Draws in the current Graphics color and returns the width to advance x, or 0 for a character
     * missing from the font.
     */
    private static int drawGlyph(Graphics g, char c, int i, int j)
    {
        Integer integer = new Integer(c);
        try
        {
            int k1;
            int i2 = ((Integer)glyphIndex.get(integer)).intValue();
            int j1 = glyphWidths[i2];
            int i1 = glyphOffsets[i2];
            int j2 = lineHeight;
            for(k1 = 0; k1 < j2; k1++)
            {
                byte row[] = glyphBits[k1];
                for(int l1 = 0; l1 < j1; l1++)
                    if(row[l1 + i1] != 0)
                        g.drawLine(i + l1, j + k1, i + l1, j + k1);

            }

            return j1;
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    /**
     * Breaks text greedily, one character at a time, so a word can be split in the middle. A line
     * grows until the next character would pass i pixels, and a space also ends the line once the
     * width would pass i - marginWidth. With i = 100 and marginWidth 20, a space arriving at 85
     * pixels ends the line, while a letter still fits up to 100. A space that causes a break is
     * dropped, and any other character starts the next line. Empty input returns a zero-length
     * array.
     */
    public static String[] wrap(String s, int i)
    {
        String lines[] = new String[50];
        int j = s.length();
        int k = i - marginWidth;
        int l = 0;
        int i1 = 0;
        StringBuffer stringbuffer = new StringBuffer();
        for(int j1 = 0; j1 < j; j1++)
        {
            char c = s.charAt(j1);
            int k1 = charWidth(c);
            if(l + k1 > i || c == ' ' && l + k1 > k)
            {
                lines[i1++] = stringbuffer.toString();
                stringbuffer = new StringBuffer();
                if(c != ' ')
                {
                    l = k1;
                    stringbuffer.append(c);
                } else
                {
                    l = 0;
                }
            } else
            {
                l += k1;
                stringbuffer.append(c);
            }
        }

        if(stringbuffer.length() > 0)
            lines[i1++] = stringbuffer.toString();
        String result[] = new String[i1];
        System.arraycopy(lines, 0, result, 0, i1);
        return result;
    }

    /**
     * Same wrapping over short codes, each cast to a char before it is measured.
     */
    private static String[] wrapCodes(short codes[], int i)
    {
        String lines[] = new String[50];
        int j = codes.length;
        int k = i - marginWidth;
        int l = 0;
        int i1 = 0;
        StringBuffer stringbuffer = new StringBuffer();
        for(int j1 = 0; j1 < j; j1++)
        {
            char c = (char)codes[j1];
            int k1 = charWidth(c);
            if(l + k1 > i || c == ' ' && l + k1 > k)
            {
                lines[i1++] = stringbuffer.toString();
                stringbuffer = new StringBuffer();
                if(c != ' ')
                {
                    l = k1;
                    stringbuffer.append(c);
                } else
                {
                    l = 0;
                }
            } else
            {
                l += k1;
                stringbuffer.append(c);
            }
        }

        if(stringbuffer.length() > 0)
            lines[i1++] = stringbuffer.toString();
        String result[] = new String[i1];
        System.arraycopy(lines, 0, result, 0, i1);
        return result;
    }

    /**
     * Wraps several code rows as one text, as if a space followed each row, so row ends act as
     * break points and rows that fit on one line are joined by a space.
     */
    private static String[] wrapCodeRows(short rows[][], int i)
    {
        String lines[] = new String[50];
        int j = i - marginWidth;
        int k = 0;
        int l = 0;
        StringBuffer stringbuffer = new StringBuffer();
        for(int i1 = 0; i1 < rows.length; i1++)
        {
            short codes[] = rows[i1];
            int j1 = codes.length;
            // each row ends with an implied space
            for(int k1 = 0; k1 <= j1; k1++)
            {
                // When k1 reaches j1, this supplies the implied space.
                char c = k1 != j1 ? (char)codes[k1] : ' ';
                int l1 = charWidth(c);
                if(k + l1 > i || c == ' ' && k + l1 > j)
                {
                    lines[l++] = stringbuffer.toString();
                    stringbuffer = new StringBuffer();
                    if(c != ' ')
                    {
                        k = l1;
                        stringbuffer.append(c);
                    } else
                    {
                        k = 0;
                    }
                } else
                {
                    k += l1;
                    stringbuffer.append(c);
                }
            }

        }

        if(stringbuffer.length() > 0)
            lines[l++] = stringbuffer.toString();
        String result[] = new String[l];
        System.arraycopy(lines, 0, result, 0, l);
        return result;
    }

    /**
     * Draws s on one line inside the box (i, j, k, l) in color j1, clipped to the box plus 4 extra
     * rows. The starting x is the box center only when i1 is exactly 17 (HCENTER|TOP). When flag
     * is set and the text is more than 3 pixels wider than the box, x swings over time.
     */
    private static void drawScrollingText(Graphics g, String s, int i, int j, int k, int l, int i1, int j1, boolean flag)
    {
        int k1 = i1 != 17 ? i : i + k / 2;
        int l1 = g.getClipX();
        int i2 = g.getClipY();
        int j2 = g.getClipWidth();
        int k2 = g.getClipHeight();
        int l2 = 0;
        if(flag)
            l2 = stringWidth(s);
        // text wider than the box scrolls back and forth over time
        if(flag && l2 > k + 3)
        {
            // The swing range is the overflow plus 30 pixels: a 100-pixel text in an 80-pixel box
            // gives 50.
            int k3 = l2 - k + 30;
            l2 = k3;
            // Triangle wave over time: the phase steps by one every 30 ms, and in the example the
            // offset falls from 50 to 0 and rises back, one full cycle every 100 steps, or 3
            // seconds.
            int l3 = (int)Math.abs(System.currentTimeMillis() / 30L % (l2 * 2) - l2);
            // In that example, with a left anchor the text moves between 15 pixels right of the
            // box edge and 35 pixels left of it.
            if((i1 & 1) != 0)
                k1 += l3 - l2 / 2;
            else
            if((i1 & 8) != 0)
                k1 += l3 - 15;
            else
                k1 -= l3 - 15;
        } else
        if((i1 & 1) != 0)
        {
            if(l2 == 0)
                l2 = stringWidth(s);
            k1 -= l2 / 2;
        }
        // The old clip was read first and is restored after drawing, so the caller's clip survives
        // the call.
        g.setClip(i, j, k, l + 4);
        drawString(g, s, k1, j, j1);
        g.setClip(l1, i2, j2, k2);
    }

    /**
     * Same as drawScrollingText, for a short-code array.
     */
    private static void drawScrollingCodes(Graphics g, short codes[], int i, int j, int k, int l, int i1, int j1, boolean flag)
    {
        int k1 = i1 != 17 ? i : i + k / 2;
        int l1 = g.getClipX();
        int i2 = g.getClipY();
        int j2 = g.getClipWidth();
        int k2 = g.getClipHeight();
        int l2 = 0;
        if(flag)
            l2 = codesWidth(codes);
        if(flag && l2 > k + 3)
        {
            int k3 = l2 - k + 30;
            l2 = k3;
            int l3 = (int)Math.abs(System.currentTimeMillis() / 30L % (l2 * 2) - l2);
            if((i1 & 1) != 0)
                k1 += l3 - l2 / 2;
            else
            if((i1 & 8) != 0)
                k1 += l3 - 15;
            else
                k1 -= l3 - 15;
        } else
        if((i1 & 1) != 0)
        {
            if(l2 == 0)
                l2 = codesWidth(codes);
            k1 -= l2 / 2;
        }
        g.setClip(i, j, k, l + 4);
        drawCodes(g, codes, k1, j, j1);
        g.setClip(l1, i2, j2, k2);
    }

    /**
     * Wraps obj to width k and draws the lines in color j1; each line, and the block vertically,
     * is centered only for anchor 17. obj must be a short[] or a short[][]; any other type fails
     * the cast.
     */
    private static void drawTextBlock(Graphics g, Object obj, int i, int j, int k, int l, int i1, int j1)
    {
        String lines[];
        if(obj instanceof short[])
            lines = wrapCodes((short[])obj, k);
        else
            lines = wrapCodeRows((short[][])obj, k);
        int k1 = lines.length;
        // Line spacing is a fixed 10 pixels, not lineHeight.
        int l1 = k1 * 10;
        int i2 = g.getClipX();
        int j2 = g.getClipY();
        int k2 = g.getClipWidth();
        int l2 = g.getClipHeight();
        // text taller than the box scrolls upward over time
        if(l < l1)
        {
            g.setClip(i, j, k, l);
            // The scroll offset cycles over 3*l steps of 50 ms, from -l to 2l-1. The block
            // therefore starts l pixels below the box top and rises until its top is 2l-1 pixels
            // above it; with l = 40, one cycle takes 6 seconds.
            j = (int)(j - (System.currentTimeMillis() / 50L % (l * 3) - l));
        } else
        if(i1 == 17)
            j += (l - l1) / 2;
        if(i1 == 17)
            i += k / 2;
        for(int k3 = 0; k3 < k1; k3++)
        {
            int l3 = i - (i1 == 17 ? stringWidth(lines[k3]) / 2 : 0);
            int i4 = j + k3 * 10;
            drawString(g, lines[k3], l3, i4, j1);
        }

        // Only the overflow branch changed the clip, so only that branch restores it.
        if(l < l1)
            g.setClip(i2, j2, k2, l2);
    }

    /**
     * Like drawTextBlock, but stops after k1 characters counted across the wrapped lines, so a
     * growing k1 shows more of the text. Spaces dropped at line breaks are not counted.
     */
    private static void drawTextBlockLimited(Graphics g, Object obj, int i, int j, int k, int l, int i1, int j1, int k1)
    {
        String lines[];
        if(obj instanceof short[])
            lines = wrapCodes((short[])obj, k);
        else
            lines = wrapCodeRows((short[][])obj, k);
        int l1 = lines.length;
        int i2 = l1 * 10;
        int j2 = g.getClipX();
        int k2 = g.getClipY();
        int l2 = g.getClipWidth();
        int i3 = g.getClipHeight();
        if(l < i2)
        {
            g.setClip(i, j, k, l);
            j = (int)(j - (System.currentTimeMillis() / 50L % (l * 3) - l));
        } else
        if(i1 == 17)
            j += (l - i2) / 2;
        if(i1 == 17)
            i += k / 2;
        // only the first k1 characters over all lines are drawn
        int k3 = 0;
        int l3 = g.getColor();
        g.setColor(j1);
        for(int i4 = 0; i4 < l1; i4++)
        {
            int j4 = lines[i4].length();
            int k4 = i - (i1 == 17 ? stringWidth(lines[i4]) / 2 : 0);
            int i5 = j + i4 * 10;
            // k1 - k3 is the number of characters still allowed, and the break below ends the loop
            // once that budget is used up.
            drawPrefix(g, k1 - k3, lines[i4], k4, i5);
            if((k3 += j4) >= k1)
                break;
        }

        g.setColor(l3);
        if(l < i2)
            g.setClip(j2, k2, l2, i3);
    }

    /**
     * Builds a code array of the decimal digits of i followed by c: 42 and '%' give {'4', '2',
     * '%'}, and a negative number keeps its minus sign.
     */
    private static short[] toCodes(int i, char c)
    {
        String s = String.valueOf(i);
        int j = s.length();
        short codes[] = new short[j + 1];
        for(int k = 0; k < j; k++)
            codes[k] = (short)s.charAt(k);

        codes[j] = (short)c;
        return codes;
    }
}
