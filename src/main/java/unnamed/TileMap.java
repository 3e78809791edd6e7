/*
 * Holds one image with a tile grid, layered values and metadata, stored either as byte arrays or
 * as short arrays. byteMode selects which set every accessor reads, and each accessor widens the
 * value to int. createBytes and createShorts build new maps, while setBytes and setShorts reuse
 * one, clearing it first so the other width's arrays are dropped.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TileMap {

    public Image image;
    /**
     * True by default; accessors read only the arrays of the current mode.
     */
    private boolean byteMode = true;
    private byte[][] byteTiles;
    private byte[][][] byteLayers;
    private byte[][][] byteMeta;
    private short[][] shortTiles;
    private short[][][] shortLayers;
    private short[][][] shortMeta;

    public TileMap() {
        this.byteTiles = null;
        this.byteLayers = null;
        this.byteMeta = null;
        this.shortTiles = null;
        this.shortLayers = null;
        this.shortMeta = null;
        this.clear();
    }

    /**
     * Leaves the image and all arrays null but keeps byteMode unchanged.
     */
    public final void clear() {
        this.image = null;
        this.byteTiles = null;
        this.byteLayers = null;
        this.byteMeta = null;
        this.shortTiles = null;
        this.shortLayers = null;
        this.shortMeta = null;
    }

    public static TileMap createBytes(Image loaded, byte[][] tiles, byte[][][] layers, byte[][][] meta) {
        TileMap map = new TileMap();
        map.byteMode = true;
        map.image = loaded;
        map.byteTiles = tiles;
        map.byteLayers = layers;
        map.byteMeta = meta;
        return map;
    }

    public final void setBytes(Image loaded, byte[][] tiles, byte[][][] layers, byte[][][] meta) {
        this.clear();
        this.byteMode = true;
        this.image = loaded;
        this.byteTiles = tiles;
        this.byteLayers = layers;
        this.byteMeta = meta;
    }

    public static TileMap createShorts(Image loaded, short[][] tiles, short[][][] layers, short[][][] meta) {
        TileMap map = new TileMap();
        map.byteMode = false;
        map.image = loaded;
        map.shortTiles = tiles;
        map.shortLayers = layers;
        map.shortMeta = meta;
        return map;
    }

    public final void setShorts(Image loaded, short[][] tiles, short[][][] layers, short[][][] meta) {
        this.clear();
        this.byteMode = false;
        this.image = loaded;
        this.shortTiles = tiles;
        this.shortLayers = layers;
        this.shortMeta = meta;
    }

    public final int getTile(int row, int col) {
        // Byte values are sign-extended when widened, so a stored byte above 127 reads back as
        // negative.
        return this.byteMode ? this.byteTiles[row][col] : this.shortTiles[row][col];
    }

    public final int getLayerValue(int layer, int row, int col) {
        return this.byteMode ? this.byteLayers[layer][row][col] : this.shortLayers[layer][row][col];
    }

    public final int getMeta(int layer, int row, int col) {
        return this.byteMode ? this.byteMeta[layer][row][col] : this.shortMeta[layer][row][col];
    }

    /**
     * The row count comes from the metadata array for the layer.
     */
    public final int getRowCount(int layer) {
        return this.byteMode ? this.byteMeta[layer].length : this.shortMeta[layer].length;
    }

    public final int getLayerCount() {
        // The layer count also comes from the metadata array.
        return this.byteMode ? this.byteMeta.length : this.shortMeta.length;
    }

    /**
     * The column count comes from the layer-value array rather than the metadata array.
     */
    public final int getColumnCount(int layer) {
        return this.byteMode ? this.byteLayers[layer].length : this.shortLayers[layer].length;
    }
}
