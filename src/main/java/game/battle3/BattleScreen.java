/*
 * Runs a turn-based battle view. loadSkills and readSkillValues build fighters from JSON,
 * placeUnit puts their sprites on map-frame slots, and update is called once per frame. Each
 * update advances effect sprites, applies any pending phase change, runs the current phase, then
 * updates every unit. Phase 0 waits 30 frames, phase 1 plays the turnOrder steps one at a time,
 * phase 3 waits for units to settle, and phase 2 sets finished. The constructor leaves canvas,
 * mapData, the unit lists, activeSprites, turnOrder, buttonState and both countdown panels null,
 * so they must be assigned before update, placeUnit or loadSkills run.
 */
package game.battle3;

import engine.Actor;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout.AnchorPanel;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.RenderContext;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model2.HuntEntry;
import app.model2.PetLookup;
import app.pet.team.PropKeys;
import app.res.loader.ResourceLoader;
import app.sprite.Margin;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.sprite.SpriteManager;
import battle.action.ActionNode;
import battle.action.BattleState;
import battle.action.DeployAction;
import battle.action.FormAction;
import battle.action.HoldAction;
import battle.action.ProjectileAction;
import battle.action.RallyAction;
import battle.skill.SkillData;
import game.battle.countdown.CountdownList;
import game.battle.slots.SlotManager;

/** 战斗系统核心类，负责战斗初始化、回合处理、技能执行、单位管理与渲染 */
public final class BattleScreen extends Actor {

    /**
     * 读取一方各站位单位的 hp 值，空位记为 -1
     */
    public static IntList readSkillValues(boolean useRow1, JsonObject jsonObject) {
        // The result has one entry per item of the row A array (useRow1) or row B array, so its
        // indexes line up with slots; for example [{hp:30}, null, {hp:12}] gives [30, -1, 12]. The
        // object and array lookups are used without null checks, so both must be present.
        IntList values = new IntList();
        Text hpRemainingKey = PropKeys.hpRemain();
        Text rowSelector1 = PropKeys.keyA();
        Text rowSelector2 = PropKeys.keyB();
        Text hpSubKey = PropKeys.hp();

        JsonObject hpRemaining = jsonObject.getObject(hpRemainingKey);
        JsonArray skillSegments = hpRemaining.getArray(useRow1 ? rowSelector1 : rowSelector2);
        int count = skillSegments.items.size();

        for (int i = 0; i < count; i++) {
            JsonObject value = skillSegments.getObject(i);
            if (value != null) {
                int hp = value.getInt(hpSubKey);
                values.add(hp);
            } else {
                values.add(-1);
            }
        }

        return values;
    }

    /** 根据精灵文件创建缩放 150% 的精灵实例 */
    public static Sprite loadScaledSprite(SpriteFile spriteFile) {
        Sprite sprite = Sprite.create(spriteFile);
        int scaleX = sprite.scaleX;
        // Multiplying before dividing keeps integer precision: 100 becomes 150, and 7 becomes 1050
        // / 100 = 10.
        scaleX = scaleX * 150 / 100;
        sprite.scaleX = scaleX;
        int scaleY = sprite.scaleY;
        scaleY = scaleY * 150 / 100;
        sprite.scaleY = scaleY;
        return sprite;
    }

