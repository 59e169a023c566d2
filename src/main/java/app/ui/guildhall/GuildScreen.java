/*
 * Guild hall screen. buildScreen must run first. It pushes a pak cache layer, loads layout 151,
 * caches its elements, requests guild data, starts a fade-in and fills the labels. update clears
 * the scene and pops that layer. On each frame, runTasks reveals the header effect once it is
 * loaded and acts on the value returned by layout.renderFrame: one value closes the screen, and
 * another starts a paid build request. The request is paid either in gold or, after confirmation,
 * with a fee. joinGuild checks the current record's capacity and sends the request with a
 * GuildMessageListener, whose success reply calls refreshLabels again. All figures come from the
 * two GuildInfo records in builds keyed by mainKey and shopKey.
 */
package app.ui.guildhall;

import app.anim.FadeAction;

import app.config.NameResolver;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;

import app.guild.GuildInfo;
import app.guild.GuildMember;
import app.guild.ItemNames;

import game.guild.GuildRequests;

import app.mathutil.Text;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.NestedEffectLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Action;
import app.ui.Widget;

/**
 * Guild hall overview screen.
 */
public final class GuildScreen extends Group {

	public UiCache scene;
	public LayoutNode layout;
	public TiledImageLayer memberCountLabel;
	public TiledImageLayer contributionLabel;
	public Text memberCountFormat;
	public Text contributionFormat;
	public NestedEffectLayer headerLabel;
	public Listener actionHandler;
	public SpriteLayer progressBar;
	/**
	 * This is the full bar rectangle, computed once in buildScreen; refreshLabels derives the bar
	 * width from it each time.
	 */
	public Rect progressFrame;
	public TiledImageLayer levelLabel;
	public AnimatedLayer guildIcon;
	public Text headerFormat;
	public GroupElement donateToggle;

	/**
	 * Search children by name.
	 */
	@Override
	public final Widget findChild(Text name, boolean forward) {
		return Group.findChildAt(this, name, forward);
	}

	/**
	 * Stub override.
	 */
	@Override
	public final Rect findById(int id) {
		return null;
	}

	/**
	 * Clear and reset scene and handlers.
	 */
	@Override
	public final void update() {
		// Assumes buildScreen has run, since scene is created there.
		scene.clear();
		Group.updateChildren(this);
		if (actionHandler != null) {
			// buildScreen clears actionHandler; when something assigns it, it is invoked here with
			// a null item.
			actionHandler.onComplete(null);
		}
		// Pops the layer that buildScreen pushed, so the two calls must stay paired.
		game.pakCache.popLayer();
	}

	/**
	 * Enqueue task.
	 */
	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	/**
	 * Add child widget.
	 */
	@Override
	public final void addChild(Widget child, Action yield) {
		Group.addChild(this, child, yield);
	}

