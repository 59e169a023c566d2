/*
 * Shows a backdrop with the couple's pets wandering over it, and lets the player tap a pet or the
 * backdrop. update() first waits for the backdrop to load, places it and builds one PetSprite per
 * pet record. After that, each frame it re-sorts the pets by feet Y and runs each pet's state
 * machine: loading, idle, walking, or state 3, where only the tail sprite shows. It also applies
 * the backdrop fade-in and handles taps. render() draws the backdrop and then the pets in list
 * order, giving feet and head sprites the backdrop's alpha so they fade with it.
 */
package app.pet.battle;

import app.config.GameState;
import app.game.behavior.Viewport;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.Input;
import app.mathutil.Point2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.data2.PetInfo;
import app.pet.data2.PetManager;
import app.pet.net.PetNetwork;
import app.scene8.ActorBehavior;
import app.game.behavior.CityScene;
import app.sprite.Margin;
import app.sprite.Sprite;
import m.aw.wedding.WeddingRequests;
import app.session2.WeddingManager;

public final class PetBattleScene
extends ActorBehavior {
    /**
     * Screen position the backdrop is placed at, used once on the first frame after it has loaded.
     */
    public int startX;
    public int startY;
    /**
     * Set once the backdrop has loaded and the pets were built; render draws nothing until then.
     */
    public boolean started;
    /**
     * Scene state to enter on the next frame, with -1 meaning no change. Its default of 0 makes
     * the first started frame enter state 0, which starts the backdrop fade-in.
     */
    public int pendingState;
    public int currentState;
    /**
     * Size of the player's own pet list at the last rebuild; a different count triggers
     * createPetActors again.
     */
    public int lastPetCount;
    public CityScene context = (CityScene)PetBattleScene.placeholder;
    public Sprite backdrop = null;
    /**
     * PetSprite objects rebuilt wholesale by createPetActors; update reorders them each frame and
     * render draws them in this order.
     */
    public ObjectList petList = null;

    /**
     * Throws away all current pet actors and makes a new PetSprite per PetInfo, each at a random
     * spot inside the backdrop's walk area. The head and tail sprites come from the pak cache by
     * fixed names, and the feet sprite by the pet kind id.
     */
    private void createPetActors() {
        ObjectList list;
        // Mode 0 shows the player's own couple pets; any other mode shows the pets of the couple
        // being visited.
        if (this.context.playerMode == 0) {
            list = this.context.game.petManager.couplePets.views;
        } else {
            list = this.context.game.visitedCouplePets;
        }
        this.petList.clear();
        int count = list.size();
        int i = 0;
        while (i < count) {
            PetInfo petInfo = (PetInfo)list.get(i);
            PetSprite sp = new PetSprite();
            CityScene scene = this.context;
            Sprite bodySprite = this.backdrop;
            sp.scene = scene;
            sp.bodySprite = bodySprite;
            sp.petData = petInfo;
            sp.game = GameState.getInstance();
            Text id = new Text("lovepetface");
            sp.headSprite = sp.game.pakCache.getPakByName(id, null);
            sp.prevY = -1;
            Text id2 = new Text("zhangpeng");
            sp.tailSprite = sp.game.pakCache.getPakByName(id2, null);
            sp.feetSprite = sp.game.pakCache.getPakByName(Text.valueOf(petInfo.kind.id), null);
            // Frame 0 of the backdrop describes the walk area: left and bottom act as x and width,
            // top and offsetY as y and height.
            Margin info = (Margin)bodySprite.frameList.get(0);
            int left = info.left;
            int bottom = info.bottom;
            int top = info.top;
            int offsetY = info.offsetY;
            int colMax = left + bottom;
            int rowMax = top + offsetY;
            // For example, left 10 and bottom 100 give a random x drawn between 10 and 110.
            int x = sp.game.random.nextInt(left, colMax);
            int y = sp.game.random.nextInt(top, rowMax);
            // Offsets are kept in fixed point, relative to the backdrop's screen position, so pets
            // follow the backdrop if it moves.
            sp.offsetX = FixedMath.fromInt(x);
            sp.offsetY = FixedMath.fromInt(y);
            int feetX = bodySprite.screenX + sp.offsetX;
            int feetY = bodySprite.screenY + sp.offsetY;
            int feetZ = bodySprite.screenZ;
            sp.feetSprite.setFixedPosition(feetX, feetY, feetZ);
            sp.moveTarget = new Point2();
            this.petList.add(sp);
            ++i;
        }
    }

    @Override
    public final void update() {
        // The scene only runs while the session has pending requests, in a visiting mode, or while
        // petManager.canUnlock() is false; otherwise it asks the server for the player's pets at
        // the end of the method.
        if (this.context.game.session.getPendingCount() > 0 || this.context.playerMode != 0 || !this.context.game.petManager.canUnlock()) {
            if (!this.started) {
                // Nothing is placed or built until the backdrop stage has loaded; later frames
                // skip this block.
                if (!this.backdrop.stage.isLoaded()) {
                    return;
                }
                this.started = true;
                CityScene cs = this.context;
                CityScene.placeSprite(this.backdrop, this.startX, this.startY);
                this.createPetActors();
            }
            // Only the player's own list is watched for changes; a visited couple's pets are built
            // once, when the scene starts.
            if (this.context.playerMode == 0) {
                int currentCount = this.context.game.petManager.couplePets.views.size();
                if (this.lastPetCount != currentCount) {
                    this.createPetActors();
                    this.lastPetCount = currentCount;
                }
            }
            // Selection sort by feet screen Y so that nearer pets are drawn last
            int size = this.petList.size();
            // With zero or one pet, passes is at most 0 and the sort does nothing.
            int passes = size - 1;
            int i1 = 0;
            while (i1 < passes) {
                int smallest = i1;
                int i2 = i1 + 1;
                while (i2 < size) {
                    PetSprite petA = (PetSprite)this.petList.get(smallest);
                    PetSprite petB = (PetSprite)this.petList.get(i2);
                    smallest = petA.feetSprite.screenY > petB.feetSprite.screenY ? i2 : smallest;
                    ++i2;
                }
                if (smallest != i1) {
                    this.petList.swap(i1, smallest);
                }
                ++i1;
            }
            // A pet still loading its feet sprite is skipped for the whole frame, including its
            // state machine and tap test.
            for (int idx = this.petList.size() - 1; idx >= 0; --idx) {
                PetSprite ps = (PetSprite)this.petList.get(idx);
                if (!ps.activated) {
                    if (!ps.feetSprite.stage.isLoaded()) continue;
                    // Activation waits for the head and tail sprites too, then sets their fixed
                    // scales once. targetY keeps the head height plus 20 for placing the head
                    // above the feet.
                    if (ps.headSprite.stage.isLoaded() && ps.tailSprite.stage.isLoaded()) {
                        ps.activated = true;
                        ps.targetY = ps.headSprite.bounds.height + 20;
                        ps.feetSprite.scaleX = 6000;
                        ps.feetSprite.scaleY = ps.feetSprite.scaleX;
                        ps.tailSprite.scaleX = 6000;
                        ps.tailSprite.scaleY = ps.tailSprite.scaleX;
                        ps.tailSprite.visible = false;
                        ps.headSprite.scaleX = 5000;
                        ps.headSprite.scaleY = ps.headSprite.scaleX;
                    }
                }
                // A status of 1 forces state 3, where only the tail sprite shows; when the status
                // changes away from 1, the pet starts walking again.
                if (ps.state == 3) {
                    if (ps.petData.status != 1) {
                        ps.nextState = 2;
                        ps.tailSprite.visible = false;
                        ps.feetSprite.visible = true;
                        ps.headSprite.visible = true;
                    }
                } else if (ps.petData.status == 1) {
                    ps.nextState = 3;
                    ps.tailSprite.visible = true;
                    ps.feetSprite.visible = false;
                    ps.headSprite.visible = false;
                }
                // Entering a new state resets frameIndex, which the idle state then uses as its
                // elapsed-frame count.
                if (ps.nextState != -1) {
                    ps.state = ps.nextState;
                    ps.nextState = -1;
                    ps.feetSprite.frameIndex = 0;
                    switch (ps.state) {
                        case 0: {
                            break;
                        }
                        case 1: {
                            ps.feetSprite.setFrame(0, 0);
                            break;
                        }
                        // Entering the walk state picks a random target in the walk area. It gives
                        // each axis the same speed, signed toward the target or zero if already
                        // aligned, and faces the feet sprite left (0) or right (2).
                        case 2: {
                            Margin info = (Margin)ps.bodySprite.frameList.get(0);
                            int left = info.left;
                            int bottom = info.bottom;
                            int left2 = info.top;
                            int bottom2 = info.offsetY;
                            int colMax = left + bottom;
                            int rowMax = left2 + bottom2;
                            int x = ps.game.random.nextInt(left, colMax);
                            int y = ps.game.random.nextInt(left2, rowMax);
                            ps.moveTarget.x = FixedMath.fromInt(x);
                            ps.moveTarget.y = FixedMath.fromInt(y);
                            ps.feetSprite.velX = (short)FixedMath.addScaled(0, 400);
                            if (ps.moveTarget.x < ps.offsetX) {
                                ps.feetSprite.velX = (short)(ps.feetSprite.velX * -1);
                                ps.feetSprite.setDirection(0);
                            } else if (ps.moveTarget.x == ps.offsetX) {
                                ps.feetSprite.velX = 0;
                            } else {
                                ps.feetSprite.setDirection(2);
                            }
                            ps.feetSprite.velY = (short)FixedMath.addScaled(0, 400);
                            if (ps.moveTarget.y < ps.offsetY) {
                                ps.feetSprite.velY = (short)(ps.feetSprite.velY * -1);
                            } else if (ps.moveTarget.y == ps.offsetY) {
                                ps.feetSprite.velY = 0;
                            }
                            // Animation 2 is only restarted if it is not already playing.
                            if (ps.feetSprite.animIndex == 2) break;
                            ps.feetSprite.setFrame(2, 0);
                            break;
                        }
                        // Centres the tail sprite on a backdrop frame chosen from the pet kind id.
                        case 3: {
                            ps.feetSprite.setFrame(1, 0);
                            int offset = ps.petData.kind.id + 2 - 20801;
                            Margin info = (Margin)ps.bodySprite.frameList.get(offset);
                            int tailX = ps.bodySprite.screenX;
                            int tailY = ps.bodySprite.screenY;
                            int tx = tailX + info.left + info.bottom / 2;
                            int ty = tailY + info.top + info.offsetY / 2;
                            ps.tailSprite.setScreenXY(tx, ty);
                        }
                    }
                }
                switch (ps.state) {
                    case 0: {
                        // State 0 only waits for the feet sprite before going idle.
                        if (!ps.feetSprite.stage.isLoaded()) break;
                        ps.nextState = 1;
                        break;
                    }
                    case 1: {
                        ps.feetSprite.cycleFrame();
                        // Position is refreshed every idle frame from the backdrop position plus
                        // the pet's fixed offset.
                        int posX = ps.bodySprite.screenX + ps.offsetX;
                        int posY = ps.bodySprite.screenY + ps.offsetY;
                        int posZ = ps.bodySprite.screenZ;
                        ps.feetSprite.setFixedPosition(posX, posY, posZ);
                        // A fresh threshold is drawn each frame, so the idle time before walking
                        // varies, roughly between 40 and 80 frames.
                        int moveThreshold = ps.game.random.nextInt(40, 80);
                        if (ps.feetSprite.frameIndex <= moveThreshold) break;
                        ps.nextState = 2;
                        break;
                    }
                    case 2: {
                        ps.feetSprite.cycleFrame();
                        ps.offsetX += ps.feetSprite.velX;
                        ps.offsetY += ps.feetSprite.velY;
                        int posX = ps.bodySprite.screenX + ps.offsetX;
                        int posY = ps.bodySprite.screenY + ps.offsetY;
                        int posZ = ps.bodySprite.screenZ;
                        ps.feetSprite.setFixedPosition(posX, posY, posZ);
                        int deltaX = ps.moveTarget.x - ps.offsetX;
                        int deltaY = ps.moveTarget.y - ps.offsetY;
                        int absDx = MathUtil.abs(deltaX);
                        int absDy = MathUtil.abs(deltaY);
                        // An axis counts as arrived within one fixed-point unit, and its velocity
                        // is then zeroed.
                        int arrivalThreshold = FixedMath.fromInt(1);
                        if (absDx <= arrivalThreshold) {
                            ps.feetSprite.velX = 0;
                        }
                        if (absDy <= arrivalThreshold) {
                            ps.feetSprite.velY = 0;
                        }
                        // The walk ends as soon as either axis has arrived, so the pet can stop
                        // short on the other axis. For example, with equal speeds and a target 10
                        // units away in x but 3 in y, the walk ends when y arrives.
                        if (ps.feetSprite.velX == 0) {
                            ps.nextState = 1;
                            break;
                        }
                        if (ps.feetSprite.velY != 0) break;
                        ps.nextState = 1;
                        break;
                    }
                    case 3: {
                        ps.tailSprite.cycleFrame();
                    }
                }
                // Counts frames spent in the current state for every state.
                ++ps.feetSprite.frameIndex;
                ps.prevY = ps.targetY;
                int headScreenX = ps.feetSprite.screenX;
                int headScreenY = ps.feetSprite.screenY;
                int headOffsetY = ps.prevY;
                // The head sits targetY above the feet, lowered by 40.
                ps.headSprite.setScreenXY(headScreenX, headScreenY - headOffsetY + 40);
                PetManager pm = ps.game.petManager;
                // Pet state is refreshed every frame so the head frame shows its current stateCode
                // and stateParam.
                PetManager.updateState(ps.petData);
                ps.headSprite.setFrame(ps.petData.stateCode, ps.petData.stateParam);
                // Taps on pets are only handled in the player's own mode. A hit on the feet
                // sprite's bounds requests couple info, with a handler that remembers which pet
                // was tapped, and then resets input.
                if (ps.scene.playerMode != 0 || !Input.isPressed()) continue;
                Rect feetRect = ps.scene.camera.getPartBounds(ps.feetSprite, -1);
                if (!Input.isInside(feetRect.x, feetRect.y, feetRect.width, feetRect.height)) continue;
                PetMessageHandler handler = new PetMessageHandler();
                handler.petSprite = ps;
                WeddingRequests wr = ps.game.session.weddingRequests;
                WeddingRequests.requestCoupleInfo(handler, true);
                Input.reset();
            }
            // Entering state 0 sets the backdrop alpha to 0 so the fade-in starts from invisible.
            if (this.pendingState != -1) {
                this.currentState = this.pendingState;
                this.pendingState = -1;
                switch (this.currentState) {
                    case 0: {
                        this.backdrop.lastFrame = Canvas2.setAlpha(this.backdrop.lastFrame, 0);
                    }
                }
            }
            // From alpha 0, adding 4 per frame passes 255 on the 64th frame, since 4 × 64 = 256.
            // It is then clamped to 255 and state 1 is requested.
            switch (this.currentState) {
                case 0: {
                    // Fade the backdrop in, then switch to the interactive state
                    int alpha = Canvas2.getAlpha(this.backdrop.lastFrame);
                    if ((alpha += 4) > 255) {
                        this.pendingState = 1;
                        alpha = 255;
                    }
                    this.backdrop.lastFrame = Canvas2.setAlpha(this.backdrop.lastFrame, alpha);
                    return;
                }
                // In state 1, a tap on part 1 of the backdrop, in the player's own mode, opens the
                // wedding panel.
                case 1: {
                    if (this.context.playerMode != 0) return;
                    if (!Input.isPressed()) return;
                    Rect barRect = this.context.camera.getPartBounds(this.backdrop, 1);
                    if (!Input.isInside(barRect.x, barRect.y, barRect.width, barRect.height)) return;
                    WeddingManager wm = GameState.getInstance().weddingManager;
                    WeddingManager.showWeddingPanel();
                    return;
                }
            }
            return;
        }
        // Reached when none of the conditions above holds; asks for the player's pets with no
        // handler.
        PetNetwork pn = this.context.game.session.petNetwork;
        PetNetwork.requestMyPets(null, false);
    }

    @Override
    public final void render(Canvas2 canvas, int overlap) {
        // Nothing is drawn until update has placed the backdrop and built the pets.
        if (!this.started) {
            return;
        }
        int savedStyle = this.backdrop.lastFrame;
        // An overlap other than -1 overrides the backdrop alpha for this draw only; the saved
        // value is restored at the end.
        if (overlap != -1) {
            this.backdrop.lastFrame = Canvas2.setAlpha(savedStyle, overlap);
        }
        this.context.camera.drawObject(canvas, this.backdrop);
        int listSize = this.petList.size();
        int i = 0;
        while (i < listSize) {
            PetSprite sp = (PetSprite)this.petList.get(i);
            // cy and cz are the camera scroll, the camera position less its offset, passed to
            // every scaled draw.
            int cy = sp.scene.camera.cameraX - sp.scene.camera.offsetX;
            int cz = sp.scene.camera.cameraY - sp.scene.camera.offsetY;
            // Feet and head copy the backdrop's alpha so they fade in and out with it; the tail
            // keeps its own alpha.
            if (sp.feetSprite.visible) {
                int feetAlpha = Canvas2.getAlpha(sp.bodySprite.lastFrame);
                sp.feetSprite.lastFrame = Canvas2.setAlpha(sp.feetSprite.lastFrame, feetAlpha);
                sp.feetSprite.drawScaled(canvas, sp.scene.camera.originX, sp.scene.camera.originY, cy, cz, sp.scene.camera.zoomNum, sp.scene.camera.zoomDen);
            }
            if (sp.headSprite.visible) {
                int headAlpha = Canvas2.getAlpha(sp.bodySprite.lastFrame);
                sp.headSprite.lastFrame = Canvas2.setAlpha(sp.headSprite.lastFrame, headAlpha);
                sp.headSprite.drawScaled(canvas, sp.scene.camera.originX, sp.scene.camera.originY, cy, cz, sp.scene.camera.zoomNum, sp.scene.camera.zoomDen);
            }
            if (sp.tailSprite.visible) {
                sp.tailSprite.drawScaled(canvas, sp.scene.camera.originX, sp.scene.camera.originY, cy, cz, sp.scene.camera.zoomNum, sp.scene.camera.zoomDen);
            }
            ++i;
        }
        this.backdrop.lastFrame = savedStyle;
    }

    @Override
    public final boolean isTouching(Rect screenRect) {
        // Visibility of the whole scene is judged by the backdrop alone.
        return Viewport.overlapsView(this.backdrop, screenRect);
    }
}