    /** 精灵容器，容纳战斗系统中创建的精灵渲染资源 */
    public SpriteManager canvas;
    public Sprite hero = null;
    /** 战场地图精灵，包含战斗背景与站位参考点 */
    public Sprite mapData = null;
    /** 玩家方单位列表 */
    public ObjectList playerUnits = null;
    /** 敌方单位列表 */
    public ObjectList enemyUnits = null;
    public ObjectList reserveUnits = null;
    public ObjectList deadUnits = null;
    /** 正在播放的特效精灵，播放结束后移除 */
    public ObjectList activeSprites = null;
    /** 全局游戏状态 */
    public GameState context = (GameState) BattleScreen.sharedContext;
    /** 精灵文件缓存 */
    public RenderContext buttonState = null;
    /** 显示区域宽度 */
    public int screenWidth = ScreenMetrics.getScaledWidth();
    /** 显示区域高度 */
    public int screenHeight = ScreenMetrics.getScaledHeight();
    public UiCache scene;
    /**
     * placeUnit copies this node for each unit's info frame, then looks up children 5, 2 and 3 in
     * the copy.
     */
    public LayoutNode rootLayout;
    /**
     * Keyed by action topIndex; the left track serves side 0 (baseIndex 0) and the right track the
     * other side. update clears the highlight of a step that is skipped.
     */
    public SlotManager leftTrack;
    public SlotManager rightTrack;

    /** 按顺序存放的回合行动记录 */
    public ObjectList turnOrder = null;

    /**
     * Only the UI scene, the two slot tracks and the reserve and dead lists are built here.
     */
    public BattleScreen() {
        // 初始化字段
        this.context = GameState.getInstance();
        this.scene = this.context.createUiCache();
        this.scene.loadScreen(52, -1);
        // The view is created from the same screen id that was just loaded.
        this.rootLayout = this.scene.createView(52);
        this.leftTrack = new SlotManager();
        this.leftTrack.count = 0;
        this.rightTrack = new SlotManager();
        this.rightTrack.count = 0;
        this.reserveUnits = new ObjectList();
        this.deadUnits = new ObjectList();
    }

    /**
     * 检测指针是否位于精灵周围的区域内
     */
    private boolean isUnderCursor(Sprite sprite) {
        // The hit box is 80 wide, centred on the sprite's screen x, and 60 tall, running from 50
        // above its screen y to 10 below. A sprite at (200, 300) is hit for x 160 to 240 and y 250
        // to 310.
        Rect rect = new Rect();

        int xx = this.canvas.grid.toScreenX(sprite.screenX);
        int yy = this.canvas.grid.toScreenY(sprite.screenY);

        int width = 80;
        int x = xx - width / 2;
        rect.x = x;
        rect.width = width;

        int height = 60;
        int y = yy - 50;
        rect.y = y;
        rect.height = height;

        return Input.isInside(rect.x, rect.y, rect.width, rect.height);
    }

    /** 拼装单位信息文本，并在单位上方弹出信息面板 */
    private void drawUnitInfo(Fighter unit) {
        Sprite sprite = unit.sprite;
        unit.battleLink.getModel();
        int xx = this.canvas.grid.toScreenX(sprite.screenX);
        int yy = this.canvas.grid.toScreenY(sprite.screenY);
        new Text();
        // Placeholders 0 to 8 are replaced in turn by the name key, link level, the names of the
        // animSet type and classId, current hp, hpMax, unit level, the constant 100 and the pet
        // name for modelId.
        Text info = ResourceLoader.loadSprite(150370).replace(this.context.placeholder0, unit.battleLink.nameKey);
        info = info.replace(this.context.placeholder1, Text.valueOf(unit.battleLink.level));
        info = info.replace(this.context.placeholder2, this.context.nameTable.nameOf(unit.animSet.type));
        info = info.replace(this.context.placeholder3, this.context.nameTable.nameOf(unit.battleLink.classId));
        info = info.replace(this.context.placeholder4, Text.valueOf(unit.hp));
        info = info.replace(this.context.placeholder5, Text.valueOf(unit.battleLink.hpMax));
        info = info.replace(this.context.placeholder6, Text.valueOf(unit.level));
        info = info.replace(this.context.placeholder7, Text.valueOf(100));
        info = info.replace(this.context.placeholder8, PetLookup.getPetName(unit.battleLink.modelId));
        AnchorPanel panel = new AnchorPanel();
        // 面板放在精灵半高之上
        int offset = sprite.bounds.height;
        offset *= sprite.scaleY;
        offset *= this.canvas.grid.scaleNum;
        offset /= this.canvas.grid.scaleDen;
        offset /= 10000;
        offset /= 2;
        yy -= offset;
        // Each hovered frame in update builds a fresh panel, limited to half the scaled screen
        // width.
        panel.place(info, xx, yy, 1, 1, 8, ScreenMetrics.getScaledWidth() / 2);
        panel.closeCountdown = 90;
    }

