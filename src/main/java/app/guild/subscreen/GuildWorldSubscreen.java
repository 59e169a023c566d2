/*
 * Shows a guild's base as a draggable map over layered island art: the player's own guild in mode
 * 0, or another guild in mode 1, with a CityScreen resource bar added as a child. runTasks sets
 * everything up on its first call and requests the guild's data. It then waits for the backdrop
 * sprite to load before sizing the map, and draw paints the map only after that. Drags, building
 * counters and clicks are handled once pendingRefresh is also true. In own-guild mode a click on a
 * building opens a popup through openMenu or jumps to a feature screen, and the map position is
 * kept in game.savedViewport between visits. update clears the layout cache, closes the popup and
 * pops the pak cache layer that setup pushed.
 */
package app.guild.subscreen;

import engine.Actor;
import app.battle.scene.BattleScene;
import app.city.CityScreen;
import app.config.NameResolver;
import app.layout2.TextureElement;
import app.guild.GuildInfo;
import app.guild.GuildInfo2;
import app.guild.ItemNames;
import game.guild.GuildRequests;
import app.layout2.GroupElement;
import app.layout2.TextureElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.ByteReader;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.scene.Scene;
import app.sprite.DirectionSet;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.sprite.SpritePart;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class GuildWorldSubscreen extends Scene
{
    /**
     * Resource bar and button strip, built and added as a child on the first runTasks call; its
     * buttons are shown or hidden there by mode.
     */
    public CityScreen worldMap;
    /**
     * Set by setContent or created by renderFrame; a null state on the first runTasks call means
     * the player's own guild.
     */
    public GuildWorldState state;
    /**
     * Guards the one-time setup in runTasks; draw paints nothing until it is true.
     */
    public boolean initialized;
    /**
     * Map layout (screen 154); posX and posY are its top-left corner in screen pixels and change
     * when the player drags.
     */
    public LayoutNode viewport;
    /**
     * Six counter buttons filled by refreshButtons, each with the count of one building; see
     * refreshButtons for which building key feeds each one.
     */
    public TiledImageLayer btnTrade;
    public TiledImageLayer btnBuild;
    public TiledImageLayer btnRaid;
    public TiledImageLayer btnDefense;
    public TiledImageLayer btnShop;
    public TiledImageLayer btnVisit;
    /**
     * UI cache holding the loaded layout; update clears it.
     */
    public UiCache layout;
    /**
     * Sprite from the "guild_new" pak; once its stage has loaded, its bounds set the map size.
     */
    public Sprite guildBackdrop;
    /**
     * Scene file whose layers hold the four island images; draw reads it only after isLoaded
     * reports true.
     */
    public SpriteFile islandScene;
    /**
     * Island images resolved lazily by draw; while mainIsland is null, draw retries the lookup on
     * later calls.
     */
    public Response mainIsland;
    public Response leftIsland;
    public Response rightIsland;
    public Response topIsland;
    /**
     * Text templates looked up in runTasks; refreshButtons replaces game.placeholder0 in them with
     * a building count.
     */
    public Text hallIcons;
    public Text tradeIcons;
    public Text shopIcons;
    public Text raidIcons;
    public Text homeIcons;
    public Text armyIcons;
    /**
     * 0 when showing the player's own guild, 1 for another guild; only mode 0 saves the map
     * position and opens building menus.
     */
    public int mode;
    /**
     * Menu opened by openMenu; at most one exists, since both a click and openMenu close the
     * current one first.
     */
    public BattleScene popup;
    /**
     * Popup position relative to the map's top-left, so runTasks can move the popup along with a
     * drag.
     */
    public Point2 popupOffset;
    /**
     * True once the map has been sized from the loaded backdrop; until then draw shows a loading
     * text and runTasks skips drags and clicks.
     */
    public boolean sizeReady;
    /**
     * Must also be true before runTasks refreshes the buttons and handles drags and clicks.
     */
    public boolean pendingRefresh;

    public GuildWorldSubscreen()
    {
        guildBackdrop = null;
        bounds = new Text("Subscreen_GuildWorld");
        height = 2;
    }

    @Override
    public final Widget findChild(Text tag, boolean flag)
    {
        return Group.findChildAt(this, tag, flag);
    }

    @Override
    public final Rect findById(int id)
    {
        // No rectangle is looked up by id at this level; callers always get null.
        return null;
    }

    /**
     * Clears the layout cache, closes any popup and updates the children, then pops the pak cache
     * layer; the pop matches the pushLayer made on the first runTasks call.
     */
    @Override
    public final void update()
    {
        layout.clear();
        disposePopup();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    /**
     * Builds the popup for a clicked building at screen point (px, py), or opens a feature screen
     * instead. The menu starts with an entry of value 38, and the buildings matched below add an
     * entry of value 37. Nothing opens when the guild's main hall (mainKey) is absent from builds.
     */
    private void openMenu(GuildInfo buildInfo, int px, int py)
    {
        disposePopup();
        if(popup == null)
        {
            // Stores the point relative to the map so runTasks can keep the popup attached while
            // the map is dragged.
            popupOffset = new Point2();
            popupOffset.x = px - viewport.posX;
            popupOffset.y = py - viewport.posY;
            ObjectList actionList = new ObjectList();
            HeatList extra0 = new HeatList();
            extra0.value = 38;
            actionList.add(extra0);
            // The main hall's count is compared below with each feature's reqGuildLevel.
            GuildInfo ourBuild = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.mainKey);
            if(ourBuild != null)
            {
                // The type checks run in this order, and the first key the type contains wins.
                // Example: with shopState.reqGuildLevel 5 and a main hall count of 3, 5 > 3, so
                // the guild hall screen opens and no popup is built.
                if(buildInfo.type.contains(game.guild.shopKey))
                {
                    if(game.guild.shopState.reqGuildLevel > ourBuild.count)
                    {
                        (new app.ui.guildhall.GuildScreen()).buildScreen();
                        return;
                    }
                    HeatList extra1 = new HeatList();
                    extra1.value = 37;
                    actionList.add(extra1);
                } else
                if(buildInfo.type.contains(game.guild.dinnerKey))
                {
                    if(game.guild.dinnerState.reqGuildLevel > ourBuild.count)
                    {
                        (new app.ui.guild.GuildScreen()).setup();
                        return;
                    }
                    HeatList extra2 = new HeatList();
                    extra2.value = 37;
                    actionList.add(extra2);
                } else
                if(buildInfo.type.contains(game.guild.petKey))
                {
                    if(game.guild.petState.reqGuildLevel > ourBuild.count)
                    {
                        (new app.guild.pet.screen.GuildPanel()).buildScene();
                        return;
                    }
                    HeatList extra3 = new HeatList();
                    extra3.value = 37;
                    actionList.add(extra3);
                } else
                if(buildInfo.type.contains(game.guild.sevenKey))
                {
                    if(game.guild.sevenState.reqGuildLevel > ourBuild.count)
                    {
                        (new app.guild3.GuildScreen()).initScreen();
                        return;
                    }
                    HeatList extra4 = new HeatList();
                    extra4.value = 37;
                    actionList.add(extra4);
                } else
                if(buildInfo.type.contains(game.guild.mainKey))
                {
                    HeatList extra5 = new HeatList();
                    extra5.value = 37;
                    actionList.add(extra5);
                } else
                if(buildInfo.type.contains(game.guild.memKey))
                {
                    (new app.guild.home.GuildHomeForm()).buildLayout();
                    // The member building never gets a popup and has no level check; it opens the
                    // home form directly.
                    return;
                }
                // Types that match none of the keys reach here with only the value-38 entry. Two
                // handlers are made for the same building, one initialised with 1 and one with 2,
                // and both are passed to popup.init.
                VillageMenuHandler responseHandler = new VillageMenuHandler();
                responseHandler.init(this, buildInfo, 1);
                popup = new BattleScene();
                Text focused = new Text();
                Text disabled = new Text();
                VillageMenuHandler holdHandler = new VillageMenuHandler();
                holdHandler.init(this, buildInfo, 2);
                popup.init(focused, disabled, actionList, px, py, holdHandler, responseHandler, false, false);
            }
        }
    }

    /**
     * Lets the popup send its state before the reference is dropped; with no popup open this does
     * nothing.
     */
    public final void disposePopup()
    {
        if(popup != null)
        {
            popup.sendState();
            popup = null;
        }
    }

    /**
     * Copies the current map position into game.savedViewport, in own-guild mode only, and
     * runTasks restores it when the screen is sized again. game.savedViewport must be non-null
     * here; runTasks creates it before the first call if it is missing.
     */
    private void refreshViewportSize()
    {
        if(mode == 0)
        {
            game.savedViewport.x = viewport.posX;
            game.savedViewport.y = viewport.posY;
        }
    }

    /**
     * Puts the map's centre on the screen's centre. Example: a 480-wide screen and a 1100-wide map
     * give posX = 240 - 550 = -310, so the map overhangs each edge by 310.
     */
    private void centerViewport()
    {
        int screenWidth = ScreenMetrics.getScaledWidth();
        int screenHeight = ScreenMetrics.getScaledHeight();
        viewport.posX = (short)(screenWidth / 2 - (int)viewport.width2 / 2);
        viewport.posY = (short)(screenHeight / 2 - (int)viewport.height2 / 2);
    }

    @Override
    public final void queueTask(Action task)
    {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action)
    {
        Group.addChild(this, child, action);
    }

    /**
     * Paints nothing before setup, and before the backdrop has loaded it only writes text 22012 at
     * (screenX, screenY). Once the map is sized it paints back to front: background islands,
     * backdrop, map layout, top island, then the children. Moving a call changes what covers what.
     */
    @Override
    public final void draw(Canvas2 g)
    {
        if(!initialized)
            return;
        if(sizeReady)
        {
            int screenWidth = ScreenMetrics.getScaledWidth();
            int screenHeight = ScreenMetrics.getScaledHeight();
            // Low-resolution screens get a solid colour fill and no island art; every other screen
            // uses displayMode 1.
            int displayMode = 0;
            if(!ScreenMetrics.lowResolution)
            {
                displayMode = 1;
                if(ScreenMetrics.getScreenHeight() > 480 && ScreenMetrics.getScreenWidth() > 480)
                    displayMode = 1;
            }
            if(displayMode == 0)
            {
                g.clear(0xff004a88);
            } else
            {
                // Resolve the island images once the scene file has loaded
                if(mainIsland == null && islandScene.isLoaded())
                {
                    // Bytes 0, 1, 3 and 5 of the first mask entry give the layers for the main,
                    // left, right and top islands. From each layer, the first part of the first
                    // direction frame supplies the image index.
                    ByteReader layerIndices = (ByteReader)islandScene.maskData.get(0);
                    byte mainLayer = layerIndices.bytes[0];
                    SpritePart mainPart = (SpritePart)((ObjectList)((DirectionSet)islandScene.layers.get(mainLayer)).directionFrames.get(0)).get(0);
                    mainIsland = (Response)islandScene.imageRefs.get(mainPart.imageIndex);
                    byte leftLayer = layerIndices.bytes[1];
                    SpritePart leftPart = (SpritePart)((ObjectList)((DirectionSet)islandScene.layers.get(leftLayer)).directionFrames.get(0)).get(0);
                    leftIsland = (Response)islandScene.imageRefs.get(leftPart.imageIndex);
                    byte rightLayer = layerIndices.bytes[3];
                    SpritePart rightPart = (SpritePart)((ObjectList)((DirectionSet)islandScene.layers.get(rightLayer)).directionFrames.get(0)).get(0);
                    rightIsland = (Response)islandScene.imageRefs.get(rightPart.imageIndex);
                    byte topLayer = layerIndices.bytes[5];
                    SpritePart topPart = (SpritePart)((ObjectList)((DirectionSet)islandScene.layers.get(topLayer)).directionFrames.get(0)).get(0);
                    topIsland = (Response)islandScene.imageRefs.get(topPart.imageIndex);
                }
                // Scale factors passed to drawImage are in 1/10000 units
                if(mainIsland != null)
                {
                    // The main island is stretched to the screen width with its top at y 0, since
                    // centerY is half the scaled height. Example: a 480-wide screen and a 960-wide
                    // image give scale 5000, and a 600-high image then spans 300, so centerY is
                    // 150. This island does not move with the map.
                    int imageWidth = mainIsland.getWidth();
                    int scale = screenWidth * 10000 / imageWidth;
                    int imageHeight = mainIsland.getHeight();
                    int centerX = screenWidth / 2;
                    int centerY = imageHeight * screenWidth / imageWidth / 2;
                    g.drawImage(mainIsland, centerX, centerY, 0, false, scale, scale, -1);
                }
                if(leftIsland != null)
                {
                    // When the map is at least as wide as the screen, the island's width and
                    // position come from scaleBetween calls driven by the map's width and
                    // position. Example: maxWidth is 480 * 120 / 110 = 523 on a 480-wide screen,
                    // truncated.
                    if(viewport.width2 >= screenWidth)
                    {
                        int maxWidth = screenWidth * 120 / 110;
                        int drawWidth = MathUtil.scaleBetween(viewport.width2, screenWidth, screenWidth, viewport.width2, maxWidth);
                        int imageWidth = leftIsland.getWidth();
                        int scale = drawWidth * 10000 / imageWidth;
                        // The height uses the same ratio as the width, so the aspect is kept;
                        // multiplying before dividing keeps precision in integer maths.
                        int drawHeight = leftIsland.getHeight() * drawWidth / imageWidth;
                        // scrollRange is the most negative posX the drag clamp allows, e.g. 480 -
                        // 1100 = -620. posX is paired with output 0 at input 0 and with parallax
                        // at scrollRange.
                        int scrollRange = screenWidth - viewport.width2;
                        // parallax is a tenth of the width difference and is negative when the
                        // island is wider than the screen; integer division rounds toward zero, so
                        // -43 / 10 gives -4.
                        int parallax = (screenWidth - drawWidth) * 1 / 10;
                        int drawX = MathUtil.scaleBetween(viewport.posX, 0, 0, scrollRange, parallax);
                        int drawY = MathUtil.scaleBetween(viewport.posY, 0, 0, scrollRange, parallax);
                        int centerX = drawX + drawWidth / 2;
                        int centerY = drawY + drawHeight / 2;
                        g.drawImage(leftIsland, centerX, centerY, 0, false, scale, scale, -1);
                    } else
                    {
                        // With a map narrower than the screen, the island stays at full screen
                        // width and centred; only its vertical position follows posY, paired as
                        // -100 to -20 and 0 to 0.
                        int imageWidth = leftIsland.getWidth();
                        int scale = screenWidth * 10000 / imageWidth;
                        int drawHeight = leftIsland.getHeight() * screenWidth / imageWidth;
                        int drawY = MathUtil.scaleBetween(viewport.posY, -100, -20, 0, 0);
                        int centerX = screenWidth / 2;
                        int centerY = drawY + drawHeight / 2;
                        g.drawImage(leftIsland, centerX, centerY, 0, false, scale, scale, -1);
                    }
                }
                if(rightIsland != null)
                {
                    if(viewport.width2 >= screenWidth)
                    {
                        // The right island uses a larger maxWidth (672 on a 480-wide screen) and
                        // an eighth rather than a tenth for its offset.
                        int maxWidth = screenWidth * 140 / 100;
                        int drawWidth = MathUtil.scaleBetween(viewport.width2, screenWidth, screenWidth, viewport.width2, maxWidth);
                        int imageWidth = rightIsland.getWidth();
                        int scale = drawWidth * 10000 / imageWidth;
                        int drawHeight = rightIsland.getHeight() * drawWidth / imageWidth;
                        int scrollRange = screenWidth - viewport.width2;
                        int parallax = (screenWidth - drawWidth) * 1 / 8;
                        int drawX = MathUtil.scaleBetween(viewport.posX, 0, 0, scrollRange, parallax);
                        int drawY = MathUtil.scaleBetween(viewport.posY, 0, 0, scrollRange, parallax);
                        int centerX = drawX + drawWidth / 2;
                        int centerY = drawY + drawHeight / 2;
                        g.drawImage(rightIsland, centerX, centerY, 0, false, scale, scale, -1);
                    } else
                    {
                        int imageWidth = rightIsland.getWidth();
                        int scale = screenWidth * 10000 / imageWidth;
                        int drawHeight = rightIsland.getHeight() * screenWidth / imageWidth;
                        // Adds a tenth of the map height, e.g. 80 for an 800-high map, on top of
                        // the offset based on posY.
                        int drawY = MathUtil.scaleBetween(viewport.posY, -100, -30, 0, 0) + viewport.height2 * 1 / 10;
                        int centerX = screenWidth / 2;
                        int centerY = drawY + drawHeight / 2;
                        g.drawImage(rightIsland, centerX, centerY, 0, false, scale, scale, -1);
                    }
                }
            }
            // The backdrop is centred on the map, which was sized 100 pixels larger in each
            // dimension, leaving a 50-pixel margin on every side.
            int centerX = viewport.posX + viewport.width2 / 2;
            int centerY = viewport.posY + viewport.height2 / 2;
            guildBackdrop.draw(g, centerX, centerY);
            viewport.draw(g);
            // The top island is drawn after the map so it covers it; it needs displayMode 1
            // because it is only resolved in that branch.
            if(displayMode != 0 && topIsland != null)
            {
                if(viewport.width2 >= screenWidth)
                {
                    int maxWidth = screenWidth * 120 / 100;
                    int drawWidth = MathUtil.scaleBetween(viewport.width2, screenWidth, screenWidth, viewport.width2, maxWidth);
                    int imageWidth = topIsland.getWidth();
                    int scale = drawWidth * 10000 / imageWidth;
                    int drawHeight = topIsland.getHeight() * drawWidth / imageWidth;
                    int scrollRange = screenWidth - viewport.width2;
                    int slack = screenWidth - drawWidth;
                    int drawX = MathUtil.scaleBetween(viewport.posX, 0, 0, scrollRange, slack);
                    // maxY is the lowest posY the drag clamp in runTasks allows and is paired with
                    // screenHeight - drawHeight, the y that puts the image's bottom edge on the
                    // screen's bottom edge. minY is maxY minus scrollRange, which is larger
                    // because scrollRange is never positive here. It is paired with that same y
                    // moved up by slack.
                    int minY = screenHeight - viewport.height2 - scrollRange;
                    int maxY = screenHeight - viewport.height2;
                    int drawY = MathUtil.scaleBetween(viewport.posY, minY, screenHeight - drawHeight - slack, maxY, screenHeight - drawHeight);
                    int topX = drawX + drawWidth / 2;
                    int topY = drawY + drawHeight / 2;
                    g.drawImage(topIsland, topX, topY, 0, false, scale, scale, -1);
                } else
                {
                    int imageWidth = topIsland.getWidth();
                    int scale = screenWidth * 10000 / imageWidth;
                    int drawHeight = topIsland.getHeight() * screenWidth / imageWidth;
                    int maxY = screenHeight - viewport.height2;
                    // With a narrow map, posY 0 pairs with the image bottom 150 pixels below the
                    // screen bottom, and maxY pairs with the bottom edges aligned.
                    int drawY = MathUtil.scaleBetween(viewport.posY, 0, screenHeight - drawHeight + 150, maxY, screenHeight - drawHeight);
                    int topX = screenWidth / 2;
                    int topY = drawY + drawHeight / 2;
                    g.drawImage(topIsland, topX, topY, 0, false, scale, scale, -1);
                }
            }
            Group.drawChildren(this, g);
        } else
        {
            Canvas2.setFont(14);
            // Shown until the backdrop has loaded and sizeReady is set.
            g.drawTextAligned(NameResolver.nameOf(22012), -1, 0, 0, 0, screenX, screenY, 0, 40);
        }
    }

    @Override
    public final void setContent(Actor parentState)
    {
        // The incoming state must be a GuildWorldState or the cast throws; runTasks reads it only
        // on its first call, to pick the guild.
        state = (GuildWorldState)parentState;
    }

    /**
     * Runs the one-time setup, then lays out the children. It then either waits for the backdrop
     * to size the map or, once the map is sized and pendingRefresh is true, handles buttons, drags
     * and clicks. It ends by switching to scene 4 when the own-guild view has no guild id.
     */
    @Override
    public final void runTasks()
    {
        if(!initialized)
        {
            initialized = true;
            // Pushed before the paks below are fetched; update pops it.
            game.pakCache.pushLayer();
            layout = game.createUiCache();
            layout.loadScreen(154, -1);
            viewport = layout.createView(154);
            viewport.resourceId = 0;
            // These ids are elements of layout 154, and each cast expects that element to be a
            // TiledImageLayer.
            btnTrade = (TiledImageLayer)viewport.findById(25);
            btnBuild = (TiledImageLayer)viewport.findById(36);
            btnRaid = (TiledImageLayer)viewport.findById(37);
            btnDefense = (TiledImageLayer)viewport.findById(38);
            btnShop = (TiledImageLayer)viewport.findById(42);
            btnVisit = (TiledImageLayer)viewport.findById(70);
            // Templates for the counter buttons; refreshButtons shows which building each one is
            // used with.
            raidIcons = ItemNames.lookup(212488);
            hallIcons = ItemNames.lookup(212495);
            tradeIcons = ItemNames.lookup(212508);
            shopIcons = ItemNames.lookup(212472);
            homeIcons = ItemNames.lookup(212504);
            armyIcons = ItemNames.lookup(212510);
            Text guildNewName = new Text("guild_new");
            guildBackdrop = game.pakCache.getPakByName(guildNewName, null);
            Text islandCloudName = new Text("islandClound");
            islandScene = game.pakCache.getPak(islandCloudName);
            // No state means the player's own guild: request it if the player has one, otherwise
            // switch to scene 4.
            if(state == null)
            {
                if(game.guild.guildInfo.guildId > 0)
                {
                    mode = 0;
                    VillageMenuResponseHandler responseHandler = new VillageMenuResponseHandler();
                    responseHandler.scene = this;
                    GuildRequests requestBuilder = game.session.guildRequests;
                    requestBuilder.requestGuild(responseHandler, true);
                } else
                {
                    game.screens.setScene(4, 1, true);
                }
            } else
            if(state.guildId == game.guild.guildInfo.guildId)
            {
                // A state naming the player's own guild is handled the same way as no state.
                mode = 0;
                VillageMenuResponseHandler responseHandler = new VillageMenuResponseHandler();
                responseHandler.scene = this;
                GuildRequests requestBuilder = game.session.guildRequests;
                requestBuilder.requestGuild(responseHandler, true);
            } else
            {
                // Any other id shows another guild in mode 1, fetched by that id.
                mode = 1;
                VillageMenuResponseHandler responseHandler = new VillageMenuResponseHandler();
                responseHandler.scene = this;
                GuildRequests requestBuilder = game.session.guildRequests;
                requestBuilder.requestGuildOther(state.guildId, responseHandler);
            }
            // The resource bar is a CityScreen, and cityVariant tells it which guild it shows.
            worldMap = new CityScreen();
            int cityVariant = mode;
            worldMap.cityVariant = cityVariant;
            worldMap.graphics.loadScreen(149, -1);
            worldMap.mapView = worldMap.graphics.createView(149);
            worldMap.mapView.width2 = (short)worldMap.screenX;
            worldMap.mapView.height2 = (short)worldMap.screenY;
            worldMap.panel = (TextureElement)worldMap.mapView.findById(2);
            // The panel's cacheKey packs two 16-bit halves that are passed to acquire separately;
            // e.g. 0x00030007 gives (3, 7). >> keeps the sign, so a key with its top bit set
            // yields a negative first half.
            Response tileImage = worldMap.game.imageCache.acquire(worldMap.panel.image.cacheKey >> 16, worldMap.panel.image.cacheKey & 0xFFFF, true);
            worldMap.panel.image = tileImage;
            worldMap.tileGrid = (SpriteLayer)worldMap.mapView.findById(17);
            worldMap.bounds4 = worldMap.mapView.computeRect(17);
            worldMap.woodLabel = (TextLayer)worldMap.mapView.findById(1);
            worldMap.woodLabel.size = -1;
            worldMap.ironLabel = (TextLayer)worldMap.mapView.findById(6);
            worldMap.ironLabel.size = -1;
            worldMap.stoneLabel = (TextLayer)worldMap.mapView.findById(9);
            worldMap.stoneLabel.size = -1;
            worldMap.foodLabel = (TextLayer)worldMap.mapView.findById(24);
            worldMap.foodLabel.size = -1;
            worldMap.goldLabel = (TextLayer)worldMap.mapView.findById(25);
            worldMap.goldLabel.size = -1;
            worldMap.populationLabel = (TextLayer)worldMap.mapView.findById(40);
            worldMap.populationLabel.size = -1;
            worldMap.buildButton = (GroupElement)worldMap.mapView.findById(38);
            worldMap.headerLabel = (TiledImageLayer)worldMap.mapView.findById(13);
            worldMap.armyButton = (GroupElement)worldMap.mapView.findById(5);
            worldMap.helpButton = (GroupElement)worldMap.mapView.findById(11);
            worldMap.warButton = (GroupElement)worldMap.mapView.findById(10);
            worldMap.scoutButton = (GroupElement)worldMap.mapView.findById(7);
            worldMap.mailButton = (GroupElement)worldMap.mapView.findById(14);
            worldMap.rankButton = (GroupElement)worldMap.mapView.findById(15);
            worldMap.chatButton = (GroupElement)worldMap.mapView.findById(8);
            worldMap.shopButton = (GroupElement)worldMap.mapView.findById(16);
            worldMap.tradeButton = (GroupElement)worldMap.mapView.findById(18);
            worldMap.progressBar = (IndexedElement)worldMap.mapView.findById(3);
            // Own guild shows help, mail, rank and the progress bar. Another guild shows its name
            // in the header, plus mail and shop, and chat only when the player has no guild (id
            // 0).
            if(cityVariant == 0)
            {
                worldMap.armyButton.visible = false;
                worldMap.warButton.visible = false;
                worldMap.scoutButton.visible = false;
                worldMap.helpButton.visible = true;
                worldMap.mailButton.visible = true;
                worldMap.rankButton.visible = true;
                worldMap.chatButton.visible = false;
                worldMap.progressBar.visible = true;
                worldMap.shopButton.visible = false;
                worldMap.tradeButton.visible = false;
            } else
            {
                worldMap.headerLabel.image = worldMap.game.guild.otherGuild.guildName;
                worldMap.armyButton.visible = false;
                worldMap.helpButton.visible = false;
                worldMap.warButton.visible = false;
                worldMap.scoutButton.visible = false;
                worldMap.mailButton.visible = true;
                worldMap.rankButton.visible = false;
                worldMap.progressBar.visible = false;
                worldMap.shopButton.visible = true;
                worldMap.tradeButton.visible = false;
                if(worldMap.game.guild.guildInfo.guildId == 0)
                    worldMap.chatButton.visible = true;
                else
                    worldMap.chatButton.visible = false;
            }
            // Added only after all its fields are set, with no action.
            Group.addChild(this, worldMap, null);
        }
        // Children are laid out on every call, including the first.
        Group.layoutChildren(this);
        if(!sizeReady)
        {
            // The map size depends on the backdrop, so sizing cannot happen until its stage has
            // loaded.
            if(guildBackdrop.stage.isLoaded())
            {
                int backdropWidth = guildBackdrop.bounds.width;
                int backdropHeight = guildBackdrop.bounds.height;
                // Adds 100 pixels to each side, e.g. a 1000 x 700 backdrop gives an 1100 x 800
                // map.
                viewport.width2 = (short)(backdropWidth + 100);
                viewport.height2 = (short)(backdropHeight + 100);
                sizeReady = true;
                if(mode == 0)
                {
                    // The first own-guild visit centres the map and records the position; later
                    // visits restore the saved spot. Another guild's map is always centred and
                    // never saved.
                    if(game.savedViewport == null)
                    {
                        game.savedViewport = new Point2();
                        centerViewport();
                        refreshViewportSize();
                    } else
                    {
                        viewport.posX = (short)game.savedViewport.x;
                        viewport.posY = (short)game.savedViewport.y;
                    }
                } else
                {
                    centerViewport();
                }
            }
            // Children still receive input while the map waits for the backdrop.
            Group.dispatchInput(this);
        } else
        if(pendingRefresh)
        {
            Group.dispatchInput(this);
            refreshButtons();
            // Returns the element id that the click switch below checks.
            int clickedId = viewport.renderFrame();
            if(Input.isDragging())
            {
                int deltaX = Input.getDragDx();
                int deltaY = Input.getDragDy();
                // Adds the drag delta; the result is clamped below before it is saved.
                viewport.posX = (short)(viewport.posX + deltaX);
                viewport.posY = (short)(viewport.posY + deltaY);
                int screenWidth = ScreenMetrics.getScaledWidth();
                int screenHeight = ScreenMetrics.getScaledHeight();
                // Center the map when it is smaller than the screen, else keep it within the screen edges
                if(viewport.width2 < screenWidth)
                    viewport.posX = (short)((screenWidth - viewport.width2) / 2);
                else
                if(viewport.posX > 0)
                    viewport.posX = 0;
                else
                {
                    // Example: a 480-wide screen and an 1100-wide map give limit -620, so posX 10
                    // becomes 0 and posX -700 becomes -620.
                    int limit = screenWidth - viewport.width2;
                    if(viewport.posX < limit)
                        viewport.posX = (short)limit;
                }
                // Same rule vertically: an 800-high map on a 480-high screen keeps posY between
                // -320 and 0, and a 400-high map sits at posY 40.
                if(viewport.height2 < screenHeight)
                    viewport.posY = (short)((screenHeight - viewport.height2) / 2);
                else
                if(viewport.posY > 0)
                    viewport.posY = 0;
                else
                {
                    int limit = screenHeight - viewport.height2;
                    if(viewport.posY < limit)
                        viewport.posY = (short)limit;
                }
                // Saves the clamped position when in own-guild mode.
                refreshViewportSize();
            }
            if(mode == 0)
            {
                if(popup != null)
                {
                    // Re-anchors the popup to the map on every pass so it follows a drag.
                    int px = popupOffset.x + viewport.posX;
                    int py = popupOffset.y + viewport.posY;
                    popup.setPosition(px, py);
                }
                if(Input.wasClicked())
                {
                    // Any click first closes an open popup, even one that hits no building.
                    disposePopup();
                    GuildInfo targetBuild;
                    Rect bounds;
                    int centerX;
                    int centerY;
                    // Each case maps a layout element id to a building key and, only if the guild
                    // has that building, opens the menu at the centre of the element's rect.
                    // Example: id 30 is shopKey, and a rect at (100, 40) sized 60 x 80 gives the
                    // point (130, 80).
                    switch(clickedId)
                    {
                    case 15:
                        targetBuild = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.mainKey);
                        if(targetBuild != null)
                        {
                            bounds = viewport.computeRect(15);
                            centerX = bounds.x + bounds.width / 2;
                            centerY = bounds.y + bounds.height / 2;
                            openMenu(targetBuild, centerX, centerY);
                        }
                        break;

                    case 19:
                        targetBuild = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.memKey);
                        if(targetBuild != null)
                        {
                            bounds = viewport.computeRect(19);
                            centerX = bounds.x + bounds.width / 2;
                            centerY = bounds.y + bounds.height / 2;
                            openMenu(targetBuild, centerX, centerY);
                        }
                        break;

                    case 29:
                        targetBuild = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.petKey);
                        if(targetBuild != null)
                        {
                            bounds = viewport.computeRect(29);
                            centerX = bounds.x + bounds.width / 2;
                            centerY = bounds.y + bounds.height / 2;
                            openMenu(targetBuild, centerX, centerY);
                        }
                        break;

                    case 30:
                        targetBuild = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.shopKey);
                        if(targetBuild != null)
                        {
                            bounds = viewport.computeRect(30);
                            centerX = bounds.x + bounds.width / 2;
                            centerY = bounds.y + bounds.height / 2;
                            openMenu(targetBuild, centerX, centerY);
                        }
                        break;

                    case 45:
                        targetBuild = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.sevenKey);
                        if(targetBuild != null)
                        {
                            bounds = viewport.computeRect(45);
                            centerX = bounds.x + bounds.width / 2;
                            centerY = bounds.y + bounds.height / 2;
                            openMenu(targetBuild, centerX, centerY);
                        }
                        break;

                    case 69:
                        targetBuild = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.dinnerKey);
                        if(targetBuild != null)
                        {
                            bounds = viewport.computeRect(69);
                            centerX = bounds.x + bounds.width / 2;
                            centerY = bounds.y + bounds.height / 2;
                            openMenu(targetBuild, centerX, centerY);
                        }
                        break;

                    default:
                        break;
                    }
                }
            }
        }
        // Checked on every call: once the player's guild id reads 0 in own-guild mode, the screen
        // switches to scene 4.
        if(mode == 0 && game.guild.guildInfo.guildId == 0)
            game.screens.setScene(4, 1, true);
    }

    @Override
    public final void removeChild(Widget child, Action action)
    {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    /**
     * Returns the state to keep for this screen, creating one when none was given. Both mode cases
     * store the player's own guild id, so another guild's id is kept only when its state came in
     * through setContent.
     */
    @Override
    public final Actor renderFrame()
    {
        if(state == null)
        {
            switch(mode)
            {
            case 0:
                state = new GuildWorldState();
                state.guildId = game.guild.guildInfo.guildId;
                break;

            case 1:
                state = new GuildWorldState();
                state.guildId = game.guild.guildInfo.guildId;
                break;

            default:
                break;
            }
        }
        return state;
    }

    @Override
    public final boolean canGoBack()
    {
        return false;
    }

    @Override
    public final boolean canGoForward()
    {
        return false;
    }

    @Override
    public final boolean canSkip()
    {
        return false;
    }

    @Override
    public final void createCopy()
    {
    }

    @Override
    public final int isEnabled()
    {
        return 4;
    }

    @Override
    public final boolean isLocked()
    {
        return false;
    }

    /**
     * Writes each building's count into a counter button, taking builds from the player's guild in
     * mode 0 and from otherGuild in mode 1. A missing building hides its button, and null guild
     * data leaves every button as it was. Example: a main hall with count 3 puts 3 in place of
     * game.placeholder0 in the hallIcons text on btnBuild.
     */
    public final void refreshButtons()
    {
        GuildInfo2 guildData;
        if(mode == 0)
            guildData = game.guild.guildInfo;
        else
            guildData = game.guild.otherGuild;
        if(guildData != null)
        {
            GuildInfo buildBuilding = (GuildInfo)guildData.builds.get(game.guild.mainKey);
            if(buildBuilding != null)
            {
                btnBuild.image = hallIcons.replace(game.placeholder0, Text.valueOf(buildBuilding.count));
                btnBuild.visible = true;
            } else
            {
                btnBuild.visible = false;
            }
            // Pairings from here on: sevenKey to btnTrade with raidIcons, petKey to btnRaid with
            // tradeIcons, shopKey to btnDefense with shopIcons, memKey to btnShop with homeIcons,
            // and dinnerKey to btnVisit with armyIcons.
            buildBuilding = (GuildInfo)guildData.builds.get(game.guild.sevenKey);
            if(buildBuilding != null)
            {
                btnTrade.image = raidIcons.replace(game.placeholder0, Text.valueOf(buildBuilding.count));
                btnTrade.visible = true;
            } else
            {
                btnTrade.visible = false;
            }
            buildBuilding = (GuildInfo)guildData.builds.get(game.guild.petKey);
            if(buildBuilding != null)
            {
                btnRaid.image = tradeIcons.replace(game.placeholder0, Text.valueOf(buildBuilding.count));
                btnRaid.visible = true;
            } else
            {
                btnRaid.visible = false;
            }
            buildBuilding = (GuildInfo)guildData.builds.get(game.guild.shopKey);
            if(buildBuilding != null)
            {
                btnDefense.image = shopIcons.replace(game.placeholder0, Text.valueOf(buildBuilding.count));
                btnDefense.visible = true;
            } else
            {
                btnDefense.visible = false;
            }
            buildBuilding = (GuildInfo)guildData.builds.get(game.guild.memKey);
            if(buildBuilding != null)
            {
                btnShop.image = homeIcons.replace(game.placeholder0, Text.valueOf(buildBuilding.count));
                btnShop.visible = true;
            } else
            {
                btnShop.visible = false;
            }
            buildBuilding = (GuildInfo)guildData.builds.get(game.guild.dinnerKey);
            if(buildBuilding != null)
            {
                btnVisit.image = armyIcons.replace(game.placeholder0, Text.valueOf(buildBuilding.count));
                btnVisit.visible = true;
            } else
            {
                btnVisit.visible = false;
            }
        }
    }

    /**
     * Only switches to scene 4, the same target runTasks uses when there is no guild.
     */
    public final void stopMusic()
    {
        game.screens.setScene(4, 1, true);
    }

}
