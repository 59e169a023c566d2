/*
 * Guild build panel made from layout 155. initScreen pushes a pak layer, builds mapView and its
 * labels, fades the group in, requests guild data and fills the labels through refreshInfo; update
 * later clears the cache and pops that layer. In runTasks, element 19 starts a build through
 * requestJoin, either after a confirmation dialog (JoinCallback with action 3 carries the token
 * count) or directly when money covers the cost. The reply to that request goes to
 * GuildResponseHandler. Element 29 and failed replies fade the screen out through openDialog.
 */
package app.guild3;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.GuildInfo;
import app.guild.GuildMember;
import app.guild.ItemNames;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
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

public final class GuildScreen extends Group {
	public UiCache graphics;
	public LayoutNode mapView;
	public TiledImageLayer rankLabel;
	public Text rankFormat;
	public TiledImageLayer memberLabel;
	public Text memberFormat;
	public TiledImageLayer levelLabel;
	public NestedEffectLayer guildMap;
	public AnimatedLayer badge;
	public Text badgeFormat;
	public SpriteLayer memberBar;
	public Rect memberBounds;
	public GroupElement levelBar;
	/**
	 * initScreen leaves this null. When it is set, update calls it with null before popping the
	 * pak layer.
	 */
	public Listener joinListener;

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
		if(joinListener != null){
			joinListener.onComplete(null);
		}
		host.pakCache.popLayer();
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
		mapView.posX = (short)Widget.originX(this);
		mapView.posY = (short)Widget.originY(this);
		mapView.alpha = Canvas2.blend(opacity, pointerState);
		mapView.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public void runTasks(){
		Group.layoutChildren(this);
		// show the effect only once its sprite has loaded
		if(!guildMap.visible){
			if(guildMap.effect.stage.isLoaded()){
				guildMap.effect.scaleX = 6000;
				guildMap.effect.scaleY = 6000;
				guildMap.effect.setDirection(4);
				guildMap.visible = true;
			}else{
				guildMap.visible = false;
			}
		}
		int result = mapView.renderFrame();
		switch(result){
			case 19:
				host.sound.play(0);
				GuildMember self = host.guild.getSelfMember();
				// When leftExpTimes is zero or below, the build costs buildFb of attribute 0 and
				// needs confirmation. For example, buildFb 20 with attribute 0 at 15 shows message
				// 22050 and stops.
				if(self.leftExpTimes <= 0){
					int maxLevel = self.buildFb;
					if(maxLevel > host.player.attributes.get(0)){
						(new MatchScreen()).castSpell(NameResolver.nameOf(22050), 6, 1, null);
						break;
					}

					GameDialog confirmPopup = new GameDialog();
					Text confirmMsg = host.texts.strings.confirmMessage;
					JoinCallback listener = new JoinCallback();
					listener.screen = this;
					// Action 3 makes JoinCallback call requestJoin with this count when the dialog
					// invokes the listener.
					listener.action = 3;
					listener.count = maxLevel;
					Text title = ItemNames.lookup(212484);
					Text valueText = Text.valueOf(maxLevel);
					Text confirmText = title.replace(host.placeholder0, valueText);
					confirmPopup.showWithListeners(confirmMsg, confirmText, 3, listener, null);
					break;
				}

				// Otherwise the build is paid from money and sent with count 0, so the reply
				// handler's isLeader is false.
				GuildInfo guild = (GuildInfo)host.guild.guildInfo.builds.get(host.guild.sevenKey);
				if(guild == null){
					break;
				}

				// Funds must be at least the cost; equal funds are accepted.
				if(host.player.getMoney() >= guild.cost){
					this.requestJoin(0);
				}else{
					(new MatchScreen()).castSpell(NameResolver.nameOf(22066), 6, 1, null);
				}
				break;
			case 29:
				host.sound.play(0);
				openDialog();
		}

		Group.dispatchInput(this);
	}

	/**
	 * count is forwarded to requestBuild and sets isLeader when it is above 0. Both guild entries
	 * are read directly, so the mainKey and sevenKey entries must already be loaded.
	 */
	public void requestJoin(int count){
		GuildInfo ownGuild = (GuildInfo)host.guild.guildInfo.builds.get(host.guild.mainKey);
		GuildInfo targetGuild = (GuildInfo)host.guild.guildInfo.builds.get(host.guild.sevenKey);
		// The request is blocked only when both guilds are at the same level and the target has no
		// room for one more. For example, memMax 10 with memCount 9 gives 10 < 10, which is false,
		// so message 212450 shows.
		if(targetGuild.level != ownGuild.level){
		}else if(targetGuild.memCount + 1 < targetGuild.memMax){
		}else{
			(new MatchScreen()).castSpell(ItemNames.lookup(212450), 6, 1, null);
			return;
		}

		GuildResponseHandler handler = new GuildResponseHandler();
		handler.screen = this;
		handler.isLeader = MathUtil.greaterThan(count, 0);
		GuildRequests requests = host.session.guildRequests;
		GuildRequests.requestBuild(host.guild.sevenKey, count, handler);
	}

	@Override
	public void removeChild(Widget childRef, Action slot){
		Group.removeChild(this, childRef, slot);
	}

	@Override
	public boolean hasPendingTasks(){
		return Widget.hasPending(this);
	}