    /** 加载指定名称的 .pak 精灵文件，不经过缓存 */
    public static SpriteFile loadSpriteFile(Text spriteName) {
        // Opens the file directly with open(path, null) and never consults buttonState, unlike
        // resolveSpriteFile.
        SpriteFile spriteFile = new SpriteFile();
        Text suffix = new Text();
        suffix.value = ".pak";
        Text spritePath = spriteName.append(suffix);
        spriteFile.open(spritePath, null);
        return spriteFile;
    }

    /** 计算指定阵营与站位的战场坐标 */
    public Point2 getTilePosition(int team, int slotIndex) {
        // Frames 0 to 8 of the map hold team-0 slots, and team 1 is shifted to frames 9 and up, so
        // team 1 slot 2 reads frame 11. Any other team value uses the unshifted frame.
        if (team == 1) {
            slotIndex += 9;
        }
        Margin path = (Margin) this.mapData.frameList.get(slotIndex);
        int left = path.left;
        // Frame offsets are scaled to 90% (x 9000 / 10000) before being added to the map origin,
        // so a left of 100 becomes 90.
        left *= 9000;
        left /= 10000;
        int x = this.mapData.screenX + left;
        int top = path.top;
        top *= 9000;
        top /= 10000;
        int y = this.mapData.screenY + top;
        Point2 position = new Point2();
        position.x = x;
        position.y = y;
        return position;
    }

    /** 创建未缩放的精灵 */
    public Sprite createSprite(Text name) {
        // Unlike loadSprite, the sprite keeps the file's own scale.
        SpriteFile pet = resolveSpriteFile(name);
        return Sprite.create(pet);
    }

