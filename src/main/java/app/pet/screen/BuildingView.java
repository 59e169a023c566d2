/*
 * Detail panel for the succession screen, bound to a SelectionState that holds a first pet, an
 * optional second pet and a mode. With only a first pet, onShow fills the layout with that pet's
 * ranks, name, level, contract owner, six equipment rows and three stat values. With both pets, it
 * shows the second pet's identity next to floor values derived from the first pet. Wherever the
 * second pet falls below a floor, the floor is shown in green for mode 0 and in yellow otherwise.
 * draw reruns onShow when the shown pet id changes. initialize must run before anything else,
 * because it loads screen 86, sets the colour prefixes and binds the layer fields.
 */
package app.pet.screen;

import app.config.GameState;
import engine.Actor;
import app.battle.hero.EquipItem;
import app.config.ColorPalette;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.model.SelectionState;
import app.pet.model.TextTable;
import app.pet.team.DataUtil;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.contract.ContractManager;
import game.contract.ContractTier;

public final class BuildingView extends TileCell {
	public boolean complete;
	public UiCache dialog;
	public LayoutNode layout;
	public SelectionState stage;
	public NestedEffectLayer nestedLayer;
	public TextLayer rankText;
	public TextLayer gradeText;
	public TextLayer scoreText;
	public AnimatedLayer iconWidget;
	public AnimatedLayer levelText;
	public AnimatedLayer extraText;
	public Text goldText;
	public Text silverText;
	public Text foodText;
	public Text colorWhite;
	public Text colorGreen;
	public Text colorYellow;
	public Text colorReset;
	public int levelId;
	public boolean effectShown;

	/**
	 * Returns the colour prefix, then the value, then the reset marker, so only that value is
	 * tinted.
	 */
	private Text wrapColor(final Text value, final Text colorPrefix){
		return colorPrefix.append(value).append(colorReset);
	}

	/**
	 * Used in single-pet view. It writes the row's title from the name table into one layer. Into
	 * a second layer it writes the first pet's gift at dataIndex as its color, a separator text
	 * and its level.
	 */
	private void setInfo(final int nameId, final int dataIndex, final int nameLayerId, final int infoLayerId){
		final AnimatedLayer nameLabel = (AnimatedLayer)layout.findById(nameLayerId);
		nameLabel.name = game.nameTable.nameOf(nameId);
		final EquipItem item = (EquipItem)DataUtil.getData(stage.first.petGifts,dataIndex);
		final AnimatedLayer infoLabel = (AnimatedLayer)layout.findById(infoLayerId);
		infoLabel.name = Text.valueOf(item.color)
			.append(TextTable.getText(504072))
			.append(Text.valueOf(item.level));
	}

	/**
	 * The floor is baseValue * costRate / 100. With a base of 200 and a rate of 80, the floor is
	 * 160. A second-pet value of 150 then shows a coloured 160, while 170 shows plain 170. The
	 * chosen number replaces the label's placeholder.
	 */
	private void setValueRow(final int baseValue, final int actualValue, final int layerId, final Text label, final int costRate){
		final AnimatedLayer wuliLabel = (AnimatedLayer)layout.findById(layerId);
		final int requiredWuLi = baseValue * costRate / 100;
		final Text requiredText = Text.valueOf(requiredWuLi);
		final Text colored;
		if(actualValue < requiredWuLi){
			colored = (stage.mode == 0)
				? wrapColor(requiredText,colorGreen)
				: wrapColor(requiredText,colorYellow);
		}else{
			colored = Text.valueOf(actualValue);
		}
		wuliLabel.name = label.replace(game.placeholder0, colored);
	}

	private void setValueText(final int value, final int layerId, final Text label){
		final AnimatedLayer label2 = (AnimatedLayer)layout.findById(layerId);
		label2.name = label.replace(game.placeholder0, Text.valueOf(value));
	}

	/**
	 * Caches the named layers by their fixed ids in this layout and loads the three stat label
	 * templates from the text table. It also takes screenX and screenY from the layout's starting
	 * size, which draw and onLayout write back every frame.
	 */
	private void bindLayout(final LayoutNode node) {
		this.layout = node;
		this.layout.resourceId = 12;
		this.layout.hasPendingTasks();
		this.rankText = (TextLayer)this.layout.findById(3);
		this.nestedLayer = (NestedEffectLayer)this.layout.findById(4);
		this.iconWidget = (AnimatedLayer)this.layout.findById(14);
		this.levelText = (AnimatedLayer) this.layout.findById(8);
		this.extraText = (AnimatedLayer)this.layout.findById(7);
		this.gradeText = (TextLayer)this.layout.findById(5);
		this.scoreText = (TextLayer)this.layout.findById(6);
		this.layout.findById(26);
		this.goldText = TextTable.getText(504070);
		this.layout.findById(27);
		this.silverText = TextTable.getText(504079);
		this.layout.findById(28);
		this.foodText = TextTable.getText(504074);
		this.screenX = (int)this.layout.width2;
		this.screenY = (int)this.layout.height2;
	}

