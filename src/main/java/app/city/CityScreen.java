/*
 * Main city screen. Each frame, draw places mapView at the group's origin, sizes tileGrid from
 * attribute 1 and the current level's capacity, and refreshes the resource labels before drawing.
 * runTasks shows or hides the feature buttons by comparing required guild levels with the own
 * guild's level. It then maps the element id returned by mapView.renderFrame to scene changes,
 * tooltips, shop and panel openings, or a join request whose reply goes to ResultHandler.
 * cityVariant chooses between the player's own guild and host.guild.otherGuild for the header and
 * some actions.
 */
package app.city;

import app.activity.ActivityPanel;
import app.config.GameState;
import app.guild.GuildInfo;
import app.guild.ItemNames;
import app.guild.list.GuildListForm;
import app.guild.other.OtherGuildForm;
import app.guild.village2.GuildVillageScene;
import app.layout.AnchorPanel;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.resource.StringTable;
import app.shop.product.ProductCatalog;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.battle2.BattleState;
import game.guild.GuildRequests;

public final class CityScreen extends Group {
	public TiledImageLayer headerLabel;
	/**
	 * Zero means the player's own guild: it turns on the level-based button checks in runTasks and
	 * shows the own guild name in the header. Any other value shows host.guild.otherGuild's name.
	 */
	public int cityVariant;
	public LayoutNode mapView;
	public TextureElement panel;
	/**
	 * Area for tileGrid. Its x and y, taken relative to mapView's origin, anchor the grid, its
	 * height is kept as is, and its width is the last argument of the MathUtil.scaleBetween call
	 * in draw.
	 */
	public Rect bounds4;
	public SpriteLayer tileGrid;
	public TextLayer woodLabel;
	public TextLayer ironLabel;
	public TextLayer stoneLabel;
	public TextLayer foodLabel;
	public TextLayer goldLabel;
	public TextLayer populationLabel;
	public GroupElement buildButton;
	public IndexedElement progressBar;
	public GroupElement armyButton;
	public GroupElement helpButton;
	public GroupElement warButton;
	public GroupElement scoutButton;
	public GroupElement mailButton;
	public GroupElement rankButton;
	public GroupElement chatButton;
	public GroupElement shopButton;
	public GroupElement tradeButton;
	public UiCache graphics;

	public CityScreen(){
		enabled = true;
		bounds = host.defaultBounds;
		graphics = host.createUiCache();
	}

	@Override
	public Widget findChild(Text nameRef, boolean onlyInteractive){
		return Group.findChildAt(this, nameRef, onlyInteractive);
	}

	@Override
	public Rect findById(int id){
		return null;
	}

	@Override
	public void update(){
		graphics.clear();
		Group.updateChildren(this);
	}

	@Override
	public void queueTask(Action action){
		Widget.addTask(this, action);
	}

	@Override
	public void addChild(Widget child, Action reusableSlot){
		Group.addChild(this, child, reusableSlot);
	}