    /** 执行战场逻辑更新 */
    public void update() {
        // Only phase 3 can clear this; it decides whether the battle may move to phase 2.
        boolean settled = true;

        // 遍历所有活动精灵
        int count = this.activeSprites.size();
        // The loop walks backwards so that removeAt does not shift entries that have not been
        // visited yet. A sprite whose advanceFrame returns true leaves both the list and the
        // canvas.
        for (int i = count - 1; i >= 0; i--) {
            Sprite sprite = (Sprite) this.activeSprites.get(i);
            if (sprite.advanceFrame()) {
                this.activeSprites.removeAt(i);
                this.canvas.remove(sprite);
            }
        }

        // 处理回合切换
        if (nextPhase >= 0) {
            phase = nextPhase;
            nextPhase = -1;

            switch (phase) {
                case 0:
                    this.phaseTimer = 30;
                    break;
                case 2:
                    this.finished = true;
                    break;
            }
        }

        // 按当前阶段执行逻辑
        switch (phase) {
            case 0: {  // 回合准备阶段
                if (this.phaseTimer > 0) {
                    this.phaseTimer--;
                    break;
                }
                // Once the timer reaches 0, the phase stays at 0 for as long as spawnBlocked is
                // true.
                if (!this.spawnBlocked) {
                    this.nextPhase = 1;
                }
                break;
            }
            case 1: {  // 行动队列处理阶段
                // All player units are tested, but enemies are skipped once any unit has been
                // hovered, so an enemy panel shows only when no player unit is under the pointer.
                boolean hovered = false;

                // 玩家单位悬停检测
                int playerCount = playerUnits.size();
                for (int j = 0; j < playerCount; j++) {
                    Fighter unit = (Fighter) playerUnits.get(j);
                    if (unit == null) continue;

                    Sprite sprite = unit.sprite;
                    if (sprite == null || !sprite.visible) continue;

                    if (isUnderCursor(sprite)) {
                        drawUnitInfo(unit);
                        hovered = true;
                    }
                }

                // 敌方单位悬停检测
                int enemyCount = this.enemyUnits.size();
                for (int j = 0; j < enemyCount; j++) {
                    Fighter unit = (Fighter) this.enemyUnits.get(j);
                    if (unit == null) continue;

                    Sprite sprite = unit.sprite;
                    if (sprite == null || !sprite.visible || hovered) continue;

                    if (isUnderCursor(sprite)) {
                        drawUnitInfo(unit);
                        hovered = true;
                    }
                }

                // 处理当前行动
                boolean done;
                // When the running effect finishes, the countdown for its action topIndex on the
                // acting side's panel is reset with that action's cooldown, and the slot is freed
                // for the next step.
                if (this.activeEffect != null) {
                    done = this.activeEffect.tick();
                    if (done) {
                        if (this.activeEffect.unit.action.baseIndex == 0) {
                            this.leftPanel.resetById(this.activeEffect.unit.action.topIndex, this.activeEffect.unit.action.cooldown);
                        } else {
                            this.rightPanel.resetById(this.activeEffect.unit.action.topIndex, this.activeEffect.unit.action.cooldown);
                        }
                        this.activeEffect = null;
                    }
                } else {
                    done = false;
                }

                // 检查玩家单位是否完成
                if (!done) {
                    playerCount = playerUnits.size();
                    for (int j = 0; j < playerCount; j++) {
                        Fighter unit = (Fighter) playerUnits.get(j);
                        if (unit == null) continue;

                        done = unit.isFinished();
                        if (done) {
                            break;
                        }
                    }
                }

                // 检查敌方单位是否完成
                if (!done) {
                    enemyCount = this.enemyUnits.size();
                    for (int j = 0; j < enemyCount; j++) {
                        Fighter unit = (Fighter) this.enemyUnits.get(j);
                        if (unit == null) continue;

                        done = unit.isFinished();
                        if (done) {
                            break;
                        }
                    }
                }

                if (done) {
                    // Scanning resumes just after the step that was last played.
                    this.queueIndex = this.turnIndex + 1;
                }

                // 处理行动队列
                if (queueIndex < 0) {
                    break;
                }

                // The scan stops at the end of the queue by requesting phase 3. Entries with combo
                // > 0 are markers: they set comboCount, and a value of 2 or more ticks both panels
                // once before the scan continues.
                while (true) {
                    int queueSize = this.turnOrder.size();
                    if (this.queueIndex >= queueSize) {
                        this.nextPhase = 3;
                        break;
                    }

                    this.currentStep = (RoundInfo) this.turnOrder.get(this.queueIndex);

                    if (currentStep.combo > 0) {
                        this.queueIndex++;
                        this.comboCount = currentStep.combo;
                        if (comboCount >= 2) {
                            this.leftPanel.tick();
                            this.rightPanel.tick();
                        }
                        continue;
                    }

                    // A kind-1 step with castFlag 0 is consumed without playing: its countdown is
                    // reset and its track slot is un-highlighted. The first step of any other form
                    // stops the scan and is played. findByKey must find a slot for the topIndex.
                    if (this.currentStep.kind != 1 || this.currentStep.action.castFlag != 0) {
                        break;
                    }

                    this.queueIndex++;
                    if (this.currentStep.action.baseIndex == 0) {
                        this.leftPanel.resetById(this.currentStep.action.topIndex, this.currentStep.action.cooldown);
                        this.leftTrack.findByKey(this.currentStep.action.topIndex).highlighted = false;
                    } else {
                        this.rightPanel.resetById(this.currentStep.action.topIndex, this.currentStep.action.cooldown);
                        this.rightTrack.findByKey(this.currentStep.action.topIndex).highlighted = false;
                    }
                }

                if (nextPhase == 3) {
                    break;
                }

                // 执行当前行动
                this.turnIndex = this.queueIndex;

                int pCount = playerUnits.size();
                for (int j = 0; j < pCount; j++) {
                    Fighter unit = (Fighter) playerUnits.get(j);
                    if (unit != null) {
                        unit.reset();
                    }
                }

                int eCount = this.enemyUnits.size();
                for (int j = 0; j < eCount; j++) {
                    Fighter unit = (Fighter) this.enemyUnits.get(j);
                    if (unit != null) {
                        unit.reset();
                    }
                }

                // Marks the queue as waiting until this step completes.
                this.queueIndex = -1;
                this.currentAction = this.currentStep.action;
                // Kind-1 steps play as an ActionNode subclass chosen by topIndex; unlisted ids use
                // the base class. Targets come from the player list when side is 0 and otherwise
                // from the enemy list, indexed by extra, and empty slots are skipped.
                if (currentStep.kind == 1) {
                    this.activeEffect = switch (this.currentStep.action.topIndex) {
                        case 9501, 9504, 9507, 9508, 9509, 9510, 9512, 9513, 9514, 9515, 9516 -> new HoldAction();
                        case 9502 -> new ProjectileAction();
                        case 9503 -> new FormAction();
                        case 9505 -> new DeployAction();
                        case 9506 -> new RallyAction();
                        case 9511 -> new BattleState();
                        default -> new ActionNode();
                    };

                    ObjectList effectTargets = new ObjectList();
                    int vCount = this.currentStep.targets.size();
                    for (int j = 0; j < vCount; j++) {
                        SkillData data = (SkillData) this.currentStep.targets.get(j);
                        Fighter target = data.side == 0 ? (Fighter) playerUnits.get(data.extra) : (Fighter) this.enemyUnits.get(data.extra);
                        if (target != null) {
                            target.actionData = data;
                            effectTargets.add(target);
                        }
                    }

                    ActionNode effect = this.activeEffect;
                    RoundInfo step = this.currentStep;
                    effect.battle = this;
                    effect.unit = step;
                    effect.list = effectTargets;
                    break;
                }

                // For an acting unit, spriteIndex is its slot index on its own side, and the unit
                // receives the step plus its targets.
                if (this.currentAction != null) {
                    boolean flag = this.currentAction.baseIndex == 0;
                    Fighter info;
                    if (flag) {
                        info = (Fighter) playerUnits.get(this.currentAction.spriteIndex);
                    } else {
                        info = (Fighter) this.enemyUnits.get(this.currentAction.spriteIndex);
                    }
                    // The acting fighter is read without a null check, and the targets below are
                    // not filtered, so every index must point to a live unit.
                    info.isSwitching = false;
                    ObjectList members = new ObjectList();
                    int aCount = this.currentStep.targets.size();
                    for (int j = 0; j < aCount; j++) {
                        SkillData data = (SkillData) this.currentStep.targets.get(j);
                        Fighter target = (Fighter) this.enemyUnits.get(data.extra);
                        if (data.side == 0) {
                            target = (Fighter) playerUnits.get(data.extra);
                        }
                        members.add(target);
                        target.actionData = data;
                    }

                    info.skillState = this.currentStep;
                    info.groupMode = true;
                    // An extra other than -1 selects stage 5, where every target joins the group
                    // and is partnered with the actor. Otherwise the first target also becomes the
                    // opponent, and the stage is 10 when the model's moveType is 5 and 2
                    // otherwise.
                    if (currentAction.extra != -1) {
                        info.stage = 5;
                        info.group = new ObjectList();

                        int memberCount = members.size();
                        for (int j = 0; j < memberCount; j++) {
                            Fighter target = (Fighter) members.get(j);
                            info.group.add(target);
                            target.skillState = this.currentStep;
                            target.partner = info;
                        }
                    } else {
                        HuntEntry entry = info.battleLink.getModel();
                        int size = members.size();
                        if (size > 0) {
                            info.opponent = (Fighter) members.get(0);
                            info.opponent.skillState = this.currentStep;
                            info.opponent.partner = info;
                        }

                        info.group = new ObjectList();
                        for (int k = 0; k < size; k++) {
                            Fighter target = (Fighter) members.get(k);
                            info.group.add(target);
                            target.skillState = this.currentStep;
                            target.partner = info;
                        }

                        if (entry.moveType == 5) {
                            info.stage = 10;
                        } else {
                            info.stage = 2;
                        }
                    }
                    break;
                }

                // With no acting unit, each target only reacts, entering stage 11 if the step
                // succeeded and stage 12 if it did not.
                ObjectList targets = new ObjectList();
                int tCount = this.currentStep.targets.size();
                for (int j = 0; j < tCount; j++) {
                    SkillData data = (SkillData) this.currentStep.targets.get(j);
                    Fighter target = (Fighter) this.enemyUnits.get(data.extra);
                    if (data.side == 0) {
                        target = (Fighter) playerUnits.get(data.extra);
                    }
                    targets.add(target);
                    target.actionData = data;
                    target.skillState = this.currentStep;
                    if (this.currentStep.isSuccess()) {
                        target.stage = 11;
                    } else {
                        target.stage = 12;
                    }
                }

                break;
            }
            case 3:  // 回合结束阶段
                // Any clone not yet in state 8 or 9 is pushed to stage 8. A clone blocks settling
                // until it reaches state 9, as does any unit at 0 hp or less that is not in state
                // 9. Each side's loop stops at its first blocker, but the player loop runs even
                // when an enemy blocked.
                int enemyCount = this.enemyUnits.size();
                for (int i = 0; i < enemyCount; i++) {
                    Fighter unit = (Fighter) this.enemyUnits.get(i);
                    if (unit == null) continue;

                    if (unit.isClone) {
                        if (unit.state != 9 && unit.state != 8) {
                            unit.stage = 8;
                            settled = false;
                            break;
                        }
                        if (unit.state != 9) {
                            settled = false;
                            break;
                        }
                    }

                    if (unit.hp <= 0 && unit.state != 9) {
                        settled = false;
                        break;
                    }
                }

                int playerCount = this.playerUnits.size();
                for (int i = 0; i < playerCount; i++) {
                    Fighter unit = (Fighter) this.playerUnits.get(i);
                    if (unit == null) continue;

                    if (unit.isClone) {
                        if (unit.state != 9 && unit.state != 8) {
                            unit.stage = 8;
                            settled = false;
                            break;
                        }
                        if (unit.state != 9) {
                            settled = false;
                            break;
                        }
                    }
                    if (unit.hp <= 0 && unit.state != 9) {
                        settled = false;
                        break;
                    }
                }

                // This drops by one on every update spent in phase 3, and phase 3 can only lead to
                // phase 2. With roundsLeft 3, the third such frame brings it to 0, and phase 2 is
                // requested if the units are settled by then.
                this.roundsLeft--;
                if (settled && this.roundsLeft > 0) {
                    settled = false;
                }

                if (settled) {
                    this.nextPhase = 2;
                }
                break;
        }

        // 更新所有单位
        int playerTotal = playerUnits.size();
        int enemyTotal = this.enemyUnits.size();

        for (int i = 0; i < playerTotal; i++) {
            Fighter unit = (Fighter) playerUnits.get(i);
            if (unit != null) {
                unit.update();
            }
        }

        for (int i = 0; i < enemyTotal; i++) {
            Fighter unit = (Fighter) this.enemyUnits.get(i);
            if (unit != null) {
                unit.update();
            }
        }
    }

