/*
 * Fills a pet stats screen. applyStats stores the pet, loads a layout view from the panel's cache,
 * and writes combat and template values as text into tiled image layers found by id. It also
 * colours the level field against a player limit and picks frames on two effect layers from
 * template type and rank. draw copies position, size and opacity into the layout each frame and
 * then draws children. applyStats must run before draw, since layout stays null until then.
 */
package app.pet.feed;

import app.battle.hero.HeroCombatant;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.model2.PetLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class StatsPanel extends Group {
	public LayoutNode layout;
	public Pet unit;
	public UiCache display;

	public StatsPanel() {
		super();
		this.display = host.createUiCache();
	}
	@Override
	public final Widget findChild(Text key, boolean recursive) {
		return Group.findChildAt(this, key, recursive);
	}
	@Override
	public final Rect findById(int id) {
		return null;
	}
	@Override
	public final void update() {
		this.display.clear();
		Group.updateChildren(this);
	}
	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}
	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}
	public final void applyStats(Pet pet) {
		this.unit = pet;
		this.display.loadScreen(144, -1);
		this.layout = this.display.createView(144);
		this.layout.resourceId = 0;
		this.layout.hasPendingTasks();
		// One HeroCombatant from toBattleInfo supplies attack, HP and both defenses; level, rank
		// and type come straight from the template.
		HeroCombatant combatant = this.unit.toBattleInfo();
		int attack = combatant.getAttackValue();
		TiledImageLayer field = (TiledImageLayer) this.layout.findById(37);
		field.image = Text.valueOf(attack);
		field = (TiledImageLayer) this.layout.findById(54);
		field.image = Text.valueOf(this.unit.template.level);
		// The limit is entry 6 of the player's attributes; a level equal to the limit counts as
		// within it and gets -1.
		int limit = host.player.attributes.get(6);
		// red when the value exceeds the limit
		if (this.unit.template.level <= limit) {
			field.originX = -1;
		} else {
			field.originX = -65536;
		}
		int typeValue = this.unit.template.rank;
		field = (TiledImageLayer) this.layout.findById(53);
		// Rank and type are shown as names from the host name table; power goes through
		// PetLookup.getPetName.
		field.image = host.nameTable.nameOf(typeValue);
		int maxHp = combatant.getHp();
		field = (TiledImageLayer) this.layout.findById(35);
		field.image = Text.valueOf(maxHp);
		int physicalDefense = combatant.getPhysicalDefense();
		field = (TiledImageLayer) this.layout.findById(34);
		field.image = Text.valueOf(physicalDefense);
		int power = PetLookup.getPetPower(this.unit);
		field = (TiledImageLayer) this.layout.findById(32);
		field.image = PetLookup.getPetName(power);
		int magicDefense = combatant.getMagicDefense();
		field = (TiledImageLayer) this.layout.findById(33);
		field.image = Text.valueOf(magicDefense);
		field = (TiledImageLayer) this.layout.findById(48);
		int minLevel = this.unit.template.type;
		field.image = host.nameTable.nameOf(minLevel);
		NestedEffectLayer effectLayer = (NestedEffectLayer) this.layout.findById(56);
		int levelFrame = this.unit.template.type - 101;
		// Example: type 101 gives frame 0 on layer 56, and rank 3 gives frame 2 on layer 55.
		effectLayer.effect.setFrame(levelFrame, 0);
		effectLayer = (NestedEffectLayer) this.layout.findById(55);
		int gradeFrame = this.unit.template.rank - 1;
		effectLayer.effect.setFrame(gradeFrame, 0);
	}
	@Override
	public final void draw(Canvas2 canvas) {
		// Narrowing to short wraps widget values outside the short range.
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.width2 = (short) this.screenX;
		this.layout.height2 = (short) this.screenY;
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.draw(canvas);
		Group.drawChildren(this, canvas);
	}
	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		Group.dispatchInput(this);
	}
	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
