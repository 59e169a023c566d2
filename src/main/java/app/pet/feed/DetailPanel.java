/*
 * Fills a pet detail screen. applyDetails loads one layout view from the panel's UI cache and
 * converts the pet to combat info. It writes each stat as text into a tiled image layer looked up
 * by id, then picks frames on two effect layers from the template's type and rank. draw copies the
 * widget's position, size and blended opacity into that layout every frame, so the layout follows
 * the widget, then draws any children on top. applyDetails must run before draw, since layout
 * stays null until then.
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

public final class DetailPanel extends Group {
	public LayoutNode layout;
	public UiCache display;

	public DetailPanel() {
		super();
		// The cache is made here, but the layout view inside it only exists after applyDetails.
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
	public final void applyDetails(Pet pet) {
		// Each call reloads the screen and builds a new view, replacing whatever layout the panel
		// held before.
		this.display.loadScreen(144, -1);
		this.layout = this.display.createView(144);
		this.layout.resourceId = 1;
		this.layout.hasPendingTasks();
		// All combat stats below come from this one HeroCombatant; the casts that follow assume
		// each id names a tiled image layer in this screen.
		HeroCombatant combatant = pet.toBattleInfo();
		TiledImageLayer field = (TiledImageLayer) this.layout.findById(38);
		// Template type and rank are shown as names from the host name table rather than as
		// numbers, and power is shown through PetLookup.getPetName.
		int minLevel = pet.template.type;
		field.image = host.nameTable.nameOf(minLevel);
		int level = pet.getLevel();
		field = (TiledImageLayer) this.layout.findById(17);
		field.image = Text.valueOf(level);
		int hp = combatant.getHp();
		field = (TiledImageLayer) this.layout.findById(10);
		field.image = Text.valueOf(hp);
		// Each field shows what its getter returns, whatever the local is called: speed holds
		// getCritAttack and luck holds getMorale.
		int speed = combatant.getCritAttack();
		field = (TiledImageLayer) this.layout.findById(13);
		field.image = Text.valueOf(speed);
		int magicAttack = combatant.getMagicAttack();
		field = (TiledImageLayer) this.layout.findById(12);
		field.image = Text.valueOf(magicAttack);
		int critRate = combatant.getCritRate();
		field = (TiledImageLayer) this.layout.findById(11);
		field.image = Text.valueOf(critRate);
		int dodgeRate = combatant.getDodge();
		field = (TiledImageLayer) this.layout.findById(26);
		field.image = Text.valueOf(dodgeRate);
		int hit = combatant.getAccuracy();
		field = (TiledImageLayer) this.layout.findById(16);
		field.image = Text.valueOf(hit);
		int luck = combatant.getMorale();
		field = (TiledImageLayer) this.layout.findById(18);
		field.image = Text.valueOf(luck);
		int typeValue = pet.template.rank;
		field = (TiledImageLayer) this.layout.findById(51);
		field.image = host.nameTable.nameOf(typeValue);
		int power = PetLookup.getPetPower(pet);
		field = (TiledImageLayer) this.layout.findById(52);
		field.image = PetLookup.getPetName(power);
		int attack = combatant.getAttackValue();
		field = (TiledImageLayer) this.layout.findById(46);
		field.image = Text.valueOf(attack);
		int drain = combatant.getCritDefense();
		field = (TiledImageLayer) this.layout.findById(45);
		field.image = Text.valueOf(drain);
		int pierce = combatant.getCritBreak();
		field = (TiledImageLayer) this.layout.findById(44);
		field.image = Text.valueOf(pierce);
		int heal = combatant.getMagicDefense();
		field = (TiledImageLayer) this.layout.findById(43);
		field.image = Text.valueOf(heal);
		int block = combatant.getBlock();
		field = (TiledImageLayer) this.layout.findById(42);
		field.image = Text.valueOf(block);
		int resist = combatant.getToughness();
		field = (TiledImageLayer) this.layout.findById(41);
		field.image = Text.valueOf(resist);
		int counter = combatant.getKillChance();
		field = (TiledImageLayer) this.layout.findById(40);
		field.image = Text.valueOf(counter);
		NestedEffectLayer effectLayer = (NestedEffectLayer) this.layout.findById(57);
		// Frames are offsets from the lowest value: type 103 selects frame 2 on layer 57, and rank
		// 1 selects frame 0 on layer 58.
		int levelFrame = pet.template.type - 101;
		effectLayer.effect.setFrame(levelFrame, 0);
		effectLayer = (NestedEffectLayer) this.layout.findById(58);
		int gradeFrame = pet.template.rank - 1;
		effectLayer.effect.setFrame(gradeFrame, 0);
	}
	@Override
	public final void draw(Canvas2 canvas) {
		// Widget coordinates are narrowed to short, so values outside the short range wrap.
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
