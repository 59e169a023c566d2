/*
 * Runs a battle skill effect as a phase-driven state machine, advanced once per frame by the
 * shared load step and by each subclass tick. A phase change is requested by writing nextPhase.
 * load takes pending values 0 to 2 at the start of its next call and then runs that phase's step
 * in the same call, while subclasses take values above 2. Phase 0 loads the effect sprite file,
 * phase 1 waits on the target slot's animation marker, and phase 2 slides a name label toward
 * screen centre before handing off to phase 11.
 */
package battle.action;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import battle.layout.Layout;
import battle.layout.Rect;
import game.battle.slots.SlotEntry;
import game.battle3.BattleScreen;
import game.battle3.Fighter;
import game.battle3.RoundInfo;
import engine.Actor;

/**
 * battle effect / skill animation
 */
public class ActionNode extends Actor
{
	public SlotEntry targetSprite;
	public Layout layout;
	public RoundInfo unit;
	public Text icon;
	public ObjectList list = null;
	public GameState cache = GameState.getInstance();
	public BattleScreen battle;
	public int phase;
	public int nextPhase;
	public int timer;
	public SpriteFile effects;

	/**
	 * Drops a scaled copy of the loaded effect onto the fighter, one unit below its fixed
	 * position, and registers it with both the canvas and the active sprite list, so effects must
	 * still be non-null when this runs.
	 */
	public static void sendUnitEvent(ActionNode node, Fighter fighter)
	{
		BattleScreen battle = node.battle;
		Sprite spriteInfo = BattleScreen.loadScaledSprite(node.effects);
		int updateY = fighter.sprite.fixY + 1;
		spriteInfo.setFixPosition(fighter.sprite.fixX, updateY);
		// Side 1 mirrors the effect.
		if (node.unit.action.baseIndex == 1) {
			spriteInfo.setDirection(2);
		}
		battle.canvas.add(spriteInfo);
		battle.activeSprites.add(spriteInfo);
	}

	public static void drawLabel(ActionNode node, Canvas2 gfx)
	{
		int centerX;
		if (node.icon != null) {
			int textWidth = Canvas2.measureText(node.icon);
			int scrWidth = ScreenMetrics.getScaledWidth();
			Canvas2.setFont(16);
			int fontHeight = Canvas2.getFontHeight();
			int scrHeight = ScreenMetrics.getScaledHeight();
			if (node.layout != null) {
				Layout moveProps = node.layout;
				int startX = moveProps.startX;
				int endX = moveProps.stepX;
				int elapsed = moveProps.step;
				// stepX is stored scaled by 10000. Sliding from 480 to 240 gives stepX -240000, so
				// at step 5 centerX is 480 - 120 = 360.
				centerX = startX + elapsed * endX / 10000;
			} else {
				centerX = scrWidth / 2;
			}
			int updateX = centerX - textWidth / 2;
			// Places the label a fifth of the way down the free height: a height of 320 and a font
			// of 20 give y 60.
			int updateY = (scrHeight - fontHeight) * 1 / 5;
			gfx.drawText(node.icon, updateX, updateY, -65536, -1, 495);
		}
	}

	/** steps the shared phases 0-2; subclasses handle the phases from 11 on */
	public static boolean load(ActionNode node)
	{
		boolean result = true;
		int ref;
		Rect animData;
		int startX;
		int endX;

		// Only pending phases 0 to 2 are taken here. -1 marks nothing pending, and higher values
		// are left for the subclass tick.
		if (node.nextPhase >= 0 && node.nextPhase <= 2) {
			node.phase = node.nextPhase;
			node.nextPhase = -1;
			switch (node.phase) {
				case 0:
					node.nextPhase = 1;
					Text resId = Text.valueOf(node.unit.action.topIndex);
					node.effects = BattleScreen.loadSpriteFile(resId);
				break;
				case 1:
					 {
						BattleScreen battle = node.battle;
						int side = node.unit.action.baseIndex;
						ref = node.unit.action.topIndex;
						SlotEntry cellInfo;
						if (side == 0) {
							cellInfo = battle.leftTrack.findByKey(ref);
						} else if (side == 1) {
							cellInfo = battle.rightTrack.findByKey(ref);
						} else {
							cellInfo = null;
						}
						node.targetSprite = cellInfo;
						// Phase 1 stays where it is until this Rect is set back to null elsewhere.
						node.targetSprite.animation = new Rect();
						animData = node.targetSprite.animation;
						animData.left = 1;
						animData.top = 6;
						animData.width = 10;
						animData.height = animData.width;
					}
				break;
				case 2:
					 {
						Layout moveProps;
						node.icon = node.cache.nameTable.nameOf(node.unit.action.topIndex);
						node.layout = new Layout();
						int scrWidth = ScreenMetrics.getScaledWidth();
						// Side 0 slides in from the left edge and any other side from the right
						// edge; both end at mid-screen.
						if (node.unit.action.baseIndex != 0) {
							startX = scrWidth;
						} else {
							startX = 0;
						}
						endX = scrWidth / 2;
						moveProps = node.layout;
						moveProps.startX = startX;
						moveProps.endX = endX;
						moveProps.steps = 10;
						moveProps.step = 0;
						moveProps.stepX = (endX - startX) * 10000 / 10;
						// The timer counts down only after the slide ends. At 20 it allows the
						// subclass phase to start, and below 0 the label is dropped.
						node.timer = 40;
					}
				default:
			}
		}
		switch (node.phase) {
			case 1:
				 {
				boolean isComplete;
				if (node.targetSprite.animation == null) {
					isComplete = true;
				} else {
					isComplete = false;
				}
				if (isComplete) {
					node.nextPhase = 2;
				}
			}
				break;
			case 2:
				 {
				if (node.timer >= 0) {
					if (node.layout != null) {
						Layout layout = node.layout;
						if (layout.advance()) {
							node.layout = null;
						}
					} else {
						--node.timer;
					}
				} else {
					node.icon = null;
				}
				// Waits on both the timer and the effect file finishing loading before handing
				// off.
				if (node.timer <= 20 && node.effects.isLoaded()) {
					node.nextPhase = 11;
				}
			}
				break;
			default:
		}
		return result;
	}

	
	public void draw(Canvas2 canvas)
	{
		drawLabel(this, canvas);
	}

	
	public boolean tick()
	{
		load(this);
		return true;
	}

}
