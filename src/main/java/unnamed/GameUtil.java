/*
 * Static helpers for a mobile game. They cover a record store of fixed-size save slots reached
 * through accessRecord by a mode code, and packing and unpacking of bytes and shorts. They also
 * load resources and images, wrap text to a pixel width, test key codes and do small integer
 * arithmetic. The read helpers for packed resource data share the static cursor, so it must be set
 * to 0 before each sequence of reads, as loadSprite and bytesToShortArray do. The store is opened
 * lazily and filled with its slots on first use, and RECORD_CLOSE sets it back to null so the next
 * call reopens it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameUtil
  {

    /**
     * Each constructor call overwrites this, so getInstance returns the most recently constructed
     * object and only creates one when none exists yet.
     */
    private static GameUtil instance;

    public int extraSleep;


    public GameUtil()
    {
      instance = this;
    }

    public static GameUtil getInstance()
    {
      if(instance == null)
        instance = new GameUtil();
      return instance;
    }



    /**
     * Mode codes for the third argument of accessRecord; RECORD_SAVE_STORE does nothing beyond the
     * lazy open and first-time fill.
     */
    private static final int RECORD_SAVE_STORE = 0;
    private static final int RECORD_LOAD_TABLES = 1;
    private static final int RECORD_SAVE_TABLE = 2;
    private static final int RECORD_CLEAR_ALL = 3;
    private static final int RECORD_CLOSE = 4;
    private static final int RECORD_CHECK_SAVE = 5;
    private static SaveStore recordStore;

    /**
     * Returns the record's decoded bytes for RECORD_LOAD_TABLES. For RECORD_CHECK_SAVE it returns
     * null when more than 15360 bytes are free and the one-byte array {1} otherwise. Every other
     * mode returns null, as does any exception, which is printed and swallowed.
     */
    public static byte[] accessRecord(int id, byte[] data, int mode)
    {
      byte[] b;
      try
      {
        if(recordStore == null)
          recordStore = SaveStore.open("pk5_caihong", true);
        // An empty store gets its full set of slots before the mode runs, so the record ids the
        // other modes use exist.
        if(recordStore.getNumRecords() == 0)
          initRecords(true);
        switch(mode)
        {
          case RECORD_SAVE_STORE:
            break;
          case RECORD_LOAD_TABLES:
            b = recordStore.decodeRecord(id);
            return(b);

          case RECORD_SAVE_TABLE:
            // data.length is evaluated here, so a null data throws and the catch below turns that
            // into a null return.
            recordStore.writeRecord(id, data, 0, data.length);
            break;
          case RECORD_CLEAR_ALL:
            initRecords(false);
            break;

          case RECORD_CLOSE:
            if(recordStore != null)
              {
                recordStore.close();
                recordStore = null;
              }
            break;
          case RECORD_CHECK_SAVE:

            if(recordStore.getSizeAvailable() > 15 * 1024)
              return(null);
            return(new byte[]{1});
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      return(null);
    }

    /**
     * Creates or rewrites 82 slots, where loop index i maps to record id i + 1. Index 11 (record
     * 12) holds 280 zero bytes, and every other slot holds 140 bytes with 255 in byte 0 and zeros
     * after it.
     */
    private static void initRecords(boolean create) throws javax.microedition.rms.RecordStoreException
    {
      byte[] temp;
      temp = new byte[140];
      temp[0] = (byte) 255;


      byte[] xpRecord = new byte[280];
      for(int i = 0; i < 82; i++)
      {
        // When clearing, index 4 (record 5) is skipped so its contents survive RECORD_CLEAR_ALL.
        if(!create && i == 4)
          continue;

        if(i == 11)
        {
          if(create)
            recordStore.addRecord(xpRecord, 0, xpRecord.length);
          else
            recordStore.writeRecord(i + 1, xpRecord, 0, xpRecord.length);
          continue;
        }

        if(create)
          recordStore.addRecord(temp, 0, temp.length);
        else
          recordStore.writeRecord(i + 1, temp, 0, temp.length);
      }
    }

    /**
     * Layout: one byte row count, then per row one length byte (0 for a null row) and each short
     * as low byte then high byte. Example: {{1, -1}, null} gives 2, 2, 1, 0, 255, 255, 0. Counts
     * above 255 keep only their low 8 bits.
     */
    public static byte[] encodeShortTable(short[][] stats)
    {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      os.write(stats.length);
      for(int k = 0; k < stats.length; k++)
      {
        if(stats[k] == null)
        {
          os.write(0);
          continue;
        }
        os.write(stats[k].length);
        for(int r = 0; r < stats[k].length; r++)
        {
          os.write(stats[k][r] & 0xFF);
          os.write(stats[k][r] >> 8 & 0xFF);
        }
      }
      return(os.toByteArray());
    }

    public final short[][] readShortTable()
    {
      // Decodes record 11 with the layout of encodeShortTable; a row stored with length 0 comes
      // back null, whether it was null or empty when written.
      ByteArrayInputStream is = new ByteArrayInputStream(accessRecord(11, null, RECORD_LOAD_TABLES));

      short[][] stats = new short[is.read()][];
      for(int k = 0; k < stats.length; k++)
      {
        int len = is.read();
        if(len == 0)
          continue;
        stats[k] = new short[len];
        for(int r = 0; r < stats[k].length; r++)
          stats[k][r] = (short) (is.read() | is.read() << 8);
      }
      return(stats);
    }

    /**
     * Little-endian and only for lengths 1, 2, 4 and 8; any other length returns 0. Example {0x34,
     * 0x12}: 52 plus (short) 0x1200 = 4660. With {0x00, 0x80}, the second term is (short) 0x8000 =
     * -32768.
     */
    public static long bytesToLong(byte[] buffer)
    {
      long value = 0;
      int counter = buffer.length;
      for(int k = 0; k < counter; k++)
        switch(counter)
        {
          case 1:
            // The cast to byte (or to short below) sign-extends each term, so a 1-byte buffer
            // holding 0xFF gives -1, not 255.
            value += (byte) ((buffer[k] & 0xFF) << (k << 3));
            break;
          case 2:
            value += (short) ((buffer[k] & 0xFF) << (k << 3));
            break;
          case 4:
            // The shift is done in int, so for k = 3 a top byte of 0x80 or more gives a negative
            // term; a 4-byte buffer therefore reads as a signed 32-bit value.
            value += (buffer[k] & 0xFF) << (k << 3);
            break;
          case 8:
            // The long cast comes before the shift so shifts of 32 to 56 keep their bits.
            value += (long) (buffer[k] & 0xFF) << (k << 3);
            break;
        }
      return(value);
    }

    private static int unsignedByte(byte b)
    {
      return(b >= 0 ? b : b + 256);
    }

    private static int unsignedShort(short s)
    {
      return(s >= 0 ? s : s + 65536);
    }

    /**
     * Big-endian, the four bytes from offset; writeInt is its inverse.
     */
    public static int readInt(byte[] buffer, int offset)
    {
      return((buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16 | (buffer[offset + 2] & 0xFF) << 8 | buffer[offset + 3] & 0xFF);
    }

    public static void writeInt(int v, byte[] buffer, int offset)
    {
      // The byte cast keeps only the low 8 bits, so >>> and >> give the same byte here.
      buffer[offset] = (byte) (v >>> 24);
      buffer[offset + 1] = (byte) (v >> 16);
      buffer[offset + 2] = (byte) (v >> 8);
      buffer[offset + 3] = (byte) v;
    }

    public static short readShort(byte[] buffer, int offset)
    {
      return((short) ((buffer[offset] & 0xFF) << 8 | buffer[offset + 1] & 0xFF));
    }

    public static void writeShort(int v, byte[] buffer, int offset)
    {
      buffer[offset] = (byte) (v >> 8);
      buffer[offset + 1] = (byte) v;
    }

    /**
     * Shared read position for readPacked and the readByte and readString helpers; each read
     * advances it, and shortArrayToBytes also moves it.
     */
    public static int cursor;

    private static void writeShortAtCursor(byte[] buffer, int v)
    {
      buffer[cursor++] = (byte) (v >> 8);
      buffer[cursor++] = (byte) v;
    }

    /**
     * Big-endian pairs; an odd trailing byte is ignored because the count is in.length >> 1.
     * Example {0x01, 0x02, 0xFF, 0xFE} gives {258, -2}.
     */
    public static short[] bytesToShortArray(byte[] in)
    {
      int len;
      cursor = 0;
      short[] out = new short[len = in.length >> 1];
      for(int k = 0; k < len; k++)
        out[k] = readPacked(in, 2);
      return(out);
    }

    public static byte[] shortArrayToBytes(short[] in)
    {
      cursor = 0;
      int len;
      // Writes two big-endian bytes per short, the inverse of bytesToShortArray.
      byte[] out = new byte[(len = in.length) << 1];
      for(int k = 0; k < len; k++)
      {
        int sh = in[k];
        out[cursor++] = (byte) (sh >> 8);
        out[cursor++] = (byte) sh;
      }
      return(out);
    }

    // size 0: signed byte, 1: byte plus 100, 2: big-endian short, otherwise little-endian short
    private static short readPacked(byte[] buffer, int size)
    {
      switch(size)
      {
        case 0:
          return((short) buffer[cursor++]);
        case 1:
          // A stored byte of -128 to 127 yields -28 to 227.
          return((short) (buffer[cursor++] + 100));
        case 2:
          // Operands are evaluated left to right, so the first byte read becomes the high byte
          // here and the low byte in the fallback below.
          return((short) ((buffer[cursor++] & 0xFF) << 8 | buffer[cursor++] & 0xFF));
      }
      return((short) (buffer[cursor++] & 0xFF | (buffer[cursor++] & 0xFF) << 8));
    }

    /**
     * With skip >= 0, the leading byte is skipped, then skip entries, each prefixed by an unsigned
     * big-endian 16-bit length. The next entry is then read and returned, so skip 2 returns the
     * third entry. With skip -1 the first length is read at once. Entries are at most 65535 bytes,
     * and any failure prints and returns null.
     */
    public final byte[] loadResource(String name, int skip)
    {
      DataInputStream is;
      byte[] result = null;
      try
      {
        is = new DataInputStream(getClass().getResourceAsStream("/" + name));
        if(skip >= 0)
        {
          is.readByte();
          for(byte k = 0; k < skip; k++)
            is.skipBytes(unsignedShort(is.readShort()));
        }
        result = new byte[unsignedShort(is.readShort())];
        is.readFully(result);
        is.close();
      }
      catch(Exception e)
      {
        is = null;
        e.printStackTrace();
      }
      return(result);
    }

    private static short[] readShortArray(byte[] buffer, int size)
    {
      // The count uses the given size, but the elements use big-endian when size is 2 and
      // little-endian otherwise, so sizes 0 and 1 differ only in how the count is read.
      short[] out = new short[readPacked(buffer, size)];
      for(int k = 0; k < out.length; k++)
        out[k] = readPacked(buffer, size == 2 ? 2 : -1);
      return(out);
    }

    public final short[][] readShortMatrix(byte[] buffer, int size)
    {
      short[][] out = new short[readPacked(buffer, size)][];
      for(int k = 0; k < out.length; k++)
        out[k] = readShortArray(buffer, size);
      return(out);
    }

    public final short[][][] readShortCube(byte[] buffer, int size)
    {
      // Counts and rows are always read with size 2, whatever size is passed.
      short[][][] out = new short[readPacked(buffer, 2)][][];
      for(int k = 0; k < out.length; k++)
        out[k] = readShortMatrix(buffer, 2);
      return(out);
    }

    /**
     * One unsigned length byte (0 to 255), then that many raw bytes.
     */
    public static byte[] readByteArray(byte[] buffer)
    {
      byte[] array = new byte[unsignedByte(buffer[cursor++])];
      for(int k = 0; k < array.length; k++)
        array[k] = buffer[cursor++];
      return(array);
    }

    public final byte[][] readByteMatrix(byte[] buffer)
    {
      byte[][] matrix = new byte[unsignedByte(buffer[cursor++])][];
      for(int k = 0; k < matrix.length; k++)
      {
        matrix[k] = readByteArray(buffer);
      }
      return(matrix);
    }

    private byte[][][] readByteCube(byte[] buffer)
    {
      byte[][][] cube = new byte[unsignedByte(buffer[cursor++])][][];
      for(int k = 0; k < cube.length; k++)
        cube[k] = readByteMatrix(buffer);
      return(cube);
    }

    /**
     * One unsigned count byte, then per string an unsigned char count and two big-endian bytes per
     * char. A string of 3 chars consumes 7 bytes.
     */
    public static StringBuffer[] readStringArray(byte[] buffer)
    {
      StringBuffer[] result = new StringBuffer[unsignedByte(buffer[cursor++])];
      for(int k = 0; k < result.length; k++)
      {
        short length = buffer[cursor];
        if(length < 0)
          length += 256;
        result[k] = new StringBuffer(decodeString(buffer, cursor + 1, length));
        cursor += 1 + (length << 1);
      }
      return(result);
    }


    public final StringBuffer[][] readStringMatrix(byte[] buffer)
    {
      // Unlike readStringArray, the count here is taken as a signed byte, so it must be 0 to 127.
      StringBuffer[][] array = new StringBuffer[buffer[cursor++]][];
      for(byte k = 0; k < array.length; k++)
        array[k] = readStringArray(buffer);
      return(array);
    }

    public static String decodeString(byte[] buffer, int offset, int length)
    {
      StringBuffer rslt = new StringBuffer();
      for(int k = 0; k < length; k++)
        rslt.append((char) (buffer[offset + (k << 1)] << 8 | 255 & buffer[offset + (k << 1) + 1]));
      return(rslt.toString());
    }

    /**
     * Consumes the front of data one char at a time, while k counts positions of the original
     * text. "#n" ends the line, and any other "#c" is appended and carried to the start of each
     * later line. Width 0 disables wrapping. At most 30 lines fit in result.
     */
    private static StringBuffer[] wrapMarkedText(String text, int width)
    {

      StringBuffer[] result = new StringBuffer[30];
      StringBuffer line = new StringBuffer();

      StringBuffer data = new StringBuffer(text);
      final short len = (short) text.length();

      byte resultIndex = -1;
      byte markCount = 0;
      boolean breakLine = false;
      String mark = "";
      final String DEFO = "#0";
      // The allowance grows by one "#0" width per mark on the line, so marks do not eat into the
      // usable width when they measure like "#0".
      final byte defoWidth = (byte) BitmapFont.stringWidth(DEFO);
      for(int k = 0; k < len; k++)
      {

        // A '#' must be followed by another char; a trailing '#' throws
        // StringIndexOutOfBoundsException.
        if(data.charAt(0) == '#')
        {
          if(data.charAt(1) == 'n')
            breakLine = true;
          else
          {
            mark = new StringBuffer("#").append(data.charAt(1)).toString();
            line.append(mark);
            markCount++;
          }
          data.deleteCharAt(0);
          data.deleteCharAt(0);
          k++;
        }
        else
        {

          line.append(data.charAt(0));
          if(width == 0 || BitmapFont.stringWidth(line.toString()) <= width + markCount * defoWidth)
            data.deleteCharAt(0);
          else if(width != 0)
          {
            // The char that overflowed is removed and k is stepped back, so the same char starts
            // the next line.
            k--;
            line.deleteCharAt(line.length() - 1);
            breakLine = true;
          }
          else
            data.deleteCharAt(0);
          if(k == len - 1 && !breakLine)
            breakLine = true;
        }
        if(breakLine)
        {
          resultIndex++;
          // The carried mark counts as one mark on the new line.
          markCount = mark.length() == 0 ? (byte) 0 : (byte) 1;
          breakLine = false;
          result[resultIndex] = line;
          line = new StringBuffer();
          line.append(mark);
        }
      }
      StringBuffer[] temp = new StringBuffer[resultIndex + 1];
      System.arraycopy(result, 0, temp, 0, resultIndex + 1);
      return(temp);
    }

    /**
     * Skips two leading bytes, then reads chars as little-endian pairs (n + m << 8) and splits on
     * '\n'. Back-to-back newlines give empty strings, "a\nb" gives ["a", "b"] and "a\n" gives
     * ["a"]. An odd number of bytes after the first two runs past the end, and the catch returns
     * null.
     */
    public static String[] splitLines(byte[] data)
    {

      try
      {
        StringBuffer sb = new StringBuffer("");
        int h = 2;
        while(h < data.length)
        {
          int n = data[h++];
          if(n < 0)
            n += 256;
          int m = data[h++];
          if(m < 0)
            m += 256;
          int c = n + (m << 8);
          sb.append((char) c);
        }
        String s = sb.toString();
        Vector v = new Vector();
        int startPos = 0;
        int endPos = 0;
        for(int d = 0; d <= s.length(); d++)
        {
          // Text after the last '\n' is added as a line too, when there is any.
          if(d == s.length() ? startPos < d : s.charAt(d) == '\n')
          {
            v.addElement(s.substring(startPos, endPos));
            startPos = endPos + 1;
          }
          endPos++;
        }
        String[] result = new String[v.size()];
        for(int e = 0; e < v.size(); e++)
        {
          result[e] = (String) (v.elementAt(e));
        }
        return(result);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      return(null);

    }

    /**
     * Loads name0 to name(amount - 1); any image that fails to load leaves a null entry.
     */
    public static Image[] loadImages(int amount, String name)
    {
      Image[] images = new Image[amount];
      for(short k = 0; k < images.length; k++)
        images[k] = loadImage(new StringBuffer().append(name).append(k).toString());
      return(images);
    }

    public static Image loadImage(String s)
    {
      try
      {
        return(Image.createImage(new StringBuffer("/").append(s).append(".png").toString()));
      }
      catch(Exception e)
      {
        return(null);
      }
    }

    /**
     * Reads the first entry of filename.data and resets cursor, then decodes a matrix and two
     * cubes. Java evaluates arguments left to right, so they come from the shared cursor in that
     * order. flag picks byte layouts; otherwise big-endian shorts are read.
     */
    public final TileMap loadSprite(String filename, boolean flag)
    {
      byte[] buffer = loadResource(new StringBuffer().append(filename).append(".data").toString(), -1);
      cursor = 0;
      if(flag)
        return(TileMap.createBytes(loadImage(filename), readByteMatrix(buffer), readByteCube(buffer), readByteCube(buffer)));
      return(TileMap.createShorts(loadImage(filename), readShortMatrix(buffer, 2), readShortCube(buffer, 2), readShortCube(buffer, 2)));
    }

    public final void loadSpriteInto(TileMap sprite, String filename, boolean compressed)
    {
      byte[] buffer = loadResource(new StringBuffer().append(filename).append(".data").toString(), -1);
      cursor = 0;
      // The sprite is cleared before the new data is set.
      sprite.clear();
      if(compressed)
        sprite.setBytes(loadImage(filename),
                readByteMatrix(buffer), readByteCube(buffer), readByteCube(buffer));
      else
        sprite.setShorts(loadImage(filename),
                readShortMatrix(buffer, 2), readShortCube(buffer, 2), readShortCube(buffer, 2));
    }

    public static boolean contentEquals(StringBuffer sb, String s)
    {
      String sb_s = sb.toString();
      return(sb_s.equals(s));
    }

    public static boolean rectsOverlap(int ax, int ay, int as, int ae, int bx, int by, int bs, int be)
    {
      // Strict comparisons, so touching edges do not overlap: a at x 0 width 10 and b at x 10 give
      // 10 > 10, which is false.
      return(ax < bx + bs && ax + as > bx && ay < by + be && ay + ae > by);
    }

    public static String formatTenths(int value)
    {
      // 123 gives "12.3" and 7 gives "0.7".
      return(new StringBuffer().append(value / 10).append(".").append(value % 10).toString());
    }

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Newton iteration on value * 10000, scaled back down by 100
    public static int isqrt(int value)
    {
      if(value > 0)
      {
        // value * 100 is at or above the root of b, so the iteration only comes down.
        long a = value * 100L;
        // Scaling by 10000 computes 100 times the root, and the long math keeps value * 10000 from
        // overflowing. For value 2, a goes 200, 150, 141, 141, so 141 / 100 returns 1. Zero or
        // negative input returns 0.
        long b = value * 10000L;
        long c;
        do
        {
          c = a;
          a = (b / a + a) >> 1;
        }
        while(a < c);
        return((int) (c / 100));
      }
      return(0);
    }

    private static Random random = new Random();

    public static int randomInt(int n)
    {
      // Masking the sign bit keeps the result in 0 to n - 1; n must be positive, and 0 throws
      // ArithmeticException.
      return((random.nextInt() & 0x7FFFFFFF) % n);
    }

    public static int abs(int x)
    {
      return(x > 0 ? x : -x);
    }

    public static short scaleValue(int base, int mul, int div)
    {
      if(div <= 0)
        div = 1;
      // div of zero or less is treated as 1, and the int product is cut to a short: (100, 3, 2)
      // gives 150.
      return((short) (base * mul / div));
    }

    public static boolean keyPending;

    public static int measureText(String text)
    {
      return(BitmapFont.stringWidth(text));
    }

    public static short moveTowardZero(int value, int strength, boolean oneUnit)
    {
      // Shrinks by value / strength, truncated toward zero: 25 with strength 10 gives 23. Once
      // that is 0, oneUnit steps by one (5 gives 4) and otherwise snaps to 0.
      if(value / strength != 0)
        value -= value / strength;
      else if(oneUnit && value > 0)
        value--;
      else if(oneUnit && value < 0)
        value++;
      else
        value = 0;
      return((short) value);
    }

    public static short decreaseClamped(int value, int x, int y)
    {
      // 40 gives 40 - 11 = 29, and 10 gives -16, which is floored to 0.
      return((short) (((value = value - (62 - value) / 2) < 0) ? 0 : value));
    }

    public static short moveToward(int value, int target, int amount, boolean step)
    {
      // Steps by amount only while it stays strictly on the same side of target: 10 toward 0 by 4
      // gives 6. Otherwise step moves by one (5 toward 0 by 5 gives 4), or the value snaps to
      // target.
      if(value > target && value - amount > target)
        value -= amount;
      else if(value < target && value + amount < target)
        value += amount;
      else if(step && value > target)
        value--;
      else if(step && value < target)
        value++;
      else
        value = target;
      return((short) value);
    }

    public static int keyCode;

    public static byte cycleIndex(int value, int low, int high)
    {
      // high 0 returns the value unchanged. Example low 0, high 4, value 0, keyCode -1 (odd): 0 -
      // 1 < 0, so it wraps to 4.
      if(high == 0)
        return((byte) value);
      // An odd key code steps down and wraps to high; an even one steps up and wraps to low.
      if((abs(keyCode) % 2 == 1) && --value < low)
        value = high;
      else if((abs(keyCode) % 2 == 0) && ++value > high)
        value = low;
      return((byte) value);
    }

    /**
     * selection[0] is the cursor and selection[1] the first visible row of a windowSize window
     * over lowBound to highBound - 1. After the cursor moves, leaving the window by one scrolls it
     * by one. A wrap to the last item shows the last windowSize items, or starts at lowBound when
     * fewer exist; a wrap to the first resets the window. Example 0 to 10, window 4, {3, 0}, even
     * key: the cursor is 4, so the top becomes 1.
     */
    public static void updateSelection(byte[] selection, int lowBound, int highBound, int windowSize)
    {
      if(highBound == 0)
        return;
      selection[0] = cycleIndex(selection[0], lowBound, highBound - 1);
      if(selection[1] - 1 == selection[0])
      {
        selection[1]--;
        return;
      }
      if(selection[1] + windowSize == selection[0])
      {
        selection[1]++;
        return;
      }
      if(selection[0] == highBound - 1)
      {
        selection[1] = (byte) (highBound - lowBound < windowSize ? lowBound : highBound - windowSize);
        return;
      }
      if(selection[0] == lowBound)
        selection[1] = (byte) lowBound;
    }

    /**
     * Puts the cursor on the window's bottom row; a cursor at or past max moves to max - 1. Both
     * are then floored at 0, so cursor 2 with window 4 gives a top of 0.
     */
    public static void clampRange(byte[] selection, int max, int windowSize)
    {
      if(selection[0] < max)
        selection[1] = (byte) (selection[0] - windowSize + 1);
      else
      {
        selection[0] = (byte) (max - 1);
        selection[1] = (byte) (max - windowSize);
      }
      if(selection[0] < 0)
        selection[0] = 0;
      if(selection[1] < 0)
        selection[1] = 0;
    }


    /**
     * Each acquire restarts the wait at cooldownLength and then shortens it by one, down to 1, so
     * successive waits run 10, 9 and so on to 1 ticks; reset restores 10.
     */
    private static byte cooldown = 0;
    private static byte cooldownLength = 10;


    public static void tickCooldown()
    {
      if(cooldown > 0)
        cooldown--;
    }

    /**
     * Returns false when the cooldown had run out and a new wait starts, and true while the wait
     * is still counting down.
     */
    public static boolean tryAcquireCooldown()
    {
      if(cooldown == 0)
      {
        cooldown = cooldownLength;
        if(cooldownLength > 1)
          cooldownLength--;
        return(false);
      }
      return(true);
    }

    public static void reset()
    {
      keyPending = false;
      cooldown = 0;
      cooldownLength = 10;
    }

    public static boolean isUpOrDownPressed()
    {
      // These tests treat -1 and -2 as up/down and -3 and -4 as left/right; cycleIndex steps down
      // on -1 and up on -2.
      return(keyCode == -1 ||
              keyCode == -2);
    }

    public static boolean isUpPressed()
    {
      return(keyCode == -1);
    }

    public static boolean isLeftOrRightPressed()
    {
      return(keyCode == -3 ||
              keyCode == -4);
    }

    public static boolean isLeftPressed()
    {
      return(keyCode == -3);
    }

    public static boolean isRightPressed()
    {
      return(keyCode == -4);
    }

    public static boolean isConfirmPressed()
    {
      return(keyCode == -6 ||
              keyCode == 53 ||
              keyCode == -5);
    }

    public static boolean isLeftSoftKeyPressed()
    {
      return(keyCode == -6);
    }

    public static boolean isCancelPressed()
    {
      return(keyCode == -7);
    }

    public static boolean isKey0Pressed()
    {
      return(keyCode == 48);
    }

    public static boolean isKey1Pressed()
    {
      return(keyCode == 49);
    }

    public static boolean isKey3Pressed()
    {
      return(keyCode == 51);
    }

    public static boolean isKey9Pressed()
    {
      return(keyCode == 57);
    }

    public static int lastValue;

    /**
     * Wraps greedily by char width into at most 50 lines. "#c" marks are copied without width, and
     * "#n" acts as a newline. A space that would pass maxWidth - marginWidth ends the line and is
     * dropped; any other char passing maxWidth starts the next line. With 6-pixel chars and
     * maxWidth 20, the fourth char (24) starts a new line at width 6.
     */
    public static StringBuffer[] wrapTextToWidth(String text,int maxWidth)
    {

      StringBuffer[] result=new StringBuffer[50];

      int textLen=text.length();
      int spWidth=maxWidth- BitmapFont.marginWidth;
      int wi=0;
      int rs=0;
      StringBuffer line=new StringBuffer();

      for(int i=0;i<textLen;i++)
      {
        char c;

        c=text.charAt(i);




        if(c=='#')
        {

         // A trailing '#' throws StringIndexOutOfBoundsException.
         c=text.charAt(++i);


          if(c!='n')
          {

            line.append('#');
            line.append(c);

            continue;

          }
          else
            c='\n';

        }

        int ch=BitmapFont.charWidth(c);
        int temp =wi+ch;


        if(c=='\n'||temp>maxWidth||(c==' '&&temp>spWidth)){//needs new line!
          //next line

          result[rs++]=line;
          line=new StringBuffer();


          // A break caused by a space or newline consumes that char, so the next line starts empty
          // at width 0.
          if(c==' '||c=='\n'){
            wi=0;

            continue;
          }
          temp=ch;

        }


        line.append(c);
        wi=temp;
      }


      // A final partial line is kept; a text ending in a break adds no empty line.
      if(line.length()>0)
        result[rs++]=line;

      StringBuffer[] temp=new StringBuffer[rs];
      System.arraycopy(result,0,temp,0,rs);
      return temp;
    }
  }