	/**
	 * Puts rhs right after the `c marker, where the colour constants in initialize carry their hex
	 * digits, then appends lhs and the reset marker.
	 */
	private Text formatPair(final Text lhs, final Text rhs){
		final Text colored = rhs.append(lhs);
		return new Text("`c")
			.append(colored)
			.append(colorReset);
	}

	/**
	 * Used in paired view. Each part of the row shows the larger of the second pet's value and a
	 * floor taken from the first pet's gift at the same index. The colour floor is item1.color as
	 * it stands. The level floor is item1.level minus sucGLevel for mode 0 or fbGLevel for mode 1;
	 * other modes keep item1.level.
	 */
	private void setLevelRow(final int nameId, final int dataIndex, final int nameLayerId, final int levelLayerId){
		final AnimatedLayer nameLabel = (AnimatedLayer)layout.findById(nameLayerId);
		final EquipItem item1 = (EquipItem)DataUtil.getData(stage.first.petGifts,dataIndex);
		final EquipItem item2 = (EquipItem)DataUtil.getData(stage.second.petGifts,dataIndex);
		nameLabel.name = game.nameTable.nameOf(nameId);
		final AnimatedLayer levelLabel = (AnimatedLayer)layout.findById(levelLayerId);
		final Text firstColor = Text.valueOf(item1.color);
		final Text secondColor;
		if(item2.color < item1.color){
			secondColor = (stage.mode == 0)
				? this.wrapColor(firstColor,colorGreen)
				: this.wrapColor(firstColor,colorYellow);
		}else{
			secondColor = Text.valueOf(item2.color);
		}
		final Text levelText =  secondColor
			.append(TextTable.getText(504072));
		int adjustedLevel = item1.level;
		switch (stage.mode){
			case 0:
				adjustedLevel = item1.level - game.succession.sucGLevel;
				break;
			case 1:
				adjustedLevel = item1.level - game.succession.fbGLevel;
				break;
		}
		// Clamps the floor to at least 1. With level 30 and sucGLevel 5 the floor is 25, so a
		// second-pet level of 20 shows a coloured 25 and 28 shows plain 28.
		if(adjustedLevel <= 0)
			adjustedLevel = 1;
		final Text extraText;
		final Text adjustedText = Text.valueOf(adjustedLevel);
		if(item2.level < adjustedLevel){
			extraText = stage.mode == 0
				? this.wrapColor(adjustedText,this.colorGreen)
				: this.wrapColor(adjustedText,this.colorYellow);
		} else{
			extraText = Text.valueOf(item2.level);
		}
		levelLabel.name = levelText.append(extraText);
	}

	@Override
	public final Widget findChild(final Text name, final boolean deep) {
		return Group.findChildAt(this,name,deep);
	}

	@Override
	public final Rect findById(final int id) {
		return null;
	}