	@Override
	public void draw(Canvas2 canvas){
		int alpha = Canvas2.blend(opacity, pointerState);
		mapView.posX = (short)Widget.originX(this);
		mapView.posY = (short)Widget.originY(this);
		mapView.alpha = alpha;
		// The tileGrid width comes from attribute 1, passed through MathUtil.scaleBetween with the
		// capacity for the current level and bounds4.width. The height stays bounds4.height.
		int cityFame = host.player.attributes.get(1);
		int level = host.player.getLevel();
		int capacity = host.levelTable.capacityFor(level);
		int compareBuilding = MathUtil.scaleBetween(cityFame, 0, 7, capacity, bounds4.width);
		// The anchor is bounds4 relative to the map origin, so posX and posY must be set before
		// this point.
		int scrollAnchorX = bounds4.x - mapView.posX;
		int scrollAnchorY = bounds4.y - mapView.posY;
		tileGrid.applyLayout(mapView.width2, mapView.height2, scrollAnchorX, scrollAnchorY, compareBuilding, bounds4.height);
		// woodLabel shows the player level, not an attribute. Attributes 3, 2 and 6 use the short
		// number format, while attributes 0 and 4 are shown in full.
		Text woodText = Text.valueOf(level);
		woodLabel.setShiftedText(woodText, '0');
		Text ironText = GameState.formatNumberShortAlt(host.player.attributes.get(3));
		ironLabel.setShiftedText(ironText, '0');
		Text stoneText = GameState.formatNumberShortAlt(host.player.attributes.get(2));
		stoneLabel.setShiftedText(stoneText, '0');
		Text foodText = Text.valueOf(host.player.attributes.get(0));
		foodLabel.setShiftedText(foodText, '0');
		Text goldText = Text.valueOf(host.player.attributes.get(4));
		goldLabel.setShiftedText(goldText, '0');
		Text popText = GameState.formatNumberShortAlt(host.player.attributes.get(6));
		populationLabel.setShiftedText(popText, '0');
		// Labels and the button image are updated before mapView.draw, so this frame already shows
		// the new values.
		buildButton.imageRef = host.texts.strings.cityIndicator;
		mapView.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public void runTasks(){
		Group.layoutChildren(this);
		// The visibility checks need the own guild's entry under mainKey. Without it, the buttons
		// keep the visibility they already had.
		if(cityVariant == 0){
			headerLabel.image = host.guild.guildInfo.guildName;
			GuildInfo guildInfo = (GuildInfo)host.guild.guildInfo.builds.get(host.guild.mainKey);
			if(guildInfo != null){
				// Each feature button shows when its required guild level is at most the guild
				// level. For example, reqGuildLevel 5 shows the button at guild level 5 and hides
				// it at level 4.
				if(host.guild.sevenState.reqGuildLevel <= guildInfo.level){
					armyButton.visible = true;
				}else{
					armyButton.visible = false;
				}
				if(host.guild.dinnerState.reqGuildLevel <= guildInfo.level){
					warButton.visible = true;
				}else{
					warButton.visible = false;
				}
				if(host.guild.petState.reqGuildLevel <= guildInfo.level){
					scoutButton.visible = true;
				}else{
					scoutButton.visible = false;
				}
				// tradeButton differs: with no shopState it stays visible. It is hidden only when
				// a shopState requires a higher level than the guild has.
				if(host.guild.shopState != null && host.guild.shopState.reqGuildLevel > guildInfo.level){
					tradeButton.visible = false;
				}else{
					tradeButton.visible = true;
				}
			}
		}
		// Clicks are processed only while no task is pending on this group.
		if(!Widget.hasPending(this)){
			if(cityVariant == 0){
				headerLabel.image = host.guild.guildInfo.guildName;
			}else{
				headerLabel.image = host.guild.otherGuild.guildName;
			}
			// renderFrame returns the id of the clicked element. mapView.runTasks is only
			// consulted when no positive id came back, and either result resets Input. Because any
			// positive id already resets Input here, the resets inside the cases below repeat it.
			int clickedId = mapView.renderFrame();
			boolean handled = false;
			if(clickedId > 0){
				handled = true;
			}
			if(!handled && mapView.runTasks().getValue() > 0){
				handled = true;
			}
			if(handled){
				Input.reset();
			}
			switch(clickedId){
				case 4:
					// On the own city this always goes to scene 4. On another guild's city it goes
					// to scene 38 while the player's guild id is above 0, and otherwise to scene
					// 4.
					if(cityVariant == 0){
						host.screens.setScene(4, 1, true);
						Input.reset();
					}else if(host.guild.guildInfo.guildId > 0){
						host.screens.setScene(38, 1, true);
						Input.reset();
					}else{
						host.screens.setScene(4, 1, true);
						Input.reset();
					}
					break;
				case 5:
					host.screens.setScene(37, 1, false);
					Input.reset();
					break;
				case 6: {
					// Builds a tooltip with attribute 3 substituted into the hint, anchored on
					// element 6's rectangle, and closing after a countdown of 90. Case 9 does the
					// same with attribute 2 and element 9.
					int amount = host.player.attributes.get(3);
					Rect rect = mapView.computeRect(6);
					Text hint = host.texts.strings.resourceHint.replace(game.placeholder0, Text.valueOf(amount));
					AnchorPanel tooltip = new AnchorPanel();
					tooltip.place(hint, rect.x, rect.y, rect.width, rect.height, 32, screenX);
					tooltip.closeCountdown = 90;
					Input.reset();
					break;
				}
				case 7:
					host.screens.setScene(34, 1, false);
					Input.reset();
					break;
				case 8:
					// Sends a join request for the displayed other guild. ResultHandler receives
					// the reply and shows the outcome messages.
					ResultHandler handler = new ResultHandler();
					handler.screen = this;
					GuildRequests requests = host.session.guildRequests;
					GuildRequests.requestJoin(host.guild.otherGuild.guildId, handler);
					Input.reset();
					break;
				case 9: {
					int amount = host.player.attributes.get(2);
					Rect rect = mapView.computeRect(9);
					Text hint = StringTable.getString(378772).replace(game.placeholder0, Text.valueOf(amount));
					AnchorPanel tooltip = new AnchorPanel();
					tooltip.place(hint, rect.x, rect.y, rect.width, rect.height, 8, screenX);
					tooltip.closeCountdown = 90;
					Input.reset();
					break;
				}
				case 10:
					host.screens.setScene(32, 1, false);
					Input.reset();
					break;
				case 11:
					new GuildVillageScene().open();
					Input.reset();
					break;
				case 12:
					host.sound.play(0);
					BattleState.relay(host.player.serverId, host.player.userId);
					Input.reset();
					break;
				case 14:
					new GuildListForm().refresh();
					Input.reset();
					break;
				case 15:
					host.screens.setScene(42, 1, false);
					Input.reset();
					break;
				case 16:
					new OtherGuildForm().openOtherGuild(host.guild.otherGuild.guildId);
					break;
				case 18:
					host.screens.setScene(61, 1, false);
					Input.reset();
					break;
				case 26:
				case 38:
					host.sound.play(0);
					ProductCatalog.openShop();
					Input.reset();
					break;
				case 27:
					host.sound.play(0);
					new ActivityPanel().initialize();
					Input.reset();
					break;
				case 28: {
					// The stats tooltip fills three placeholders in string 212502: attribute 1,
					// the capacity for the player level, and attribute 6.
					int fame = host.player.attributes.get(1);
					int curPop = host.player.attributes.get(6);
					int maxPop = host.player.getLevel();
					int growth = host.levelTable.capacityFor(maxPop);
					Text statsText = ItemNames.lookup(212502);
					Text fameText = Text.valueOf(fame);
					Text growthText = Text.valueOf(growth);
					Text popText = Text.valueOf(curPop);
					statsText = statsText.replace(host.placeholder0, fameText).replace(host.placeholder1, growthText).replace(host.placeholder2, popText);
					Rect rect = mapView.computeRect(28);
					AnchorPanel tooltip = new AnchorPanel();
					tooltip.place(statsText, rect.x, rect.y, rect.width, rect.height, 8, screenX);
					tooltip.closeCountdown = 90;
					break;
				}
			}
		}
		// Children receive input only after the click handling above.
		Group.dispatchInput(this);
	}

	@Override
	public void removeChild(Widget childRef, Action slot){
		Group.removeChild(this, childRef, slot);
	}

	@Override
	public boolean hasPendingTasks(){
		return Widget.hasPending(this);
	}
}