    /** 播放音效，并在单位位置显示普通攻击特效 */
    public void spawnUnit(Fighter unit) {
        // The effect sprite is 150% scale, comes from the cache when possible, and is offset by 2
        // on fixY from the unit. A unit with facing 0 turns it to direction 2. update removes it
        // once its animation ends.
        this.context.sound.play(42);
        Text cfg = new Text();
        cfg.value = "putonggongji";
        Sprite sprite = this.loadSprite(cfg);
        if (unit.facing == 0) {
            sprite.setDirection(2);
        }
        sprite.setFixPosition(unit.sprite.fixX, unit.sprite.fixY + 2);
        this.activeSprites.add(sprite);
        this.canvas.add(sprite);
    }

    /** 放置单位 */
    public void placeUnit(Fighter unit, int team, int slotIndex) {
        // Team 0 goes into playerUnits on canvas layer 0 facing direction 2. Any other team goes
        // into enemyUnits on layer 1, and its map frame is shifted by 9 after the list index has
        // been set.
        LayoutNode layoutNode;
        ObjectList slot;
        Sprite sprite;
        slot = this.mapData.frameList;
        sprite = createSprite(Text.valueOf(unit.battleLink.modelId));
        if (team == 0) {
            this.playerUnits.set(slotIndex, unit);
            this.canvas.addSprite(0, sprite);
            sprite.setDirection(2);
        } else {
            this.canvas.addSprite(1, sprite);
            this.enemyUnits.set(slotIndex, unit);
            slotIndex += 9;
        }

        // 设置精灵位置
        Margin margin = (Margin) slot.get(slotIndex);
        // This is the same 90% frame scaling as getTilePosition.
        int x = margin.left;
        x *= 9000;
        x /= 10000;
        x += this.mapData.screenX;

        int y = margin.top;
        y *= 9000;
        y /= 10000;
        y += this.mapData.screenY;
        sprite.setScreenXY(x, y);
        unit.sprite = sprite;

        // 创建并配置布局节点
        layoutNode = this.rootLayout;
        unit.screen = this;
        unit.uiFrame = layoutNode.createCopy();
        unit.uiFrame.resourceId = 0;
        unit.uiFrame.hasPendingTasks();

        // 设置布局位置
        int portrait = this.canvas.grid.toScreenX(sprite.screenX);
        int groundY = unit.getGroundY();

        // The frame is centred on the sprite's screen x, and its bottom rests on the ground line;
        // the short casts truncate. With x 400, width2 60, groundY 500 and height2 40, the
        // position is (370, 460).
        short pos = (short) (portrait - unit.uiFrame.width2 / 2);
        unit.uiFrame.posX = pos;
        portrait = unit.uiFrame.height2;
        pos = (short) (groundY - portrait);
        unit.uiFrame.posY = pos;

        // 设置图片槽位
        TiledImageLayer tiled = (TiledImageLayer) unit.uiFrame.findById(5);
        tiled.image = unit.battleLink.nameKey;
        // the class icon: class codes 101 to 107 are its frames 0 to 6
        tiled.originX = unit.animSet.type - 101;

        // 查找其他槽位
        unit.uiHealthBar = (CenteredImageElement) unit.uiFrame.findById(2);
        unit.uiRageBar = (CenteredImageElement) unit.uiFrame.findById(3);
        // Both bars start hidden.
        unit.uiHealthBar.visible = false;
        unit.uiRageBar.visible = false;

        // 执行后续操作
        portrait = unit.sprite.fixX;
        // The home position is taken after setScreenXY, so it matches the placed slot.
        unit.homeX = portrait;
        portrait = unit.sprite.fixY;
        unit.homeY = portrait;
        unit.spawnShadow();
        portrait = unit.animSet.moveType;
        // Units with moveType 2 are re-fixed at depth 1920 unless their screenZ is already 30.
        if (portrait == 2 && unit.sprite.screenZ != 30) {
            unit.sprite.setFixedPosition(unit.sprite.fixX, unit.sprite.fixY, 1920);
        }
        // spawnUnit reads this facing, so team 0 effects turn to direction 2.
        unit.facing = team;
    }

