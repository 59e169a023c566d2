/*
 * Parses and draws one sprite: per-frame margin lists, image references taken from a bank's image
 * pool, layers of positioned parts, and per-frame bytes that pick a layer for each angle.
 * parseData reads all of these from a bit-packed buffer, then builds the seven derived directions
 * by transforming direction 0 wherever the flag byte has a bit set. Packaged resources go through
 * loadFromReader, which first builds a private bank and pool from the table's header, tile and
 * image entries. open, load and readStream form the asynchronous path; until loaded is set under
 * the object's lock, drawing falls back to the listener sprite.
 */
package app.sprite;

import java.io.InputStream;

import app.mathutil.ByteReader;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.ImageLoader;
import app.mathutil.ShortArray;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Size;
import app.mathutil.Text;
import app.net.CachedResource;
import app.net.DownloadQueue;
import app.render.RenderState;
import app.render.SpriteInfo;
import app.render.SpriteNode;
import app.resource.loader.AsyncLoader;
import app.resource.loader.ResourceBuffer;
import app.resource.loader.ResourceTable;

// ==================== 精灵文件 ====================
public final class SpriteFile extends CachedResource {
    public byte flags;           // 方向变换标识位
    public byte trackCount;
    public byte trackFlags;
    public short blockCount;
    public short extraCount;
    public short extraLayerCount;
    public short index;
    public Text resourceName;

    public ObjectList layers;       // DirectionSet[]
    public ObjectList maskData;     // ByteReader[]
    public ObjectList frames;       // SlotPanel[]
    public ObjectList imageRefs;    // Response[]
    Sprite listener;                // 加载期间代为绘制
    SpriteBank bank;
    ObjectList instances;           // Sprite[], 等待加载完成的实例

    /**
     * These are the counts read by parseData. The mask section reuses layerCount as each mask's
     * length, so afterwards it holds the last mask's length.
     */
    short maskCount;
    short layerCount;
    short frameCount;
    short imageCount;

    /**
     * loaded starts true, and in this class only open clears it, so files parsed directly for a
     * bank can be drawn as soon as parseData returns.
     */
    public SpriteFile() {
        this.loaded = true;
        this.loaded = true;
    }

    /**
     * Used by SpriteBank.ensureLoaded; the bank supplies the header layouts and the image pool
     * that parseData reads against.
     */
    public SpriteFile(final SpriteBank bank) {
        this.loaded = true;
        this.bank = bank;
    }

