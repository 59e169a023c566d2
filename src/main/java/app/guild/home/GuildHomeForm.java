/*
 * Guild home screen: buildLayout loads layout 154, binds the labels, the status bar and the effect
 * view by id, fades in, requests guild data and fills the labels through refreshInfo. Each
 * runTasks pass shows the guild effect once its pak stage has loaded, then reacts to frame events.
 * Event 54 checks the member's remaining exp times and then either gold or player attribute 0
 * before calling requestGuildAction, directly or after a confirm dialog; event 58 fades the form
 * out. requestGuildAction sends a build request whose GuildHomePacketHandler refreshes the labels
 * on success. buildLayout pushes a pakCache layer and update pops one.
 */
package app.guild.home;

import app.anim.FadeAction;
import app.config.NameResolver;
import app.dialog.DialogManager;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.GuildInfo;
import app.guild.GuildMember;
import app.guild.ItemNames;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.guild.GuildRequests;

public final class GuildHomeForm extends Group {
	public UiCache window;
	public LayoutNode frame;
	public TiledImageLayer memberLabel;
	public TiledImageLayer capacityLabel;
	public Text capacityFormat;
	public Text expFormat;
	public NestedEffectLayer guildView;
	/**
	 * Run with a null source on every update while set; buildLayout resets it to null.
	 */
	public Listener pendingTask;
	public GroupElement emblem;
	public SpriteLayer statusBar;
	/**
	 * Bounds of layout element 53; the status bar is sized inside this rectangle.
	 */
	public Rect stats;
	public TiledImageLayer levelLabel;
	