    /** 从 JSON 数据加载技能和怪物信息 */
    public void loadSkills(JsonObject jsonObject, Text skillsKey, ObjectList output, IntList values) {
        // The side is decided by whether skillsKey matches keyA: the left panel for keyA and the
        // right panel otherwise. A null monster entry adds null, so output indexes keep matching
        // slots. values must have at least as many entries as the monsters array, as
        // readSkillValues gives for the same row, and values[i] becomes each monster's hpStart.
        JsonObject data = jsonObject.getObject(skillsKey);
        Text configKey = new Text("RSkills");
        JsonArray configArray = data.getArray(configKey);

        boolean side1 = skillsKey.matches(PropKeys.keyA());
        if (side1) {
            this.leftPanel.load(configArray);
        } else {
            this.rightPanel.load(configArray);
        }

        JsonArray monstersArray = data.getArray(PropKeys.monsters());
        int count = monstersArray.items.size();

        for (int i = 0; i < count; i++) {
            JsonObject monsterObj = monstersArray.getObject(i);
            if (monsterObj == null) {
                output.add(null);
                continue;
            }

            Fighter monster = new Fighter();
            int value = values.values[i];

            // load has to run before applyTo and getModel, which use the loaded link.
            monster.battleLink.load(monsterObj);
            monster.battleLink.applyTo(monster);
            monster.animSet = monster.battleLink.getModel();
            monster.battleLink.hpStart = value;
            output.add(monster);
        }
    }