    /**
     * Table entries are fixed: 0 holds the header, 1 the sprite data, 2 the texture and tile
     * table, and 3 onward one encoded image per texture. The bank and pool are built and filled
     * before parseData runs, because parseData acquires its image references from that pool.
     */
    private void loadFromReader(final ResourceTable reader) {
        final SpriteHeader header = new SpriteHeader();
        header.read(new ResourceBuffer(reader.getEntry(0).bytes));
        this.bank = new SpriteBank(header);
        this.bank.pool = new ImageLoader();

        final SpriteNode mySprite = new SpriteNode();

        final ResourceBuffer dataBuffer = new ResourceBuffer(reader.getEntry(2).bytes);
        mySprite.state = new RenderState();
        final RenderState renderState = mySprite.state;
        final ObjectList textureSizes = new ObjectList();
        // renderState.index holds the texture count, which also decides how many image entries are
        // decoded below.
        renderState.index = dataBuffer.readShort();
        for (int i = 0; i < renderState.index; i++) {
            final Size size = new Size();
            size.width = dataBuffer.readShort();
            size.height = dataBuffer.readShort();
            textureSizes.add(size);
        }
        final short spriteInfoCount = dataBuffer.readShort();
        renderState.list = new ObjectList(spriteInfoCount);
        for (int i = 0; i < spriteInfoCount; i++) {
            final SpriteInfo spriteInfo = new SpriteInfo();
            spriteInfo.zIndex = dataBuffer.readShort();
            // Each tile names its texture by index, so an index outside the size list read above
            // is rejected before it is used for lookup.
            if (spriteInfo.zIndex < 0 || spriteInfo.zIndex >= textureSizes.size()) {
                throw new IllegalArgumentException("texture index out of range: " + spriteInfo.zIndex);
            }
            spriteInfo.textureSize = (Size) textureSizes.get(spriteInfo.zIndex);
            final Rect bounds = new Rect();
            // Only a byte of exactly 1 marks the tile visible.
            spriteInfo.visible = (dataBuffer.readByte()  == 1);
            bounds.x = dataBuffer.readShort();
            bounds.y = dataBuffer.readShort();
            bounds.width = dataBuffer.readShort();
            bounds.height = dataBuffer.readShort();
            spriteInfo.bounds = bounds;
            renderState.list.set(i, spriteInfo);
        }
        // UVs are computed only after all tiles are read, once each one has its texture size and
        // bounds.
        for (int i = 0; i < mySprite.state.list.size(); i++) {
            ((SpriteInfo)mySprite.state.list.get(i)).computeUvs();
        }
        // Tiles and refCounts are sized to the tile count, and a tile's slot index becomes its
        // cacheKey below.
        this.bank.pool.tiles = new ObjectList(mySprite.state.list.size());
        this.bank.pool.refCounts = new ShortArray(mySprite.state.list.size());

        final ObjectList processedImages = new ObjectList();
        for (int ii = 0; ii < renderState.index; ii++) {
            // Image entries follow the three fixed entries, so texture ii lives at entry ii + 3.
            processedImages.add(Response.createFromBytes(reader.getEntry(ii + 3).bytes, reader.scale));
        }

        for (int i = 0; i < mySprite.state.list.size(); i++) {
            final SpriteInfo spriteInfo = (SpriteInfo)mySprite.state.list.get(i);
            final Response image = new Response();
            image.loadState = 1;
            image.parentTile = spriteInfo;
            // Every tile that names the same texture index shares one decoded texture.
            image.parentTile.texture = (Response)processedImages.get(spriteInfo.zIndex);
            image.visible = spriteInfo.visible;
            image.scale = reader.scale;

            // i | 0 is just i, so cacheKey equals the tile's position in pool.tiles, and each
            // reference count starts at 0.
            image.cacheKey = i | 0;
            this.bank.pool.tiles.set(i, image);
            this.bank.pool.refCounts.setAt(i, 0);
        }

        // cacheUrl0 is false here, so acquiring this table's image references never invalidates
        // the image cache.
        this.parseData(new ResourceBuffer(reader.getEntry(1).bytes), false);
        // This lock pairs with the checks in drawFrame and drawRotated, so a draw sees either the
        // listener fallback or fully parsed data.
        synchronized (this) {
            // Each sprite queued while loading gets buffers sized from its stage's counts, copies
            // the stage's track values and selects frame 0. The queue is then dropped.
            if (this.instances != null) {
                for (int i2 = this.instances.size() - 1; i2 >= 0; --i2) {
                    final Sprite sprite = (Sprite)this.instances.get(i2);
                    if (sprite.stage.blockCount > 0) {
                        sprite.tileRows = new ByteReader(sprite.stage.blockCount);
                    }
                    if (sprite.stage.extraCount > 0) {
                        sprite.cellGrid = new ObjectList(sprite.stage.extraCount);
                    }
                    if (sprite.stage.extraLayerCount > 0) {
                        sprite.cellRows = new IntList(sprite.stage.extraLayerCount);
                    }
                    sprite.blendA = sprite.stage.trackCount;
                    sprite.blendB = sprite.stage.trackFlags;
                    sprite.selectFrame(0, 0, 0);
                }
                this.instances = null;
            }
            // listener is cleared before loaded is set, because drawFrame also falls back whenever
            // listener is non-null.
            this.listener = null;
            this.loaded = true;
        }
    }

    @Override
    public final void readStream(final InputStream stream) {
        final ResourceTable reader = new ResourceTable();

        if (this.resource != null) {
            reader.currentPath = this.resource.value;
        } else {
            reader.currentPath = this.cachePath;
        }

        reader.parseStream(stream, this.cacheable);
        this.loadFromReader(reader);
    }

