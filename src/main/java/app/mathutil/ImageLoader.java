/*
 * Hands out texture-atlas tiles as Response objects and counts who uses each one. acquire packs a
 * pack index and a sub-index into one key and binary-searches the tiles list, which is sorted by
 * key. On a hit it may raise the tile's count. On a miss it parses the pack's description file,
 * builds a tile Response and inserts it at the insertion point the search found. release runs the
 * same search, lowers the count, and at zero drops the tile and its textureCache use. The static
 * pack holds one parsed description shared by every instance, and fetch keeps one image reference
 * per avatar address.
 */
package app.mathutil;

import app.render.FontCache;
import app.render.RenderState;
import app.render.SpriteInfo;
import app.render.SpriteNode;
import app.resource.loader.ResourceBuffer;

public final class ImageLoader extends engine.BaseRenderer {
  /**
   * The last parsed pack description; acquire rereads the file only when the requested baseIndex
   * differs, and a failed load sets it back to null.
   */
  static SpriteNode pack;
  /**
   * Tiles sorted ascending by cacheKey; both binary searches depend on this order.
   */
  public ObjectList tiles = new ObjectList();
  /**
   * User count for the tile at the same index in tiles; the two lists gain and lose entries
   * together.
   */
  public ShortArray refCounts = new ShortArray();
  /**
   * Maps each texture lookup key both to its texture and to how many tiles use it.
   */
  public FontCache textureCache = new FontCache();

  public ImageLoader() {
  }

  /**
   * Forces the next acquire to reread the pack data file, even for the same baseIndex.
   */
  public static void invalidateCache() {
    pack = null;
  }

  public final Response acquire(int baseIndex, int subIndex, boolean includeDetails) {
    // Base index in the high 16 bits, sub-index in the low 16: baseIndex 3 with subIndex 5 gives
    // 196613, so keys sort by pack first; this holds while subIndex fits in 16 bits.
    int packKey = baseIndex << 16 | subIndex;
    int packMin = 0;
    // An empty list gives packMax -1, so the search is skipped and the tile goes in at 0.
    int packMax = tiles.size() - 1;

    int packEntryIdx = 0;
    Response pc = null;
    RenderState packData = null;

    while(packMin <= packMax) {
      int blockMin = ((Response) tiles.get(packMin)).cacheKey;
      int blockMax = ((Response) tiles.get(packMax)).cacheKey;
      // A key outside the range of the two ends stops the search, with the insertion point just
      // before or just after that range.
      if(packKey < blockMin) {
        packEntryIdx = packMin;
        break;
      } else if(packKey > blockMax) {
        packEntryIdx = packMax + 1;
        break;
      } else if(blockMin == packKey) {
        // Only a counting request raises the user count; with includeDetails false the tile is
        // returned unchanged.
        if(includeDetails)
          refCounts.setAt(packMin, refCounts.values[packMin] + 1);

        packEntryIdx = packMin;

        return (Response) tiles.get(packEntryIdx);
      } else if(blockMax == packKey) {
        if(includeDetails)
          refCounts.setAt(packMax, refCounts.values[packMax] + 1);

        packEntryIdx = packMax;
        return (Response) tiles.get(packEntryIdx);
      }

      // Adjacent ends that both miss mean the key falls between them, so it goes in at packMax.
      if(packMin + 1 == packMax) {
        packEntryIdx = packMax;

        break;
      }

      // The midpoint becomes the new end rather than being skipped, so the range narrows until the
      // ends are adjacent.
      int tempIdx = packMin + packMax >> 1;
      blockMin = ((Response) tiles.get(tempIdx)).cacheKey;
      if(packKey < blockMin) {
        packMax = tempIdx;
        continue;
      }

      if(packKey > blockMin) {
        packMin = tempIdx;

        continue;
      }

      if(includeDetails)
        refCounts.setAt(tempIdx, refCounts.values[tempIdx] + 1);

      packEntryIdx = tempIdx;
      pc = (Response) tiles.get(packEntryIdx);

      return pc;
    }

    try {
      RenderState renderState;
      // The description file is parsed only when the pack differs from the cached one.
      if(pack == null || pack.index != baseIndex) {
        pack = new SpriteNode();
        pack.index = baseIndex;
        pack.state = new RenderState();

        ObjectList textureList = new ObjectList();

        renderState = pack.state;
        ResourceBuffer res = new ResourceBuffer();
        res.load(new StringBuilder("pak").append(baseIndex).append("_inf.dat").toString());
        ObjectList tempPalette = new ObjectList();

        // File layout: a short count of texture sizes with width and height shorts for each, then
        // a short tile count and, for each tile, a texture index short, a visibility byte and x,
        // y, width, height shorts.
        renderState.index = res.readShort();
        for(int i = 0; i < renderState.index; i++) {
          Size offset = new Size();
          offset.width = res.readShort();
          offset.height = res.readShort();
          tempPalette.add(offset);
        }

        int count = res.readShort();
        // Pre-sized with empty slots so that set(i, ...) can fill each index.
        renderState.list = new ObjectList(count);
        for(int i = 0; i < count; i++) {
          SpriteInfo tile = new SpriteInfo();
          tile.zIndex = res.readShort();
          FontCache.registerKey(baseIndex, i, tile.zIndex);
          // zIndex picks the tile's texture size here and its texture file name further down.
          tile.textureSize = (Size) tempPalette.get(tile.zIndex);
          tile.flags = baseIndex << 16 | tile.zIndex;
          Rect visibleBounds = new Rect();
          tile.visible = res.readByte() == 1;
          visibleBounds.x = res.readShort();
          visibleBounds.y = res.readShort();
          visibleBounds.width = res.readShort();
          visibleBounds.height = res.readShort();
          tile.bounds = visibleBounds;

          renderState.list.set(i, tile);
        }

        // One texture file name per texture size entry; entry i names pak<base>_tex<i>.png.
        for(int i = 0; i < pack.state.index; i++) {
          Text texFile = new Text(new StringBuilder("pak").append(baseIndex).append("_tex").append(i).append(".png").toString());
          textureList.add(texFile);
        }

        for(int i = 0; i < pack.state.list.size(); i++) {
          SpriteInfo d = (SpriteInfo) pack.state.list.get(i);
          d.computeUvs();
          d.tag = (Text) textureList.get(d.zIndex);
        }
      }

      // A texture already cached for this tile is reused; otherwise one is loaded from the tile's
      // file name.
      Response tex = textureCache.findTexture(baseIndex, subIndex);
      packData = pack.state;
      pc = new Response();
      // loadState 1 makes the Response read its size, UVs and texture through parentTile.
      pc.loadState = 1;
      pc.parentTile = (SpriteInfo) packData.list.get(subIndex);
      pc.cacheKey = baseIndex << 16 | subIndex;
      pc.reusable = pc.parentTile.visible;
      pc.loaded2 = true;

      if(tex != null) {
        pc.parentTile.texture = tex;
      } else {
        tex = Response.create(pc.parentTile.tag);
        pc.parentTile.texture = tex;
      }

      pc.scale = pc.parentTile.texture.scale;
      tex = pc.parentTile.texture;
      {
        // The first tile for a key stores the texture with count 1; later ones add 1 each, and
        // release takes it back.
        FontCache textures = textureCache;
        String texKey = FontCache.lookupKey(baseIndex, subIndex);
        if(!textures.regularTextures.hasKey(texKey)) {
          textures.regularTextures.put(texKey, tex);
          textures.fallbackTextures.put(texKey, Integer.valueOf(1));
        } else {
          textures.fallbackTextures.put(texKey, Integer.valueOf(((Integer) textures.fallbackTextures.get(texKey)).intValue() + 1));
        }
      }
    } catch(Exception exception) {
      // Any failure while reading drops the cached pack so the next call rereads it, and nothing
      // is inserted.
      pack = null;
      return null;
    }

    // A new tile starts with one user even when includeDetails is false.
    tiles.insert(packEntryIdx, pc);

    refCounts.resize(packEntryIdx, 1);
    refCounts.values[packEntryIdx] = 1;

    return pc;
  }

