/*
 * Shows the month card purchase panel and starts the purchase. init fills the panel text with the
 * card product's price and currency amount, then fades the scene in. On each tick, runTasks reads
 * the code returned by the panel's frame. One code closes the scene. For the buy code, the zone's
 * checks run first and the product then goes to a BattleScene with a MonthCardCallback, which
 * closes this scene through openPopup when it completes.
 */
package app.village4;

import app.config.GameState;

import app.dialog.MatchScreen;
import app.dialog.GameDialog;

import app.anim.FadeAction;

import app.membercard.MonthCard;
import app.membercard.StringTable;

import app.mathutil.Canvas2;
import app.mathutil.Text;

import app.layout2.AnimatedLayer;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.shop.product.CurrencyProduct;
import app.shop.product.Product;
import app.scene.battle.BattleScene;

import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

import app.mathutil.Rect;

public final class MonthCardScene extends Widget
{
	public GameState game = (GameState) MonthCardScene.pn;
	public LayoutNode panel;
	public Listener callback;
	public UiCache stage;

	public MonthCardScene()
	{
		this.game = GameState.getInstance();
		this.stage = this.game.createUiCache();
	}

	@Override
	public final Widget findChild(Text label, boolean searchRecursive)
	{
		return null;
	}

	@Override
	public final Rect findById(int id)
	{
		return this.panel.computeRect(id);
	}

	@Override
	public final void update()
	{
		this.stage.clear();
		// Runs every tick, so a VillageCallback passed in by VillageScene refreshes the village
		// HUD on each frame while this scene is open.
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

	public final void init(Listener callback___)
	{
		this.callback = callback___;
		this.stage.loadScreen(0x8b, -1);
		this.panel = this.stage.createView(0x8b);
		this.panel.resourceId = 4;
		((IndexedElement)this.panel.findById(7)).resourceIndex = 5;
		Text ad1 = StringTable.getText(416845);
		Text ad2 = StringTable.getText(416844);
		// Zones 28 and 29 show the second text alone; every other zone first inserts it into the
		// first text at placeholder0.
		switch(this.game.zoneId)
		{
		case 28:
		case 29:
			break;
			
		default:
			ad2 = ad1.replace(this.game.placeholder0, ad2);
			break;
		}
		Product product = this.game.catalog.findCardProduct();
		Text ad3 = Text.valueOf(product.fbMoney);
		// The product's price fills placeholder1 and its currency amount fills placeholder2.
		Text ad4 = ad2.replace((this.game.placeholder1), (product.price)).replace((this.game.placeholder2), ad3);
		((AnimatedLayer)this.panel.findById(8)).name = ad4;
		this.panel.width2 = (short) this.screenX;
		this.panel.height2 = (short) this.screenY;
		FadeAction ad5 = new FadeAction();
		FadeAction.start(ad5, this, false, 6, 0, 255);
		Widget.beginInteraction(this, ad5, 0, 0, this.screenX, this.screenY);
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
	}

	@Override
	public final void runTasks()
	{
		int st = this.panel.renderFrame();
		switch(st)
		{
		case 0x2d:
			this.game.sound.play(0);
			this.openPopup();
			break;
		case 0x36:
			
			{
				this.game.sound.play(0);
				Product product = this.game.catalog.findCardProduct();
				switch(this.game.zoneId)
				{
				case 0:
				case 9:
				// Zones 0, 9 and 29 check the product's store and the card's remaining days first,
				// and all other zones go straight to the purchase.
				case 29:
					{
						// no store behind the product: show the message and stop
						if(((CurrencyProduct)product).store == null)
						{
							Text ad0 = StringTable.getText(416843);
							MatchScreen spell = new MatchScreen();
							spell.castSpell(ad0, 6, 1, null);
							return;
						}
						// 180 or more days left on the card: show a dialog instead of buying
						MonthCard card = this.game.monthCard;
						int days = card.remainingDays();
						// Example: 180 remaining days shows the dialog, while 179 goes on to the
						// purchase.
						if(days >= 180)
						{
							GameDialog dlg = new GameDialog();
							Text ad1 = this.game.player.userName;
							Text ad2 = StringTable.getText(416835);
							dlg.showWithListener(ad1, ad2, 6, null);
							return;
						}
						MonthCardCallback monthCallback = new MonthCardCallback();
						monthCallback.setOwner(this);
						BattleScene battle = new BattleScene();
						battle.start(product, monthCallback);
						return;
					}
				default:
					{
						MonthCardCallback monthCallback = new MonthCardCallback();
						monthCallback.setOwner(this);
						BattleScene battle = new BattleScene();
						battle.start(product, monthCallback);
						return;
					}
				}
			}
		// The buy case returns on every path, so it never falls through to here.
		default:
			break;
		}
	}

	@Override
	public final boolean hasPendingTasks()
	{
		return Widget.hasPending(this);
	}

	// Fades the scene out and removes it from its parent
	public final void openPopup()
	{
		FadeAction ad1 = new FadeAction();
		// Reverses the fade-in from init, 255 down to 0, and hands the fade to removeChild along
		// with this scene.
		FadeAction.start(ad1, this, true, 6, 0xff, 0);
		this.container.removeChild(this, ad1);
	}

}
