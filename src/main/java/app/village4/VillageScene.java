/*
 * Village panel for the month card: a row of seven labels, a grid of day cells, reward and level
 * texts, and an exp bar. init builds the layout and child lists, fades in and sends getInfo.
 * GuildDinnerState finds this scene by the host's villageName and calls refreshHud, which redraws
 * everything from GameState's MonthCard. runTasks handles the panel codes and keeps the day list
 * sized to the map rect. While no request is pending, it also polls buyMonth at most every five
 * seconds on zones other than 0, 9 and 29.
 */
package app.village4;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;

import app.dialog.ListView;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;

import app.anim.FadeAction;

import app.membercard.DayEntry;
import app.membercard.MonthCard;
import app.membercard.RewardEntry;
import app.membercard.StringTable;

import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.payment.PaymentHandler;

import app.request.queue.RequestQueue;

import app.shop.product.CurrencyProduct;

import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

import app.json.JsonObject;

public final class VillageScene extends Group
{
	public LayoutNode panel;
	public Rect mapRect;
	public Listener callback;
	public UiCache stage;
	public GroupElement tilesheet;
	public Text headerText;
	public Text headerBaseText;
	public int nextRefresh;			// time of the next buyMonth poll
	public ListView popup;
	public SpriteLayer tileLayer;
	public Rect tileRect;
	public AnimatedLayer footer;
	public AnimatedLayer header;
	public TiledImageLayer scroller;
	public Widget activeCallback = (Widget) VillageScene.pn;	// child kept on the map rect

	public VillageScene()
	{
		bounds = this.host.villageName;
		this.stage = this.host.createUiCache();
	}

	// Reward text of the entry at the current level index, empty when there is none
	private Text currentEntryText()
	{
		RewardEntry e = null;
		MonthCard mc = this.host.monthCard;
		// Uses the level itself as the index, not level - 1. So level 2 reads rewards entry 2,
		// which is the entry currentReward returns at level 3; a level past the end of the list
		// gives an empty text.
		int idx = mc.level;
		if(idx < mc.rewards.size())
		{
			e = (RewardEntry)mc.rewards.get(idx);
		}
		Text t = (e == null) ? new Text() : e.describe(new Text("　　"));
		return t;
	}