	public void initScreen(){
		// The layer pushed here is popped in update.
		host.pakCache.pushLayer();
		graphics = host.createUiCache();
		joinListener = null;
		graphics.loadScreen(155, -1);
		mapView = graphics.createView(155);
		mapView.resourceId = 1;
		mapView.width2 = (short)screenX;
		mapView.height2 = (short)screenY;
		rankLabel = (TiledImageLayer)mapView.findById(1);
		rankFormat = ItemNames.lookup(212488);
		memberLabel = (TiledImageLayer)mapView.findById(3);
		memberFormat = ItemNames.lookup(212480);
		levelLabel = (TiledImageLayer)mapView.findById(5);
		memberBar = (SpriteLayer)mapView.findById(18);
		memberBounds = mapView.computeRect(18);
		levelBar = (GroupElement)mapView.findById(19);
		badge = (AnimatedLayer)mapView.findById(4);
		badgeFormat = ItemNames.lookup(212500);
		// The badge name embeds the required guild level from sevenState.
		Text valueText = Text.valueOf(host.guild.sevenState.reqGuildLevel);
		badge.name = badgeFormat.replace(host.placeholder0, valueText);
		guildMap = (NestedEffectLayer)mapView.findById(7);
		Text sfxName = new Text("guild_new");
		guildMap.effect = host.pakCache.getPakByName(sfxName, null);
		guildMap.effect.setDirection(4);
		guildMap.visible = false;
		FadeAction fadeAction = new FadeAction();
		// Fades in from 0 to 255, while beginInteraction covers the full view size.
		FadeAction.start(fadeAction, this, false, 6, 0, 255);
		Widget.beginInteraction(this, fadeAction, 0, 0, mapView.width2, mapView.height2);
		GuildRequests requester = host.session.guildRequests;
		// Requests guild data without a handler. refreshInfo right after uses the data already
		// stored, and GuildResponseHandler calls refreshInfo again after a successful build.
		GuildRequests.requestGuild(null, false);
		refreshInfo();
	}

	public void refreshInfo(){
		GuildInfo guild = (GuildInfo)host.guild.guildInfo.builds.get(host.guild.mainKey);
		GuildInfo joinGuild = (GuildInfo)host.guild.guildInfo.builds.get(host.guild.sevenKey);
		// Without the target entry nothing is updated, so the labels keep their previous text.
		if(joinGuild == null){

		}else{
			Text valueText = Text.valueOf(joinGuild.level);
			rankLabel.image = rankFormat.append(valueText);
			valueText = Text.valueOf(joinGuild.memCount);
			Text maxText = Text.valueOf(joinGuild.memMax);
			valueText = memberFormat.replace(host.placeholder0, valueText).replace(host.placeholder1, maxText);
			memberLabel.image = valueText;
			GuildMember self = host.guild.getSelfMember();
			Text levelFormat = ItemNames.lookup(212470);
			// A positive leftExpTimes shows the money cost; otherwise buildFb is shown with token
			// name 22063. This matches the two payment paths in runTasks.
			if(self.leftExpTimes > 0){
				Text levelText;
				// amounts above 10000 are shown in units of 10000
				if(joinGuild.cost > 10000){
					// Integer division drops the remainder: a cost of 25000 shows 2, with names
					// 22092 and 22044 joined as the unit. A cost of exactly 10000 is shown
					// unscaled.
					valueText = Text.valueOf(joinGuild.cost / 10000);
					Text unitText = NameResolver.nameOf(22044);
					maxText = NameResolver.nameOf(22092);
					maxText = maxText.append(unitText);
					levelText = levelFormat.replace(host.placeholder0, valueText);
					levelText = levelText.replace(host.placeholder1, maxText);
				}else{
					valueText = Text.valueOf(joinGuild.cost);
					Text unitText = NameResolver.nameOf(22044);
					levelText = levelFormat.replace(host.placeholder0, valueText);
					levelText = levelText.replace(host.placeholder1, unitText);
				}

				levelLabel.image = levelText;
			}else{
				valueText = Text.valueOf(self.buildFb);
				Text tokenName = NameResolver.nameOf(22063);
				Text levelText = levelFormat.replace(host.placeholder0, valueText);
				levelText = levelText.replace(host.placeholder1, tokenName);
				levelLabel.image = levelText;
			}

			// levelBar shows when the required level is at most the own guild's level, the same
			// rule CityScreen uses for its feature buttons.
			levelBar.visible = MathUtil.lessOrEqual(host.guild.sevenState.reqGuildLevel, guild.level);
			LayoutElement element = memberBar;
			Rect bounds = memberBounds;
			int memberCount = joinGuild.memCount;
			int maxMembers = joinGuild.memMax;
			int barWidth = 0;
			// A maxMembers of 0 leaves the width at 0 instead of scaling against it. The bar is
			// also hidden when memberCount is 0.
			if(maxMembers > 0){
				barWidth = MathUtil.scaleBetween(memberCount, 0, 15, maxMembers, bounds.width);
			}

			element.applyLayout(mapView.width2, mapView.height2, bounds.x, bounds.y, barWidth, bounds.height);
			element.visible = MathUtil.notEqual(memberCount, 0);
		}
	}

	public void openDialog(){
		// Fades from 255 to 0 and hands the group, together with that fade, to DialogManager.
		FadeAction fadeAction = new FadeAction();
		FadeAction.start(fadeAction, this, true, 6, 255, 0);
		DialogManager.show(this, fadeAction);
	}
}