	/**
	 * Render background and all children.
	 */
	@Override
	public final void draw(Canvas2 canvas) {
		// Unlike the list cells, the layout is drawn behind the children.
		layout.posX = (short) Widget.originX(this);
		layout.posY = (short) Widget.originY(this);
		layout.alpha = Canvas2.blend(width, height);
		layout.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	/**
	 * Update visibility and dispatch input to children.
	 */
	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// This check repeats every frame until the effect's stage is loaded; setting visible stops
		// it.
		if (!headerLabel.visible) {
			// Show the header animation once it is loaded
			if (headerLabel.effect.stage.isLoaded()) {
				headerLabel.effect.scaleX = 10000;
				headerLabel.effect.scaleY = 10000;
				headerLabel.visible = true;
				headerLabel.effect.setDirection(2);
			} else {
				headerLabel.visible = false;
			}
		}
		// Return values other than 29 and 31 are ignored.
		switch (layout.renderFrame()) {
			case 29: {
				game.sound.play(0);
				openDialog();
				break;
			}
			case 31: {
				game.sound.play(0);
				GuildMember guildMember = game.guild.getSelfMember();
				// A positive leftExpTimes means paying the shop record's cost in gold. Otherwise
				// the self member's buildFb is charged as a fee after a confirmation dialog.
				if (guildMember.leftExpTimes > 0) {
					GuildInfo info = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.shopKey);
					// If there is no shop record, the tap does nothing beyond the sound.
					if (info != null) {
						// Gold exactly equal to the cost is enough.
						if (game.getGold() >= info.cost) {
							// A fee of 0 makes the reply listener's isOwner true, which selects
							// the success message variant.
							joinGuild(0);
						} else {
							// Not enough gold
							MatchScreen popup = new MatchScreen();
							popup.castSpell(NameResolver.nameOf(22066), 6, 1, null);
						}
					}
				} else {
					int feeGold = guildMember.buildFb;
					int playerGold = game.player.attributes.get(0);
					// Gold here is player attribute 0. A fee of 300 with gold 300 opens the
					// confirmation, while a fee of 301 shows the shortage popup.
					if (feeGold > playerGold) {
						// Fee exceeds gold, show shortage popup
						MatchScreen popup = new MatchScreen();
						popup.castSpell(NameResolver.nameOf(22050), 6, 1, null);
					} else {
						// Ask for confirmation of the fee
						GameDialog dlg = new GameDialog();
						Text dialogTitle = game.texts.common.noticeTitle;
						Text feeLabel = new Text();
						GuildJoinHandler onClick = new GuildJoinHandler();
						onClick.screen = this;
						onClick.actionKind = 3;
						// The fee is stored so that confirming with GuildJoinHandler action 3
						// passes it to joinGuild.
						onClick.guildLevel = feeGold;
						Text msgTemplate = ItemNames.lookup(212484);
						Text feeStr = Text.valueOf(feeGold);
						dlg.showWithListeners(dialogTitle, msgTemplate.replace(game.placeholder0, feeStr), 3, onClick, null);
					}
				}
				break;
			}
			default:
				break;
		}
		Group.dispatchInput(this);
	}

	/**
	 * Sends the join request unless the current record has no room left.
	 */
	public final void joinGuild(int levelFee) {
		GuildInfo selected = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.mainKey);
		GuildInfo current = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.shopKey);
		// If either record is missing, the method returns without a message or request.
		if (current == null || selected == null) {
			return;
		}
		if (current.level == selected.level) {
			// This applies only when both records share a level. With capacity 10, count 9 gives
			// 9+1 >= 10 and is refused, while count 8 proceeds.
			if (current.count + 1 >= current.capacity) {
				MatchScreen popup = new MatchScreen();
				popup.castSpell(ItemNames.lookup(212450), 6, 1, null);
				return;
			}
		}
		GuildMessageListener callback = new GuildMessageListener();
		callback.screen = this;
		// isOwner is true exactly when levelFee is 0.
		callback.isOwner = MathUtil.equal(levelFee, 0);
		GuildRequests.requestBuild(game.guild.shopKey, levelFee, callback);
	}

	/**
	 * Load guild data and initialize UI.
	 */
	public final void buildScreen() {
		// update pops this layer when the screen is torn down.
		game.pakCache.pushLayer();
		scene = game.createUiCache();
		actionHandler = null;
		scene.loadScreen(151, -1);
		layout = scene.createView(151);
		layout.resourceId = 1;
		layout.width2 = (short) screenX;
		layout.height2 = (short) screenY;
		memberCountLabel = (TiledImageLayer) layout.findById(17);
		memberCountFormat = ItemNames.lookup(212472);
		contributionLabel = (TiledImageLayer) layout.findById(15);
		contributionFormat = ItemNames.lookup(212480);
		levelLabel = (TiledImageLayer) layout.findById(3);
		progressBar = (SpriteLayer) layout.findById(2);
		// Computed before refreshLabels, which depends on it.
		progressFrame = layout.computeRect(2);
		donateToggle = (GroupElement) layout.findById(31);
		guildIcon = (AnimatedLayer) layout.findById(5);
		headerFormat = ItemNames.lookup(212465);
		Text levelStr = Text.valueOf(game.guild.guildInfo.guildLevel);
		guildIcon.name = headerFormat.replace(game.placeholder0, levelStr);
		headerLabel = (NestedEffectLayer) layout.findById(1);
		Text headerKey = new Text("guild_new");
		headerLabel.effect = game.pakCache.getPakByName(headerKey, null);
		headerLabel.effect.setDirection(2);
		// The header stays hidden until runTasks sees its effect loaded.
		headerLabel.visible = false;
		// Create fade-in animation action
		FadeAction fadeAnim = new FadeAction();
		// Fades in from 0 to 255 while the layout area is blocked for interaction.
		FadeAction.start(fadeAnim, this, false, 6, 0, 255);
		Widget.beginInteraction(this, fadeAnim, 0, 0, layout.width2, layout.height2);
		// refreshLabels then uses whatever builds data is already held; the success reply in
		// GuildMessageListener refreshes it again.
		GuildRequests.requestGuild(null, false);
		refreshLabels();
	}

	/**
	 * Update member count, contribution, and UI state.
	 */
	public final void refreshLabels() {
		GuildInfo selected = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.mainKey);
		GuildInfo current = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.shopKey);
		// Without a shop record, no label changes.
		if (current != null) {
			Text memberCountVal = Text.valueOf(current.level);
			memberCountLabel.image = memberCountFormat.replace(game.placeholder0, memberCountVal);
			Text contribExp = Text.valueOf(current.count);
			Text contribNeeded = Text.valueOf(current.capacity);
			Text contribText = contributionFormat.replace(game.placeholder0, contribExp);
			contribText = contribText.replace(game.placeholder1, contribNeeded);
			contributionLabel.image = contribText;
			GuildMember playerGuild = game.guild.getSelfMember();
			Text levelTemplate = ItemNames.lookup(212470);
			Text levelText;
			if (playerGuild.leftExpTimes > 0) {
				// Costs above 10000 are shown in whole units of 10000 using integer division, so
				// 25000 shows 2. A cost of exactly 10000 is shown unscaled.
				if (current.cost > 10000) {
					// Cost shown in units of 10000
					Text costInUnits = Text.valueOf(current.cost / 10000);
					Text costLabel = NameResolver.nameOf(22044);
					Text costUnit = NameResolver.nameOf(22092);
					costUnit = costUnit.replace(game.placeholder0, costLabel);
					levelText = levelTemplate.replace(game.placeholder0, costInUnits);
					levelText = levelText.replace(game.placeholder1, costUnit);
				} else {
					Text costVal = Text.valueOf(current.cost);
					Text costLabel = NameResolver.nameOf(22044);
					levelText = levelTemplate.replace(game.placeholder0, costVal);
					levelText = levelText.replace(game.placeholder1, costLabel);
				}
			} else {
				// Without remaining leftExpTimes, the label shows the member's buildFb fee instead
				// of a cost.
				Text feeStr = Text.valueOf(playerGuild.buildFb);
				Text feeLabel = NameResolver.nameOf(22063);
				levelText = levelTemplate.replace(game.placeholder0, feeStr);
				levelText = levelText.replace(game.placeholder1, feeLabel);
			}
			levelLabel.image = levelText;
			// donateToggle is shown only when the guild level equals the selected record's level.
			donateToggle.visible = MathUtil.equal(game.guild.guildInfo.guildLevel, selected.level);
			// Progress bar sized by count out of max
			LayoutElement bar = progressBar;
			Rect frame = this.progressFrame;
			int memberCount = current.count;
			int guildLevel = current.capacity;
			// A capacity of 0 or less gives width 0 without calling scaleBetween.
			int barWidth = guildLevel > 0 ? MathUtil.scaleBetween(memberCount, 0, 15, guildLevel, frame.width) : 0;
			bar.applyLayout(layout.width2, layout.height2, frame.x, frame.y, barWidth, frame.height);
			// The bar is hidden when the count is 0 or less.
			bar.visible = MathUtil.greaterThan(memberCount, 0);
		}
	}

	/**
	 * Fade the screen out and remove it from its parent.
	 */
	public final void openDialog() {
		FadeAction dismissed = new FadeAction();
		// The fade from 255 to 0 is handed to removeChild, so removal is tied to that fade.
		FadeAction.start(dismissed, this, true, 6, 255, 0);
		container.removeChild(this, dismissed);
	}
}