    /** 创建缩放 150% 的精灵（精灵文件优先取自缓存） */
    public Sprite loadSprite(Text spriteName) {
        SpriteFile sprite = resolveSpriteFile(spriteName);
        return loadScaledSprite(sprite);
    }

    /** 优先从缓存读取精灵文件，否则按 .pak 路径加载 */
    public SpriteFile resolveSpriteFile(Text spriteName) {
        // The cache is keyed by the bare name without ".pak". On a cache hit, the freshly made
        // SpriteFile is replaced by the cached one; otherwise it loads through loadResource.
        SpriteFile spriteFile = new SpriteFile();
        Text suffix = new Text();
        suffix.value = ".pak";
        Text spritePath = spriteName.append(suffix);

        if (buttonState.hasKey(spriteName)) {
            spriteFile = (SpriteFile) buttonState.get(spriteName);
        } else {
            spriteFile.loadResource(spritePath);
        }
        return spriteFile;
    }

    /**
     * Decremented on each update in phase 3; phase 2 is reached only once it is 0 or below and all
     * units are settled.
     */
    public int roundsLeft;
    /**
     * Set from the last combo marker passed in the queue.
     */
    public int comboCount;
    /**
     * Countdowns for side 0 (baseIndex 0, keyA skills); rightPanel holds the other side.
     */
    public CountdownList leftPanel;
    public CountdownList rightPanel;
    /**
     * Index in turnOrder of the step now playing.
     */
    public int turnIndex;
    /**
     * Next turnOrder index to scan; -1 while a step is playing.
     */
    public int queueIndex;
    public int phase;
    /**
     * Pending phase, or -1 for none; applied at the start of update.
     */
    public int nextPhase;
    public RoundInfo currentStep;
    public EffectParams currentAction;
    /**
     * Non-null only while a kind-1 step is playing; cleared when its tick reports done.
     */
    public ActionNode activeEffect;
    /**
     * Counts down the 30 frames of phase 0.
     */
    public int phaseTimer;
    public SpriteFile spriteFile;
    public boolean finished;
    public boolean paused;
    /**
     * While true, phase 0 never moves on to phase 1.
     */
    public boolean spawnBlocked;
    // frames since the scene (re)started; BattleScene zeroes it on setup and replay
    public int tick;
    // the report's Result.Win: true when the left team won
    public boolean summary;
}