    /**
     * Loads a packaged table synchronously by path; unlike open, it does not touch loaded or
     * listener.
     */
    public final void loadResource(final Text resource) {
        final String resourcePathString = resource.value;
        final ResourceTable reader = new ResourceTable(resourcePathString);
        this.loadFromReader(reader);
    }

    public final void loadWithListener(final Text name, final Sprite listener) {
        this.open(name, listener);
    }
    /**
     * The layer is picked by maskData[frameIndex].bytes[angleIdx], read unsigned, and keyIdx
     * selects one of that layer's eight direction lists. Parts are drawn from last to first at
     * integer offsets from (x, y), each with its own transform type.
     */
    public final void drawFrame(final Canvas2 graphics, final int x, final int y, final int frameIndex, final int angleIdx, final int keyIdx) {
        synchronized (this) {
            // While the file is not loaded, or while a listener is still set, the listener draws
            // in place of the sprite and nothing else is drawn.
            if (!this.loaded || this.listener != null) {
                if (this.listener != null) {
                    this.listener.draw(graphics, x, y);
                }
                return;
            }
        }
        // An index out of range throws from the list or array access; unlike in drawRotated,
        // nothing here catches it.
        final DirectionSet angle = (DirectionSet)this.layers.get(((ByteReader) this.maskData.get(frameIndex)).bytes[angleIdx]&0xff);
        final ObjectList parts = (ObjectList)angle.directionFrames.get(keyIdx);
        for (int i = angle.frameCount - 1; i >= 0; --i) {
            final SpritePart frame = (SpritePart)parts.get(i);
            graphics.drawSpriteRotated((Response) this.imageRefs.get(frame.imageIndex), frame.offsetX + x, frame.offsetY + y, frame.transformType);
        }
    }
    /**
     * Draws with float positions and per-part rotation, flip, scale and color, instead of
     * drawFrame's integer offsets and transform types. scaleX and scaleY are in 1/10000 units,
     * extra is an added rotation in 1/10000 degrees, and flag goes to Canvas2.setAlpha with each
     * part's color.
     */
    public final void drawRotated(final Canvas2 graphics, final int x, final int y, final int frameIndex, final int angleIdx, final int keyIdx,
							 final int extra, final int scaleX, final int scaleY, final int flag) {
        synchronized (this) {
            // Unlike drawFrame, a non-null listener alone does not stop drawing here once loaded
            // is true.
            if (!this.loaded) {
                if (this.listener != null) {
                    this.listener.draw(graphics, x, y);
                }
                return;
            }
        }
		// Any exception ends the loop and is swallowed, so the remaining parts of this call are
		// not drawn.
		try {
			final DirectionSet angle = (DirectionSet)this.layers.get(((ByteReader) this.maskData.get(frameIndex)).bytes[angleIdx]&0xff);
			final ObjectList parts = (ObjectList)angle.directionFrames.get(keyIdx);
			for (int i = angle.frameCount - 1; i >= 0; --i) {
				final SpritePart frame = (SpritePart)parts.get(i);
				final Response image = (Response)this.imageRefs.get(frame.imageIndex);

				// scaledX is in 1/64 pixel: scaledX 96 with scaleX 10000 gives 96 * 10000 / 10000
				// / 64 = 1.5 pixels. The product is int arithmetic, so it wraps before the
				// divisions if it exceeds the int range.
				double x0 = frame.scaledX*scaleX/10000.0/64.0;
				double y0 = frame.scaledY*scaleY/10000.0/64.0;

				// A non-zero extra rotates each part's offset about (x, y) by extra / 10000
				// degrees and adds extra to the part's own rotation; for example, extra 900000
				// turns offset (1, 0) into about (0, 1).
				if (extra != 0) {
					double cosv = Math.cos(extra*Math.PI/(180*10000));
					double sinv = Math.sin(extra*Math.PI/(180*10000));
					graphics.drawSprite(image, (float)(x+x0*cosv-y0*sinv), (float)(x0*sinv+(y0*cosv+y)),
							(float)((frame.rotation+extra)/10000.0), frame.flipped,
							(float)(frame.scaleX/(10000.0*10000.0)*scaleX), (float)(frame.scaleY/(10000.0*10000.0)*scaleY), Canvas2.setAlpha(frame.color, flag));
				} else {
					// Dividing by 10000 turns the rotation into degrees, and a part scale of 10000
					// with a call scale of 10000 gives a factor of 1.0.
					graphics.drawSprite(image, (float)(x+x0),(float)(y+y0), (float)(frame.rotation/10000.0), frame.flipped,
							(float)(frame.scaleX/(10000.0*10000.0)*scaleX), (float)(frame.scaleY/(10000.0*10000.0)*scaleY), Canvas2.setAlpha(frame.color, flag));
				}
			}
		} catch(Exception e) {

		}
    }