  public final void release(int cacheKey) {
    if(tiles.size() > 0) {
      int packMin = 0;
      int packMax = tiles.size() - 1;
      int packEntryIdx = 0;

      while(packMin <= packMax) {
        int blockMin = ((Response) tiles.get(packMin)).cacheKey;
        int blockMax = ((Response) tiles.get(packMax)).cacheKey;

        // A key outside the ends, or one between two adjacent ends, is not in the list and is
        // ignored.
        if(cacheKey < blockMin || cacheKey > blockMax)
          return;
        if(blockMin == cacheKey) {
          packEntryIdx = packMin;
          break;
        } else if(blockMax == cacheKey) {
          packEntryIdx = packMax;
          break;
        }

        if(packMin + 1 == packMax) {
          return;
        }

        int packBlockIdx = packMin + packMax >> 1;

        blockMin = ((Response) tiles.get(packBlockIdx)).cacheKey;

        if(cacheKey < blockMin) {
          packMax = packBlockIdx;
          continue;
        }

        if(cacheKey > blockMin) {
          packMin = packBlockIdx;
          continue;
        }

        packEntryIdx = packBlockIdx;
        break;
      }

      // Only a found key gets here; at zero the tile leaves both parallel lists and gives up its
      // texture use.
      refCounts.setAt(packEntryIdx, refCounts.values[packEntryIdx] - 1);
      if(refCounts.values[packEntryIdx] <= 0) {
        tiles.removeAt(packEntryIdx);
        refCounts.resize(packEntryIdx, -1);

        FontCache f = textureCache;
        // The key is split back into its two halves to rebuild the lookup key.
        String k = FontCache.lookupKey(cacheKey >> 16, cacheKey & 0xFFFF);
        if(f.regularTextures.hasKey(k)) {
          int count = ((Integer) f.fallbackTextures.get(k)).intValue() - 1;
          // When the last user goes, the texture is removed from both maps.
          if(count == 0) {
            f.regularTextures.removeKey(k);
            f.fallbackTextures.removeKey(k);
          } else {
            f.fallbackTextures.put(k, Integer.valueOf(count));
          }
        }
      }
    }
  }

  /** The avatar pictures asked for so far, by address; each is downloaded once. */
  public java.util.HashMap<String, app.config.image.ImageRef> avatars = new java.util.HashMap<>();

  /**
   * The picture at the given address (a player's avatar): fallback until it has been downloaded.
   * An empty address gives the fallback for good.
   */
  public final app.config.image.ImageRef fetch(Text url, Response fallback) {
    String key = url == null ? "" : url.value;
    app.config.image.ImageRef ref = this.avatars.get(key);
    // The first request for an address builds its reference around the fallback; later requests
    // get the same object.
    if (ref == null) {
      ref = new app.config.image.ImageRef(url == null ? new Text("") : url, fallback);
      this.avatars.put(key, ref);
    }
    return ref;
  }
}