	@Override
	public final void update() {
		if(this.dialog != null)
			this.dialog.clear();
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(final Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(final Widget child, final Action action) {
		Group.addChild(this, child, action);
	}

	@Override
	public final void draw(final Canvas2 canvas) {
		// Each frame, the layout takes its position from the widget's origin and its size from
		// screenX and screenY.
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.width2 = (short)this.screenX;
		this.layout.height2 = (short)this.screenY;
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		final boolean shouldDraw;
		// With no first pet, complete is set and nothing is drawn. Otherwise the panel is drawn,
		// and onShow reruns when the compared pet id differs from levelId.
		if(this.stage.first == null){
			shouldDraw = true;
			this.complete = shouldDraw;
		}else{
			if(this.stage.second == null){
				if(this.levelId != this.stage.first.petId){
					this.onShow();
				}
				this.complete = false;
			}else{
				if(this.levelId != this.stage.second.petId){
					this.onShow();
				}
				this.complete = false;
			}

			// Once the new effect's stage has loaded, the camera is fitted to the rectangle of
			// layer 4 one time. onShow clears effectShown whenever it swaps the effect.
			if(!this.effectShown && this.nestedLayer.effect.stage.isLoaded()) {
				this.effectShown = true;
				final Rect rect = this.layout.computeRect(4);
				GameState.adjustCamera(this.nestedLayer,rect,3);
			}
		}
		if(!this.complete)
			this.layout.draw(canvas);
	}

	@Override
	public final void onLayout(final Canvas2 canvas, final int x, final int y) {
		// Centres the layout on (x, y) instead of the widget origin, and always draws.
		this.layout.posX = (short)(x - this.screenX / 2);
		this.layout.posY = (short)(y - this.screenY / 2);
		this.layout.width2 = (short)this.screenX;
		this.layout.height2 = (short)this.screenY;
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.draw(canvas);
	}

	@Override
	public final void setItem(final Actor item) {
		this.stage = (SelectionState)item;
	}

	@Override
	public final void runTasks() {
		this.layout.renderFrame();
	}

	@Override
	public final void removeChild(final Widget child, final Action action) {
		Group.removeChild(this,child,action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final boolean isTappable() {
		return false;
	}

	@Override
	public final Actor getItem() {
		return this.stage;
	}

	@Override
	public final TileCell newCell() {
		// Clones the layout node so that each cell draws from its own copy.
		final LayoutNode node = this.layout.createCopy();
		final BuildingView result = new BuildingView();
		result.bindLayout(node);
		return result;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		this.levelId = this.stage.first.petId;
		if(this.stage.second == null){
			// The rank, grade and score layers show template level minus 1, rank minus 1 and type
			// minus 101, padded with '0'.
			final Text rankValue = Text.valueOf(this.stage.first.template.level - 1);
			this.rankText.setShiftedText(rankValue,'0');
			this.nestedLayer.effect = game.pakCache.getPakById(this.stage.first.template.id,null);
			this.effectShown = false;
			this.iconWidget.name = game.nameTable.nameOf(this.stage.first.template.id);
			this.levelText.name = new Text("Lv：");
			final Text levelValue = Text.valueOf(this.stage.first.getLevel());
			this.levelText.name = this.levelText.name.append(levelValue);
			final Text gradeValue = Text.valueOf(this.stage.first.template.rank - 1);
			this.gradeText.setShiftedText(gradeValue,'0');
			final Text scoreValue = Text.valueOf(this.stage.first.template.type - 101);
			this.scoreText.setShiftedText(scoreValue,'0');
			final AnimatedLayer nameLabel = (AnimatedLayer)this.layout.findById(9);
			nameLabel.name = game.nameTable.nameOf(this.stage.first.template.id);
			final ColorPalette palette = game.mapView;
			final Text colorLabel = ColorPalette.getColorHex(this.stage.first.template.level);
			nameLabel.name = this.formatPair(nameLabel.name,colorLabel);
			this.extraText.name = new Text();
			// The owner name appears only when the first pet has a contract; otherwise the layer
			// holds an empty text.
			if (this.stage.first.hasContract()) {
				this.extraText.name = game.contracts.getOwnerName(this.stage.first.petId);
			}
			setInfo(50057, 1, 14, 15);
			setInfo(50052, 3, 18, 19);
			setInfo(50055, 4, 20, 21);
			setInfo(50056, 5, 22, 23);
			final int skillEquipIndex = 6;
			setInfo(50054, skillEquipIndex, 24, 25);
			// Rank 5 and rank 6 both fill rows 16/17 from gift index 7 under name 50053. Every
			// other rank uses gift index 2 under name 50051.
			if (this.stage.first.template.rank == 5) {
				setInfo(50053, 7, 16, 17);
			} else if(this.stage.first.template.rank == 6) {
				setInfo(50053, 7, 16, 17);
			} else {
				setInfo(50051, 2, 16, 17);
			}
			int goldDelta = 0;
			int silverDelta = 0;
			int healthDelta = 0;
			goldDelta = this.stage.first.getWuLi();
			silverDelta = this.stage.first.getJueJi();
			healthDelta = this.stage.first.getFaShu();
			// In single-pet view the three stat values are shown unmodified in their label
			// templates.
			this.setValueText(goldDelta, 26, this.goldText);
			this.setValueText(silverDelta, 27, this.silverText);
			this.setValueText(healthDelta, 28, this.foodText);
		}else{
			final Text versionValue = Text.valueOf(this.stage.second.template.level - 1);
			this.rankText.setShiftedText(versionValue,'0');
			this.nestedLayer.effect = game.pakCache.getPakById(this.stage.second.template.id, null);
			this.effectShown = false;
			this.iconWidget.name = game.nameTable.nameOf(this.stage.second.template.id);
			final Text infoValue = Text.valueOf(this.stage.second.template.rank - 1);
			this.gradeText.setShiftedText(infoValue,'0');
			final Text infoValue2 = Text.valueOf(this.stage.second.template.type - 101);
			this.scoreText.setShiftedText(infoValue2,'0');
			final AnimatedLayer nameLabel = (AnimatedLayer)this.layout.findById(9);
			nameLabel.name = game.nameTable.nameOf(this.stage.second.template.id);
			final ColorPalette colorPalette = game.mapView;
			final Text levelColor = ColorPalette.getColorHex(this.stage.second.template.level);
			final Text hpColor = this.formatPair(nameLabel.name, levelColor);
			nameLabel.name = hpColor;
			this.extraText.name = new Text();
			// The tier floor is the first pet's template index minus sucContract (mode 0) or
			// fbContract (other modes), clamped at 0. The shown tier is the larger of that floor
			// and the second pet's index. With a first index of 7, sucContract 2 and a second
			// index of 3, tier 5 is shown. The tier's name is always tinted by mode.
			if(this.stage.first.hasContract() || this.stage.second.hasContract()){
				final int firstTemplateIndex = game.contracts.getTemplateIndex(this.stage.first.petId);
				final int remainder;
				if(this.stage.mode == 0){
					remainder = firstTemplateIndex - game.succession.sucContract;
				}else{
					remainder = firstTemplateIndex - game.succession.fbContract;
				}
				final int clamped = (remainder < 0)?0:remainder;
				final int secondTemplateIndex = game.contracts.getTemplateIndex(this.stage.second.petId);
				final int remainder2 = (secondTemplateIndex > clamped)?secondTemplateIndex:clamped;
				final ContractManager contractManager = game.contracts;
				final GameState gameState = GameState.getInstance();

				final ContractTier tier = (ContractTier)contractManager.contractTable.getView(remainder2);

				final Text tierName = gameState.nameTable.nameOf(tier.contractId);
				final Text coloredName = (this.stage.mode == 0)?(this.colorGreen.append(tierName).append(this.colorReset)):(this.colorYellow.append(tierName).append(this.colorReset));
				this.extraText.name = coloredName;
			}
			final int firstLevel = this.stage.first.getLevel();
			final int remainder;
			// Mode 0 takes a percentage of the first pet's level; other modes subtract fbPLevel.
			// Level 40 with sucPLevel 75 gives 30, and level 40 with fbPLevel 10 also gives 30.
			// The shown level is the larger of the floor and the second pet's level, uncoloured.
			if(this.stage.mode == 0){
				remainder = firstLevel * game.succession.sucPLevel / 100;
			}else{
				remainder = firstLevel - game.succession.fbPLevel;
			}
			final int secondLevel = this.stage.second.getLevel();
			final int remainder2 = (secondLevel > remainder)?secondLevel:remainder;
			this.levelText.name = new Text("Lv：");
			final int secondLevel2=this.stage.second.getLevel();
			this.levelText.name = this.levelText.name.append(Text.valueOf(remainder2));
			setLevelRow(50057, 1, 14, 15);
			setLevelRow(50052, 3, 18, 19);
			setLevelRow(50055, 4, 20, 21);
			setLevelRow(50056, 5, 22, 23);
			final int skillEquipIndex = 6;
			setLevelRow(50054, skillEquipIndex, 24, 25);
			if (this.stage.second.template.rank == 5) {
				setLevelRow(50053, 7, 16, 17);
			} else if(this.stage.second.template.rank == 6) {
				setLevelRow(50053, 7, 16, 17);
			} else {
				setLevelRow(50051, 2, 16, 17);
			}
			final int goldBase = game.succession.sucWuLi;
			final int silverBase = game.succession.sucJueJi;
			final int foodBase = game.succession.sucFaShu;
			final int goldRequired;
			final int silverRequired;
			final int healthRequired;
			// Only mode 1 takes the fb rates here; every other mode, including 0, takes the suc
			// rates.
			if(this.stage.mode == 1){
				goldRequired = game.succession.fbWuLi;
				silverRequired = game.succession.fbJueJi;
				healthRequired = game.succession.fbFaShu;
			}else{
				goldRequired = goldBase;
				silverRequired = silverBase;
				healthRequired = foodBase;
			}
			final int wuLi = this.stage.first.getWuLi();
			final int jueJi = this.stage.first.getJueJi();
			final int fashu = this.stage.first.getFaShu();
			final int info2 = this.stage.second.getWuLi();
			final int info3 = this.stage.second.getJueJi();
			final int info4 = this.stage.second.getFaShu();
			// Each stat row's floor is the first pet's stat times its rate divided by 100,
			// compared against the same stat of the second pet.
			this.setValueRow(wuLi,info2, 26,this.goldText,goldRequired);
			this.setValueRow(jueJi,info3, 27,this.silverText,silverRequired);
			this.setValueRow(fashu,info4, 28,this.foodText,healthRequired);
		}
	}

	public final void initialize() {
		this.dialog = game.createUiCache();
		this.dialog.loadScreen(86, -1);
		final LayoutNode view = this.dialog.createView(86);
		// The colour prefixes and the reset marker are inline codes that the Text rendering reads
		// inside label strings.
		this.colorWhite = new Text("`cffffff");
		this.colorGreen = new Text("`c15e200");
		this.colorYellow = new Text("`cffff00");
		this.colorReset = new Text("`C");
		this.bindLayout(view);
	}
}