    /**
     * Buffer order is fixed: the count record, then frames, image runs, layers and masks, each
     * read with a layout or width taken from the bank's header. When cacheUrl0 is set, each image
     * run invalidates the image cache after its references are acquired.
     */
    public final void parseData(final ResourceBuffer buffer, final boolean cacheUrl0) {
        // sectionB unpacks into ten slots in the order the counts are assigned below; a slot with
        // no field in the layout stays 0.
        final int[] array = new int[10];
        BitLayout.readBits(array, this.bank.header.sectionB, buffer);
        this.flags = (byte)array[0];
        this.trackCount = (byte)array[1];
        this.trackFlags = (byte)array[2];
        this.blockCount = (short)array[3];
        this.extraCount = (short)array[4];
        this.extraLayerCount = (short)array[5];
        this.frameCount = (short)array[6];
        this.imageCount = (short)array[7];
        this.layerCount = (short)array[8];
        this.maskCount = (short)array[9];

        // normalizeOp returns 0 to 7 unchanged, so this remap keeps each of the eight bits in
        // place.
        int mappedFlags = 0;
        for (int i = 0; i < 8; i++) {
            if (((this.flags >> i) & 1)!=0) {
                mappedFlags |= (1 << BitLayout.normalizeOp(i));
            }
        }
        this.flags = (byte)mappedFlags;
        // A set bit c means direction c is derived by transforming direction 0, and bit 1 is
        // always forced on.
        this.flags |= 2;
        if (this.frameCount > 0) {
            this.frames = new ObjectList(this.frameCount);
            for (int b = 0; b < this.frameCount; b++) {
                this.frames.set(b, new SlotPanel());
                ObjectList margins;
                final SlotPanel sp0 = (SlotPanel)this.frames.get(b);
                final SpriteHeader header = this.bank.header;
                // With a count of 0, slot 0 gets an empty list, and every other slot shares it,
                // because the derive test below needs a first margin.
                final int count = buffer.readValue(header.paramA);
                margins = new ObjectList(count);
                if (count > 0) {
                    for (int j = 0; j < count; j++) {
                        final Margin margin = new Margin();
                        margins.set(j, margin);
                        final int[] array2 = new int[7];
                        BitLayout.readBits(array2, header.sectionC, buffer);
                        // index, left, top and right are sign-extended with widths paramB to
                        // paramE, while bottom, offsetX and offsetY stay unsigned as unpacked.
                        margin.index = BitLayout.signExtend(array2[0], header.paramB);
                        margin.left = (short)BitLayout.signExtend(array2[1], header.paramC);
                        margin.top = (short)BitLayout.signExtend(array2[2], header.paramD);
                        margin.right = (short)BitLayout.signExtend(array2[3], header.paramE);
                        margin.bottom = (short)array2[4];
                        margin.offsetX = (short)array2[5];
                        margin.offsetY = (short)array2[6];
                    }
                }
                sp0.slots.set(0, margins);
                final SlotPanel slotPanel = (SlotPanel)this.frames.get(b);
                final byte direction = this.flags;
                final ObjectList list = (ObjectList)slotPanel.slots.get(0);
                for (int c = 1; c < 8; c++) {
                    // A direction gets transformed copies only when its flag bit is set and the
                    // first margin's index is not -1. Otherwise the slot shares slot 0's list
                    // object, so a change through one slot shows in all the slots that share it.
                    if (((1 << c) & direction) != 0 && list.size() > 0 && ((Margin)list.get(0)).index != -1) {
                        final ObjectList slots = slotPanel.slots;
                        margins = new ObjectList(list.size());
                        for (int l = 0; l < list.size(); l++) {
                            final Margin margin0 = (Margin)list.get(l);
                            margins.set(l, margin0);
                            // transformRect receives left, top, bottom and offsetX, and its x, y,
                            // width and height are written back to those same four fields; index,
                            // right and offsetY are copied unchanged.
                            final Rect rotatedRect = MathUtil.transformRect(margin0.left, margin0.top, margin0.bottom, margin0.offsetX, c);
                            final Margin rotated = new Margin();
                            rotated.index = margin0.index;
                            rotated.left = (short)rotatedRect.x;
                            rotated.top = (short)rotatedRect.y;
                            rotated.bottom = (short)rotatedRect.width;
                            rotated.offsetX = (short)rotatedRect.height;
                            rotated.right = margin0.right;
                            rotated.offsetY = margin0.offsetY;
                            margins.set(l, rotated);
                        }
                        slots.set(c, margins);
                    }
                    else {
                        slotPanel.slots.set(c, list);
                    }
                }
            }
        }
        // Images are read before layers because the direction path for versions below 10 looks up
        // each part's image width and height in imageRefs.
        if (this.imageCount > 0) {
            this.imageRefs = new ObjectList(this.imageCount);
            // 图片按连续区段读取：组号、起始序号、数量
            int k = 0;
            // Each run gives a group, a first index and a length, and fills the next imageRefs
            // slots in order. With imageCount 5, runs (2, 10, 3) and (4, 0, 2) take group 2 items
            // 10 to 12, then group 4 items 0 and 1. A run longer than what is left is cut at
            // imageCount.
            while (k < this.imageCount) {
                final int[] imageFields = new int[3];
                BitLayout.readBits(imageFields, this.bank.header.sectionA, buffer);
                final int groupId = imageFields[0];
                final int firstIndex = imageFields[1];
                final int runLength = imageFields[2];
                int m = 0;
                while (m < runLength && k < this.imageCount) {
                    this.imageRefs.set(k, this.bank.pool.acquire(groupId, firstIndex + m, true));
                    m++;
                    k++;
                }
                // Invalidation happens once per run, not once per image.
                if (cacheUrl0) {
                    ImageLoader.invalidateCache();
                }
            }
        }
        if (this.layerCount > 0) {
            this.layers = new ObjectList(this.layerCount);
            for (int d = 0; d < this.layerCount; d++) {
                this.layers.set(d, new DirectionSet());
                final DirectionSet directionSet = (DirectionSet)this.layers.get(d);
                final SpriteHeader header2 = this.bank.header;
                final int[] array3 = new int[2];
                // sectionD gives the layer's group id and its part count; the parts follow, each
                // read with sectionE.
                BitLayout.readBits(array3, header2.sectionD, buffer);
                directionSet.groupId = (short)array3[0];
                directionSet.frameCount = (short)array3[1];
                if (directionSet.frameCount > 0) {
                    final ObjectList list2 = new ObjectList(directionSet.frameCount);
                    for (int e = 0; e < directionSet.frameCount; e++) {
                        list2.set(e, new SpritePart());
                        final SpritePart part = (SpritePart)list2.get(e);
                        final int[] q3 = new int[4];
                        BitLayout.readBits(q3, header2.sectionE, buffer);
                        part.imageIndex = (short)q3[0];
                        // Positions are rescaled to 1/64 pixel and truncated toward zero: raw 150
                        // gives 150 * 64 / 100 = 96 and offsetX 96 / 64 = 1, while raw -150 gives
                        // -96 and offsetX -1.
                        part.scaledX = BitLayout.signExtend(q3[1], header2.paramF) * 64 / 100;
                        part.scaledY = BitLayout.signExtend(q3[2], header2.paramG) * 64 / 100;
                        part.offsetX = part.scaledX / 64;
                        part.offsetY = part.scaledY / 64;
						// From version 10, a flag byte says which optional values follow, and each
						// is read only when its bit is set. An absent rotation is 0, absent scales
						// are 10000 (a factor of 1.0), and absent color channels are -1, which
						// packs as 0xff.
						if (SpriteHeader.version >= 10) {
							byte fset = buffer.readByte();
							if ((fset&0x01) != 0) {
                                part.rotation = buffer.readInt();
							} else {
                                part.rotation = 0;
							}
							if ((fset&0x02) != 0) {
                                part.flipped = true;
							} else {
                                part.flipped = false;
							}
							if ((fset&0x04) != 0) {
                                part.scaleX = buffer.readInt();
							} else {
                                part.scaleX = 1000*10;
							}
							if ((fset&0x08) != 0) {
                                part.scaleY = buffer.readInt();
							} else {
                                part.scaleY = 1000*10;
							}
							byte fc;
							if ((fset&0x10) != 0) {
								fc = buffer.readByte();
							} else {
								fc = -1;
							}
							byte fr;
							if ((fset&0x20) != 0) {
								fr = buffer.readByte();
							} else {
								fr = -1;
							}
							byte fg;
							if ((fset&0x40) != 0) {
								fg = buffer.readByte();
							} else {
								fg = -1;
							}
							byte fb;
							if ((fset&0x80) != 0) {
								fb = buffer.readByte();
							} else {
								fb = -1;
							}
							// Bits 0x10 to 0x80 carry alpha, red, green and blue in that order and
							// pack into ARGB, so a part with only alpha 0x80 present gets
							// 0x80ffffff.
							part.color = ((fc<<24)&0xff000000)|(fb&0xff)|((fg<<8)&0xff00)|((fr<<16)&0x00ff0000);
							// A second flag byte controls the three extra parameters, each of
							// which defaults to 0.
							fset = buffer.readByte();
							if ((fset&0x01) != 0) {
								part.param1 = buffer.readShort();
							} else {
								part.param1 = 0;
							}
							if ((fset&0x02) != 0) {
								part.param2 = buffer.readByte();
							} else {
								part.param2 = 0;
							}
							if ((fset&0x04) != 0) {
								part.param3 = buffer.readByte();
							} else {
								part.param3 = 0;
							}
                            // The drawing transform type is recomputed from the rotation and flip
                            // just read. Older files instead take it from the fourth unpacked
                            // field, with values outside 1 to 7 turned into 0.
                            part.updateTransformType();
						} else {
							part.transformType = (byte)BitLayout.normalizeOp(q3[3]);
						}
                    }
                    // Direction 0 holds the parts as read, and directions 1 to 7 are filled from
                    // it below.
                    directionSet.directionFrames.set(0, list2);
                }
                final DirectionSet directions = (DirectionSet)this.layers.get(d);
                final ObjectList images = this.imageRefs;
                final byte b2 = this.flags;
                if (directions.frameCount > 0) {
                    final ObjectList list3 = (ObjectList)directions.directionFrames.get(0);
                    for (int f = 1; f < 8; f++) {
                        // Each flagged direction gets new parts built from direction 0, while each
                        // unflagged one shares direction 0's list object.
                        if (((1 << f) & b2) != 0) {
                            final ObjectList frameLists = directions.directionFrames;
							ObjectList mirroredParts;
                            if (directions.frameCount > 0) {
                                mirroredParts = new ObjectList(directions.frameCount);
                                for (int n = 0; n < directions.frameCount; n++) {
                                    final SpritePart source = (SpritePart)list3.get(n);
                                    mirroredParts.set(n, new SpritePart());
                                    final SpritePart mirrored = (SpritePart)mirroredParts.get(n);
                                    mirrored.imageIndex = source.imageIndex;
									// For version 10, each direction f is a fixed mirror or
									// quarter turn of the offsets, with rotation negated and/or
									// shifted by a multiple of 900000 (90 degrees). For example, f
									// = 2 turns offset (3, 5) with rotation 300000 into (-3, 5)
									// with rotation -300000, which is normalized below to 3300000.
									if (SpriteHeader.version >= 10) {
										switch (f) {
											case 0:
												mirrored.offsetX = source.offsetX;
                                                mirrored.offsetY = source.offsetY;
                                                mirrored.scaledX = source.scaledX;
                                                mirrored.scaledY = source.scaledY;
                                                mirrored.rotation = source.rotation;
                                                mirrored.flipped = source.flipped;
												break;
											case 1:
                                                mirrored.offsetX = source.offsetX;
                                                mirrored.offsetY = -source.offsetY;
                                                mirrored.scaledX = source.scaledX;
                                                mirrored.scaledY = -source.scaledY;
                                                mirrored.rotation = 180*10000 - source.rotation;
                                                mirrored.flipped = !source.flipped;
												break;
											case 2:
                                                mirrored.offsetX = -source.offsetX;
                                                mirrored.offsetY = source.offsetY;
                                                mirrored.scaledX = -source.scaledX;
                                                mirrored.scaledY = source.scaledY;
                                                mirrored.rotation = -source.rotation;
                                                mirrored.flipped = !source.flipped;
												break;
											case 3:
                                                mirrored.offsetX = -source.offsetX;
                                                mirrored.offsetY = -source.offsetY;
                                                mirrored.scaledX = -source.scaledX;
                                                mirrored.scaledY = -source.scaledY;
                                                mirrored.rotation = source.rotation - 180*10000;
                                                mirrored.flipped = source.flipped;
												break;
											case 4:
                                                mirrored.offsetX = -source.offsetY;
                                                mirrored.offsetY = -source.offsetX;
                                                mirrored.scaledX = -source.scaledY;
                                                mirrored.scaledY = -source.scaledX;
                                                mirrored.rotation = source.rotation - 270*10000;
                                                mirrored.flipped = !source.flipped;
												break;
											case 5:
                                                mirrored.offsetX = -source.offsetY;
                                                mirrored.offsetY = source.offsetX;
                                                mirrored.scaledX = -source.scaledY;
                                                mirrored.scaledY = source.scaledX;
                                                mirrored.rotation = source.rotation + 90*10000;
                                                mirrored.flipped = source.flipped;
											    break;
											case 6:
                                                mirrored.offsetX = source.offsetY;
                                                mirrored.offsetY = -source.offsetX;
                                                mirrored.scaledX = source.scaledY;
                                                mirrored.scaledY = -source.scaledX;
                                                mirrored.rotation = source.rotation - 90*10000;
                                                mirrored.flipped = source.flipped;
												break;
											case 7:
                                                mirrored.offsetX = source.offsetY;
                                                mirrored.offsetY = source.offsetX;
                                                mirrored.scaledX = source.scaledY;
                                                mirrored.scaledY = source.scaledX;
                                                mirrored.rotation = source.rotation + 270*10000;
                                                mirrored.flipped = !source.flipped;
												break;
										}
                                        // Brings rotation into [0, 3600000): the loop lifts
                                        // negative values and the modulo wraps values of 360
                                        // degrees or more. For example, f = 7 with source rotation
                                        // 3000000 gives 5700000 % 3600000 = 2100000.
                                        while(mirrored.rotation < 0)
                                            mirrored.rotation += 360*10000;
                                        mirrored.rotation %= 360*10000;
                                        // Scale, color and the extra parameters carry over
                                        // unchanged; only position, rotation and flip differ per
                                        // direction.
                                        mirrored.scaleX = source.scaleX;
                                        mirrored.scaleY = source.scaleY;
                                        mirrored.color = source.color;
                                        mirrored.param1 = source.param1;
                                        mirrored.param2 = source.param2;
                                        mirrored.param3 = source.param3;
                                        mirrored.updateTransformType();
									} else {
                                        // For older files, the new transform type comes from
                                        // rotationTable, indexed by source type and direction, and
                                        // the 1/64 offsets are moved by transformRect against the
                                        // image size.
                                        mirrored.transformType = SpriteHeader.rotationTable[source.transformType][f];
                                        int referenceWidth;
                                        int referenceHeight;
                                        // Width and height are swapped for source types 4 and
                                        // above before they are passed as the reference box.
                                        if (source.transformType < 4) {
                                            referenceWidth = ((Response)images.get(source.imageIndex)).getWidth();
                                            referenceHeight = ((Response)images.get(source.imageIndex)).getHeight();
                                        }
                                        else {
                                            referenceHeight = ((Response)images.get(source.imageIndex)).getWidth();
                                            referenceWidth = ((Response)images.get(source.imageIndex)).getHeight();
                                        }
                                        final Rect rotatedRect = MathUtil.transformRect(source.scaledX, source.scaledY, FixedMath.fromInt(referenceWidth), FixedMath.fromInt(referenceHeight), f);
                                        mirrored.scaledX = (rotatedRect.x);
                                        mirrored.scaledY = (rotatedRect.y);
                                        // The integer offsets that drawFrame uses come from the
                                        // fixed-point result through FixedMath.toInt.
                                        mirrored.offsetX = FixedMath.toInt(mirrored.scaledX);
                                        mirrored.offsetY = FixedMath.toInt(mirrored.scaledY);
									}
                                }
                            }
                            else {
                                mirroredParts = null;
                            }
                            frameLists.set(f, mirroredParts);
                        }
                        else {
                            directions.directionFrames.set(f, list3);
                        }
                    }
                }
            }
        }
        if (this.maskCount > 0) {
            this.maskData = new ObjectList(this.maskCount);
            for (int g = 0; g < this.maskCount; g++) {
                // Each mask is a length read with width paramH, then that many values read with
                // width paramI; a length of 0 leaves the mask slot unset.
                this.layerCount = (short)buffer.readValue(this.bank.header.paramH);
                if (this.layerCount > 0) {
                    this.maskData.set(g, new ByteReader(this.layerCount));
                    // Each stored byte is a layer index for one angle, which drawFrame reads back
                    // unsigned with & 0xff.
                    for (int h = 0; h < this.layerCount; h++) {
                        ((ByteReader) this.maskData.get(g)).bytes[h] = (byte)buffer.readValue(this.bank.header.paramI);
                    }
                }
            }
        }
    }