	public GuildHomeForm() {
		super();
	}

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		window.clear();
		Group.updateChildren(this);
		if (pendingTask != null) {
			pendingTask.onComplete(null);
		}
		// Balances the pushLayer done in buildLayout, so update and buildLayout must stay paired.
		game.pakCache.popLayer();
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}

	@Override
	public final void draw(Canvas2 graphics) {
		frame.posX = (short) Widget.originX(this);
		frame.posY = (short) Widget.originY(this);
		frame.alpha = Canvas2.blend(opacity, pointerState);
		frame.draw(graphics);
		Group.drawChildren(this, graphics);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// show the guild effect once its resource has finished loading
		if (!guildView.visible) {
			if (guildView.effect.stage.isLoaded()) {
				guildView.effect.scaleX = 1000 * 10;
				guildView.effect.scaleY = 1000 * 10;
				guildView.visible = true;
				guildView.effect.setDirection(5);
			} else {
				guildView.visible = false;
			}
		}
		int buildFb;
		Text text;
		// renderFrame returns the id of the frame event; only 54 and 58 are handled, and other
		// values fall through to input dispatch.
		switch (frame.renderFrame()) {
		case 54:
			game.sound.play(0);
			GuildMember self = game.guild.getSelfMember();
			// With exp times left, the action costs gold; with none left, it costs buildFb,
			// checked against player attribute 0.
			if (self.leftExpTimes > 0) {
				GuildInfo memberBuild = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.memKey);
				if (memberBuild != null) {
					// Gold exactly equal to the cost is enough.
					if (game.getGold() >= memberBuild.cost) {
						requestGuildAction(0);
					} else {
						text = NameResolver.nameOf(22066);
						new MatchScreen().castSpell(text, 3 * 2, 1, null);
					}
				}
			} else {
				buildFb = self.buildFb;
				// Example: buildFb 30 with attribute 20 shows message 22050; buildFb 30 with
				// attribute 30 goes on to the confirm dialog.
				if (buildFb > game.player.attributes.get(0)) {
					text = NameResolver.nameOf(22050);
					new MatchScreen().castSpell(text, 3 * 2, 1, null);
				} else {
					GameDialog dialog = new GameDialog();
					Text title = game.texts.common.confirmTitle;
					new Text();
					// On confirm, the callback's case 12 calls requestGuildAction(buildFb), so the
					// leader argument is positive on this path and 0 on the gold path.
					GuildHomeCallback callback = new GuildHomeCallback();
					callback.owner = this;
					callback.action = 12;
					callback.level = buildFb;
					text = ItemNames.lookup(212484);
					// placeholder0 in prompt 212484 becomes the buildFb amount.
					text = text.replace(game.placeholder0, Text.valueOf(buildFb));
					dialog.showWithListeners(title, text, 3, callback, null);
				}
			}
			break;
		case 58:
			game.sound.play(0);
			openSubScreen();
			break;
		default:
			break;
		}
		Group.dispatchInput(this);
	}

	/**
	 * Sends a build request for memKey unless the member build would be full at the main build's
	 * level; the handler reports the result.
	 */
	public final void requestGuildAction(int leader) {
		GuildInfo mainBuild = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.mainKey);
		GuildInfo memberBuild = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.memKey);
		// Does nothing until both builds are present in guildInfo.builds.
		if (memberBuild == null || mainBuild == null) {
			return;
		}
		// Example: equal levels, count 9, capacity 10 gives 9 + 1 >= 10, so message 212450 shows
		// and no request is sent.
		if (memberBuild.level == mainBuild.level && memberBuild.count + 1 >= memberBuild.capacity) {
			Text text = ItemNames.lookup(212450);
			new MatchScreen().castSpell(text, 3 * 2, 1, null);
		} else {
			GuildHomePacketHandler handler = new GuildHomePacketHandler();
			handler.owner = this;
			// Any positive leader value makes isLeader true, which picks the suffix of the success
			// message in the handler.
			handler.isLeader = MathUtil.greaterThan(leader, 0);
			GuildRequests requests = game.session.guildRequests;
			GuildRequests.requestBuild(game.guild.memKey, leader, handler);
		}
	}

	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	/**
	 * Must run before update, draw or runTasks, because they dereference window, frame and
	 * guildView.
	 */
	public final void buildLayout() {
		game.pakCache.pushLayer();
		window = game.createUiCache();
		pendingTask = null;
		window.loadScreen(154, -1);
		frame = window.createView(154);
		frame.resourceId = 7;
		// The layout is sized to this widget's width and height.
		frame.width2 = (short) width;
		frame.height2 = (short) height;
		memberLabel = (TiledImageLayer) (frame.findById(22));
		capacityFormat = ItemNames.lookup(212504);
		capacityLabel = (TiledImageLayer) (frame.findById(16));
		expFormat = ItemNames.lookup(212480);
		levelLabel = (TiledImageLayer) (frame.findById(47));
		statusBar = (SpriteLayer) (frame.findById(53));
		stats = frame.computeRect(53);
		emblem = (GroupElement) (frame.findById(54));
		guildView = (NestedEffectLayer) (frame.findById(55));
		Text name = new Text("guild_new");
		guildView.effect = game.pakCache.getPakByName(name, null);
		guildView.effect.setDirection(5);
		// Kept hidden until runTasks sees the effect's stage loaded.
		guildView.visible = false;
		FadeAction fadeIn = new FadeAction();
		FadeAction.start(fadeIn, this, false, 6, 0, 255);
		Widget.beginInteraction(this, fadeIn, 0, 0, frame.width2, frame.height2);
		GuildRequests requests = game.session.guildRequests;
		// No handler is passed, so refreshInfo below draws from the guild data already held in
		// game.guild.
		GuildRequests.requestGuild(null, false);
		refreshInfo();
	}

	/**
	 * Rebuilds every label from the member build; if that build is missing, nothing is changed.
	 */
	public final void refreshInfo() {
		GuildInfo mainBuild = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.mainKey);
		GuildInfo memberBuild = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.memKey);
		if (memberBuild != null) {
			Text value = Text.valueOf(memberBuild.level);
			// memberLabel shows capacityFormat followed by the member build's level.
			memberLabel.image = capacityFormat.append(value);
			Text exp = Text.valueOf(memberBuild.count);
			Text formatted = Text.valueOf(memberBuild.capacity);
			// Example: count 3 and capacity 10 fill expFormat's two placeholders with 3 and 10.
			formatted = expFormat.replace(game.placeholder0, exp).replace(game.placeholder1, formatted);
			capacityLabel.image = formatted;
			GuildMember self = game.guild.getSelfMember();
			Text costText = ItemNames.lookup(212470);
			Text unit;
			if (self.leftExpTimes > 0) {
				// large costs are shown in units of ten thousand
				if (memberBuild.cost > 10000) {
					// Example: cost 25000 shows 2 (integer division) followed by unit 22092 and
					// name 22044; a cost of exactly 10000 takes the else branch and shows 10000.
					value = Text.valueOf(memberBuild.cost / 10000);
					formatted = NameResolver.nameOf(22044);
					unit = NameResolver.nameOf(22092);
					unit = unit.append(formatted);
					costText = costText.replace(game.placeholder0, value).replace(game.placeholder1, unit);
				} else {
					value = Text.valueOf(memberBuild.cost);
					formatted = NameResolver.nameOf(22044);
					costText = costText.replace(game.placeholder0, value).replace(game.placeholder1, formatted);
				}
			} else {
				// Without exp times, the label shows the buildFb amount with name 22063 instead of
				// a gold cost.
				value = Text.valueOf(self.buildFb);
				formatted = NameResolver.nameOf(22063);
				costText = costText.replace(game.placeholder0, value);
				costText = costText.replace(game.placeholder1, formatted);
			}
			levelLabel.image = costText;
			// The emblem shows only when the required guild level is at most the main build's
			// level.
			boolean positive = MathUtil.lessOrEqual(game.guild.memState.reqGuildLevel, mainBuild.level);
			emblem.visible = positive;
			int current = memberBuild.count;
			int max = memberBuild.capacity;
			// Bar width scales count against capacity into stats.width; capacity 0 skips
			// scaleBetween and yields width 0.
			int barWidth = max > 0 ? MathUtil.scaleBetween(current, 0, 15, max, stats.width) : 0;
			statusBar.applyLayout(frame.width2, frame.height2, stats.x, stats.y, barWidth, stats.height);
			// The bar is hidden while count is 0.
			statusBar.visible = MathUtil.notEqual(current, 0);
		}
	}

	/**
	 * Fades from 255 to 0 and hands the form and the fade to DialogManager.show; the packet
	 * handler also calls this on a failed reply.
	 */
	public final void openSubScreen() {
		FadeAction fadeOut = new FadeAction();
		FadeAction.start(fadeOut, this, true, 6, 255, 0);
		DialogManager.show(this, fadeOut);
	}
	
}