	@Override
	public final Widget findChild(Text name, boolean deep)
	{
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final Rect findById(int id)
	{
		return null;
	}

	@Override
	public final void update()
	{
		// The day list is updated before the UI cache is cleared and the other children are
		// updated. init leaves callback null, so the last step runs only if something assigns that
		// public field.
		if(this.popup != null)
		{
			this.popup.update();
		}
		this.stage.clear();
		Group.updateChildren(this);
		Listener cb = this.callback;
		if(cb != null)
		{
			cb.onComplete(null);
		}
	}

	@Override
	public final void queueTask(Action task)
	{
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action layout)
	{
		Group.addChild(this, child, layout);
	}

	@Override
	public final void draw(Canvas2 z)
	{
		LayoutNode p = this.panel;
		int alpha = Canvas2.blend(this.opacity, this.pointerState);
		p.posX = (short) originX(this);
		p.posY = (short) originY(this);
		p.alpha = alpha;
		p.draw(z);
		Group.drawChildren(this, z);
	}

	@Override
	public final void runTasks()
	{
		Group.layoutChildren(this);
		int st = this.panel.renderFrame();
		switch(st)
		{
		// Code 0x2c closes the scene with the same fade-out that MonthCardScene.openPopup uses.
		case 0x2c:
			this.host.sound.play(0);
			// fade out, then leave the parent
			FadeAction fade = new FadeAction();
			FadeAction.start(fade, this, true, 6, 0xff, 0);
			this.container.removeChild(this, fade);
			break;
		// Code 0x34 claims the current level's reward. It queues three lines with the fbMoney, rep
		// and mana amounts of currentReward, then sends getReward as request 9102 with no
		// parameters. The reply refreshes this scene through GuildDinnerState.
		case 0x34:
			
			{
			this.host.sound.play(0);
			RewardEntry re = this.host.monthCard.currentReward();
			GameState l_ = GameState.getInstance();
			ObjectList lines = new ObjectList();
			Text ad1 = Text.valueOf(re.fbMoney);
			lines.add(NameResolver.nameOf(22083).replace(l_.placeholder1, ad1));
			ad1 = Text.valueOf(re.rep);
			lines.add(NameResolver.nameOf(22077).replace(l_.placeholder1, ad1));
			ad1 = Text.valueOf(re.mana);
			lines.add(NameResolver.nameOf(22069).replace(l_.placeholder1, ad1));
			RequestQueue rq = new RequestQueue();
			rq.start(lines);
			GuildDinnerState handler = new GuildDinnerState();
			PaymentHandler payment = this.host.session.vipModule;
			GameState g = GameState.getInstance();
			Text m = new Text("villagecp");
			Text c = new Text("mcard");
			Text a = new Text("getReward");
			JsonObject p = new JsonObject();
			AppState app = AppState.getInstance();
			g.session.send(app.baseUrl, m, c, a, 9102, p, true, true, true, handler);
			break;
			}
		// Code 0x35 opens MonthCardScene with a VillageCallback in state 0. Only zone 9 requires a
		// card product with a store; without one, the message text is cast instead.
		case 0x35:
			this.host.sound.play(0);
			boolean ok;
			{
				// on zone 9 the current product needs a store before buying
				int code = this.host.zoneId;
				if(code == 9)
				{
					CurrencyProduct cp = (CurrencyProduct)this.host.catalog.findCardProduct();
					ok = (cp == null || cp.store == null) ? false : true;
				}
				else
				{
					ok = true;
				}
				if(!ok)
				{
					Text ad3 = StringTable.getText(416843);
					MatchScreen spell = new MatchScreen();
					spell.castSpell(ad3, 6, 1, null);
				}
				else
				{
					VillageCallback cb = new VillageCallback();
					cb.owner = this;
					cb.state = 0;
					MonthCardScene sc = new MonthCardScene();
					sc.init(cb);
				}
			}
			break;
		default:
			break;
		}
		Rect slot;	// keep the child on the map rect, sized by panel rect 2
		if(this.activeCallback != null)
		{
			// Runs every tick: the active child is placed at mapRect's origin, which init reads
			// once, and sized to panel rect 2 as computed now.
			slot = this.panel.computeRect(2);
			Widget.setBounds(this.activeCallback, this.mapRect.x, this.mapRect.y, slot.width, slot.height);
		}
		Group.dispatchInput(this);
		
		// The poll waits while any request is pending and until nextRefresh is reached. Example: a
		// poll at now 1000 sets nextRefresh to 1005, so the next poll goes out at 1005 or later.
		int n = this.host.session.getPendingCount();
		if(n > 0)
		{
			return;
		}
		int now = this.host.clock.now();
		if(this.nextRefresh > now)
		{
			return;
		}
		this.nextRefresh = now + 5;
		// Zones 0, 9 and 29 never poll. Other zones send buyMonth as request 9101 carrying only a
		// platform name, with the last send flag false where PaymentHandler.pay passes true.
		switch(this.host.zoneId)
		{
		case 0:
		case 9:
		case 29:
			break;
		default:
			{
			GuildDinnerState handler = new GuildDinnerState();
			PaymentHandler payment = this.host.session.vipModule;
			GameState g = GameState.getInstance();
			Text m = new Text("villagecp");
			Text c = new Text("mcard");
			Text a = new Text("buyMonth");
			JsonObject p = new JsonObject();
			Text key = new Text("platform");
			Text platform = new Text();
			// Zones missing from this table, such as 13 or any zone above 31, take the channel
			// name from the platform object.
			switch(g.zoneId)
			{
			case 1:
				platform.value = ("91");
				break;
			case 2:
				platform.value = ("TB");
				break;
			case 3:
				platform.value = ("PP");
				break;
			case 4:
				platform.value = ("EGame");
				break;
			case 5:
				platform.value = ("MI");
				break;
			case 6:
				platform.value = ("WA");
				break;
			case 7:
				platform.value = ("UC");
				break;
			case 8:
				platform.value = ("CMGE");
				break;
			case 9:
				platform.value = ("App");
				break;
			case 10:
				platform.value = ("91_android");
				break;
			case 11:
				platform.value = ("360");
				break;
			case 12:
				platform.value = ("ITools");
				break;
			case 14:
				platform.value = ("Baidu");
				break;
			case 15:
				platform.value = ("Kuaiyong");
				break;
			case 16:
				platform.value = ("OPPO");
				break;
			case 17:
				platform.value = ("WDJ");
				break;
			case 18:
				platform.value = ("SINA");
				break;
			case 19:
				platform.value = ("DK");
				break;
			case 20:
				platform.value = ("LENOVO");
				break;
			case 21:
				platform.value = ("ANZHI");
				break;
			case 22:
				platform.value = ("DL");
				break;
			case 23:
				platform.value = ("SOUGOU");
				break;
			case 24:
				platform.value = ("MUZHIWAN");
				break;
			case 25:
				platform.value = ("3G");
				break;
			case 26:
				platform.value = ("MMIAP");
				break;
			case 27:
				platform.value = ("CMGE_IOS");
				break;
			case 28:
				platform.value = ("TW_CMGE");
				break;
			case 29:
				platform.value = ("AppTW");
				break;
			case 30:
				platform.value = ("VIVO");
				break;
			case 31:
				platform.value = ("17173");
				break;
			default:
				platform = g.platform.getChannelName();
				break;
			}
			p.put(key, platform);
			AppState l_ = AppState.getInstance();
			g.session.send(l_.baseUrl, m, c, a, 9101, p, true, true, false, handler);
			break;
			}
		}
	}

	@Override
	public final void removeChild(Widget c, Action taskList___)
	{
		Group.removeChild(this, c, taskList___);
	}

	@Override
	public final boolean hasPendingTasks()
	{
		return Widget.hasPending(this);
	}

	public final void init()
	{
		this.callback = null;
		this.stage.loadScreen(0x8b, -1);
		// MonthCardScene and both list item views load the same layout screen; the elements cached
		// below are looked up by id for refreshHud.
		this.panel = this.stage.createView(0x8b);
		this.panel.width2 = (short) this.screenX;
		this.panel.height2 = (short) this.screenY;
		this.tileRect = this.panel.computeRect(14);
		this.tileLayer = (SpriteLayer)this.panel.findById(14);
		this.scroller = (TiledImageLayer)this.panel.findById(16);
		// The scroller's initial text is kept as the exp template with placeholders 1 and 2, and
		// is then blanked until refreshHud fills it.
		this.headerText = this.scroller.image;
		this.scroller.image = this.host.emptyText;
		this.footer = (AnimatedLayer)this.panel.findById(6);
		this.header = (AnimatedLayer)this.panel.findById(13);
		this.tilesheet = (GroupElement)this.panel.findById(52);
		this.headerBaseText = this.header.name;
		// Rect 4 bounds the ScrollList of the seven labels, whose item view is a ChoiceView with
		// its own UI cache.
		Rect frame = this.panel.computeRect(4);
		ScrollList h_ = new ScrollList();
		{
			ObjectList entries = new ObjectList();
			{
				// the seven column header labels
				entries.add(NameResolver.nameOf(22096));
				entries.add(NameResolver.nameOf(22099));
				entries.add(NameResolver.nameOf(22007));
				entries.add(NameResolver.nameOf(22089));
				entries.add(NameResolver.nameOf(22114));
				entries.add(NameResolver.nameOf(22001));
				entries.add(NameResolver.nameOf(22016));
				ChoiceView g_ = new ChoiceView();
				g_.handler = g_.host.createUiCache();
				g_.handler.loadScreen(0x8b, -1);
				g_.setItem(g_.handler.createView(0x8b));
				ScrollList.init(h_, true, entries, g_, null);
			}
			h_.scrollPos = 0;
			h_.spacing = 0;
			ScrollList.setBounds(h_, frame.x, frame.y, frame.width, frame.height);
		}
		Group.addChild(this, h_, null);
		this.mapRect = this.panel.computeRect(2);
		// An existing popup is kept as it is, so calling init again reuses the day list instead of
		// building a second one.
		ListView pop = this.popup;
		if(pop != null)
		{
		}
		else
		{
			ObjectList cells;
			ToggleView g_;
			
			cells = new ObjectList();
			g_ = new ToggleView();
			g_.handler = g_.host.createUiCache();
			g_.handler.loadScreen(0x8b, -1);
			g_.setItem(g_.handler.createView(0x8b));
			this.popup = new ListView();
			this.popup.clickable = false;
			ListView.setup(this.popup, false, cells, g_, null);
			this.popup.scrollOffset = 0;
			this.popup.spacingX = 0;
			this.popup.spacingY = 0;
		}
		// The day list becomes the child that runTasks resizes each tick to mapRect and panel rect
		// 2.
		this.activeCallback = this.popup;
		Group.addChild(this, this.activeCallback, null);
		FadeAction ad1 = new FadeAction();
		FadeAction.start(ad1, this, false, 6, 0, 255);
		Widget.beginInteraction(this, ad1, 0, 0, this.screenX, this.screenY);
		GuildDinnerState handler = new GuildDinnerState();
		PaymentHandler payment = this.host.session.vipModule;
		GameState g = GameState.getInstance();
		Text m = new Text("villagecp");
		Text c = new Text("mcard");
		Text a = new Text("getInfo");
		JsonObject p = new JsonObject();
		AppState l_ = AppState.getInstance();
		// getInfo goes out as request 9100, and its reply reaches refreshHud through
		// GuildDinnerState.
		g.session.send(l_.baseUrl, m, c, a, 9100, p, false, true, true, handler);
	}

	public final void refreshHud()
	{
		if(this.popup != null)
		{
			ObjectList cells = new ObjectList();
			{
				MonthCard mc = this.host.monthCard;
				// An active card shows its parsed days; otherwise 30 unmarked placeholder days
				// with indices 0 to 29 are shown.
				if(mc.isActive())
				{
					int offset = MonthCard.toDayIndex(mc.startTime);
					// Null cells pad the grid only for a day index below 7: index 3 adds three
					// empty cells, and index 7 or more adds none.
					if(offset < 7)
					{
						for(int i = 0; i < offset; i++)
						{
							cells.add(null);
						}
					}
					// Each day of the list is added as its own item after the padding.
					cells.addAll(mc.days);
				}
				else
				{
					// no active card: pad from today and show 30 unmarked days
					GameState l_ = GameState.getInstance();
					int today = MonthCard.toDayIndex(MonthCard.dayStart(l_.clock.now(), l_.timeZoneOffset));
					if(today < 7)
					{
						for(int i = 0; i < today; i++)
						{
							cells.add(null);
						}
					}
					for(int i = 0; i < 30; i++)
					{
						DayEntry dd = new DayEntry();
						dd.index = i;
						cells.add(dd);
					}
				}
			}
			// The adapter is replaced with a fresh list on every refresh, never edited in place.
			this.popup.adapter = cells;
		}
		Text ad1;
		Text ad2;
		// At level 0 or below, the tile sheet states are off. At level 0 the footer shows rewards
		// entry 0 through currentEntryText.
		if(this.host.monthCard.level <= 0)
		{
			this.tilesheet.hasStates = false;
			Text ad3 = StringTable.getText(416838);
			Text ad4 = currentEntryText();
			ad1 = ad3.replace(this.host.placeholder1, ad4);
			ad2 = StringTable.getText(416841);
		}
		else
		{
			// States are enabled only while the card is active and today's day is not yet marked.
			this.tilesheet.hasStates = this.host.monthCard.isActive() && !this.host.monthCard.rewardedToday;
			Text ad3;
			Text ad4;
			// At full exp, both texts come from the full-level strings. Otherwise the header shows
			// the exp still missing; for example, exp 30 of 100 gives 70.
			if(this.host.monthCard.exp == this.host.monthCard.expMax)
			{
				ad3 = StringTable.getText(416837);
				ad4 = StringTable.getText(416840);
			}
			else
			{
				Text ad6 = StringTable.getText(416836);
				Text ad7 = StringTable.getText(416839);
				Text entry = currentEntryText();
				ad3 = ad6.replace(this.host.placeholder2, entry);
				Text missing = Text.valueOf(this.host.monthCard.expMax - this.host.monthCard.exp);
				ad4 = ad7.replace(this.host.placeholder3, missing);
			}
			RewardEntry re = this.host.monthCard.currentReward();
			Text ad5 = (re == null) ? new Text() : re.describe(new Text("　　"));
			// The footer gets currentReward (index level - 1) at placeholder1. In the non-full
			// branch, currentEntryText (index equal to the level) has already gone in at
			// placeholder2.
			ad1 = ad3.replace(this.host.placeholder1, ad5);
			Text lv = Text.valueOf(this.host.monthCard.level);
			Text ad7 = ad4.replace(this.host.placeholder1, lv);
			Text days = Text.valueOf(this.host.monthCard.remainingDays());
			// The header shows the level at placeholder1 and remainingDays at placeholder2, which
			// is 0 for an inactive card.
			ad2 = ad7.replace(this.host.placeholder2, days);
		}
		this.footer.name = ad1;
		this.header.name = ad2;
		// Without a positive expMax, the exp text stays blank rather than showing a count out of
		// zero.
		if(this.host.monthCard.expMax > 0)
		{
			ad2 = Text.valueOf(this.host.monthCard.exp);
			ad1 = this.headerText.replace(this.host.placeholder1, ad2);
			ad2 = Text.valueOf(this.host.monthCard.expMax);
			ad1 = ad1.replace(this.host.placeholder2, ad2);
			this.scroller.image = ad1;
		}
		else
		{
			this.scroller.image = this.host.emptyText;
		}
		Rect panelSlot = this.panel.computeRect(7);	// exp bar fill, laid out relative to panel rect 7
		LayoutElement fill = this.tileLayer;
		int available;
		int w;
		// A full bar uses the whole tile width, and exp 0 with expMax 0 also counts as full.
		// Otherwise MathUtil.scaleBetween derives the width from exp, expMax and the tile width.
		if(this.host.monthCard.exp == this.host.monthCard.expMax)
		{
			available = this.tileRect.width;
		}
		else
		{
			w = MathUtil.scaleBetween(this.host.monthCard.exp, 0, 14, this.host.monthCard.expMax, this.tileRect.width);
			available = w;
		}
		// The fill is placed at tileRect's offset from panel rect 7, within that rect's size.
		fill.applyLayout(panelSlot.width, panelSlot.height, this.tileRect.x - panelSlot.x, this.tileRect.y - panelSlot.y, available, this.tileRect.height);
	}

}