    /**
     * Starts the asynchronous path: the given sprite stands in while loading, loaded is cleared so
     * draws fall back to it, and the resource name is copied into a new Text before the load is
     * queued.
     */
    public final void open(final Text resourceName, final Sprite sprite) {
        this.resourceName = resourceName;
        this.loaded = false;
        this.listener = sprite;
        this.cacheable = true;
        this.resource = new Text(resourceName.value);
        AsyncLoader.enqueue(this, true);
    }

    @Override
    public final void requestLoad() {
        // Hands this file to the shared download queue instead of loading it directly.
        DownloadQueue.getInstance().enqueue(this);
    }

    /**
     * Tries the bundled assets first, then local file storage, and a hit is parsed at once with
     * caching off. A miss points cachePath at the base URL plus the resource name and queues a
     * download.
     */
    @Override
    public final void load() {
        final ResourceTable reader = new ResourceTable();
        boolean b = false;
        if (reader.loadFromAssets(this.resource.value)) {
            new StringBuilder("从本地读取成功:").append(this.resource.value);
            b = true;
        }
        else if (reader.loadFromFile(this.resource.value)) {
            b = true;
            new StringBuilder("从rms中读取成功:").append(this.resource.value);
        }
        if (b) {
            this.cacheable = false;
            this.loadFromReader(reader);
        }
        else {
            this.cachePath = new StringBuilder(String.valueOf(ResourceBuffer.baseUrl)).append(this.resource.value).toString();
            DownloadQueue.getInstance().enqueue(this);
            new StringBuilder("去网络中寻找:").append(this.resource.value);
        }
    }
}
