/*
 * Scripts a trade visitor on the shared Sprite with the same stepA/stepB/spareY scheme: step 0
 * walks and watches for a tap, step 1 accepts the trade, and step 2 fades out. Entering step 1
 * either sends an accepttrade request, credits the NPC income at once and advances count-type
 * guide conditions, or, when the manor data is stale, only asks for a manor refresh. Both paths
 * then spawn an effect with the income, play sound 5 and add one to the accept-trade task counter.
 * render draws the sprite plus a panel above it with the inviting player's avatar and name.
 */
package app.scene8;

import app.achievement.CountGoal;
import app.condition.ConditionParser;
import app.condition.GuideController;
import app.condition.QuestNode;
import m.bx.quest.Quest;
import app.config.AppState;
import app.config.GameState;
import app.config.image.ImageRef;
import app.game.behavior.CityScene;
import app.game.behavior.Viewport;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.sprite.Margin;
import app.sprite.Sprite;
import app.trade.TradeAmountHandler;
import app.trade.TradeInvite;
import app.trade.TradeState;
import app.trade.net.TradeProtocol;
import quest.step.QuestStepParser;

// Scripted actor carrying a trade invite; tapping it accepts the trade and pays out coins.
public final class MarketBehavior extends ActorBehavior
{
	public LayoutNode panel;

	public TextureElement sprite;

	public TiledImageLayer frame;

	public TradeInvite tradeRequest;

	public GameState game;

	public CityScene scene;

	public Sprite actor;

	public MarketBehavior()
	{
		this.game = null;
		this.scene = null;
		this.actor = null;
	}

	@Override
	public final void update()
	{
		if(this.actor.stage.isLoaded())
		{
			this.actor.setDirection(2);
			this.actor.cycleFrame();
			if(this.actor.stepB >= 0)
			{
				this.actor.stepA = this.actor.stepB;
				this.actor.stepB = -1;
				this.actor.spareY = 0;
				switch(this.actor.stepA)
				{
				case 1:
				{
					// The callback stores only this actor and a value, and it is attached to the
					// TradeAmountHandler that receives the reply.
					TradeCallback callback = new TradeCallback();
					callback.owner = this;
					callback.value = 0;
					TradeState tradeActivity = this.game.trade;
					TradeInvite invite = this.tradeRequest;
					GameState gameState = GameState.getInstance();
					if(!gameState.isManorStale())
					{
						// The invite is cleared from the shared trade state before the request is
						// sent.
						tradeActivity.invite = null;
						// The income is looked up by NPC id and used both as the money param and
						// as the coins credited below.
						int income = gameState.trade.getNpcIncome(invite.npcId);
						TradeAmountHandler amountHandler = new TradeAmountHandler();
						amountHandler.amountListener = callback;
						TradeProtocol protocol = gameState.session.tradeProtocol;
						int friendId = invite.fuId;
						GameState requestState = GameState.getInstance();
						Text category = new Text("villagecp");
						Text section = new Text("trade");
						Text action = new Text("accepttrade");
						JsonObject params = new JsonObject();
						// The params are: fuid is the inviting friend, money is the income, opdate
						// is the game clock's current time, and c is always 1.
						Text key = new Text();
						key.value = "fuid";
						params.put(key, friendId);
						key.value = "money";
						params.put(key, income);
						int opDate = requestState.clock.now();
						key.value = "opdate";
						params.put(key, opDate);
						key.value = "c";
						params.put(key, 1);
						AppState appState = AppState.getInstance();
						// The request code is 5502. Coins are added locally right after sending,
						// without waiting for the reply.
						requestState.session.send(appState.baseUrl, category, section, action, 5502, params, true, true, false, amountHandler);
						gameState.addCoins(income);
						GuideController guide = gameState.guide;
						// Walks the guide entries from last to first. Once index drops below 0, it
						// runs the group and quest passes and then leaves the loop through break.
						int index = guide.entries.size() - 1;

						ConditionParser condition;
						while(true)
						{
							if(index < 0)
							{
								for(index = guide.groups.size() - 1; index >= 0; --index)
								{
									QuestStepParser stepParser = (QuestStepParser)guide.groups.get(index);
									int stepCount = stepParser.doneSteps.size();

									for(int stepIndex = 0; stepIndex < stepCount; ++stepIndex)
									{
										condition = (ConditionParser)stepParser.doneSteps.get(stepIndex);
										// Only type 0 conditions are treated as CountGoal here,
										// and the result of advance is ignored in this pass.
										if(condition.type == 0)
										{
											((CountGoal)condition).advance();
										}
									}
								}

								for(index = guide.layers.size() - 1; index >= 0; --index)
								{
									Quest quest = (Quest)guide.layers.get(index);
									boolean changed = false;
									int conditionCount = quest.conditions.size();

									for(int conditionIndex = 0; conditionIndex < conditionCount; ++conditionIndex)
									{
										condition = (ConditionParser)quest.conditions.get(conditionIndex);
										if(condition.type == 0 && ((CountGoal)condition).advance())
										{
											changed = true;
										}
									}

									// A quest is saved only if at least one of its count goals
									// reported a change.
									if(changed)
									{
										quest.save(true);
									}
								}
								break;
							}

							QuestNode node = (QuestNode)guide.entries.get(index);
							int linkCount = node.conditionLinks.size();

							for(int linkIndex = 0; linkIndex < linkCount; ++linkIndex)
							{
								condition = (ConditionParser)node.conditionLinks.get(linkIndex);
								if(condition.type == 0 && ((CountGoal)condition).advance())
								{
									// A node is marked started when any of its count goals
									// advances.
									node.started = true;
								}
							}

							--index;
						}
					}
					else
					{
						ManorRequests manorRequests = gameState.session.buildingModule;
						// On stale manor data there is no request and no coin credit, but the
						// effect, sound and task progress below still run.
						ManorRequests.refreshManor();
					}

					int amount = this.game.trade.getNpcIncome(this.tradeRequest.npcId);
					// Frame list entry 0 gives the effect's start offset from the sprite's screen
					// position.
					Margin anchor = (Margin)this.actor.frameList.get(0);
					int birdX = this.actor.screenX + anchor.left;
					int birdY = this.actor.screenY + anchor.top;
					this.scene.spawnBirds(0, amount, birdX, birdY, this.actor.screenZ, this.scene, 5);
					this.game.sound.play(5);
					this.game.taskBoard.addProgress(this.game.taskBoard.acceptTradeKey, 1);
				}
				break;
				default:
				}
			}

			switch(this.actor.stepA)
			{
			case 0:
			{
				this.actor.stepWithDepth();
				if(Input.isPressed())
				{
					Rect bounds = this.scene.camera.getBounds(this.actor);
					if(Input.isInside(bounds.x, bounds.y, bounds.width, bounds.height))
					{
						// A tap inside the sprite's camera bounds queues step 1 and consumes the
						// press.
						this.actor.stepB = 1;
						Input.consume();
					}
				}

				// This is checked after the tap, so if both happen on one tick, stepB ends as 2
				// and the walk-off wins.
				boolean pastEdge = this.actor.screenX > 2400;
				if(pastEdge)
				{
					this.actor.stepB = 2;
				}
			}
			break;
			case 1:
			{
				// The check matches at spareY 0, 5 and 10, which gives three empty effects with
				// sound. At spareY 11 the fade is queued.
				if(this.actor.spareY % 5 == 0)
				{
					Margin anchor = (Margin)this.actor.frameList.get(0);
					int birdX = this.actor.screenX + anchor.left;
					int birdY = this.actor.screenY + anchor.top;
					this.scene.spawnBirds(0, 0, birdX, birdY, this.actor.screenZ, this.scene, 5);
					this.game.sound.play(5);
				}

				boolean done = this.actor.spareY > 10;
				if(done)
				{
					this.actor.stepB = 2;
				}
			}
			break;
			case 2:
			{
				int currentAlpha = Canvas2.getAlpha(this.actor.lastFrame);
				// Same fade as the intro actor: 20 per tick, clamped at 0, and finished once alpha
				// reaches 0.
				int nextAlpha = MathUtil.max(0, currentAlpha - 20);
				this.actor.lastFrame = Canvas2.setAlpha(this.actor.lastFrame, nextAlpha);
				if(nextAlpha <= 0)
				{
					this.finished = true;
				}
			}
			break;
			default:
			}
			this.actor.spareY++;
		}
	}

	@Override
	public final void render(Canvas2 canvas, int alpha)
	{
		if(this.actor.stage.isLoaded())
		{
			// The passed alpha is applied without the -1 check that IntroBehavior makes.
			int mixedColor = Canvas2.setAlpha(this.actor.lastFrame, alpha);
			int savedColor = this.actor.lastFrame;
			this.actor.lastFrame = mixedColor;
			int viewX = this.scene.camera.cameraX - this.scene.camera.offsetX;
			int viewY = this.scene.camera.cameraY - this.scene.camera.offsetY;
			this.actor.drawScaled(canvas, this.scene.camera.originX, this.scene.camera.originY, viewX, viewY, this.scene.camera.zoomNum, this.scene.camera.zoomDen);
			this.actor.lastFrame = savedColor;
			if(this.tradeRequest != null)
			{
				// The avatar and name come from the inviting friend's record. The current image is
				// passed to fetch along with the avatar reference.
				PlayerInfo playerInfo = AppState.getInstance().itemStore.getRecord(this.tradeRequest.fuId);
				ImageRef playerAvatar = this.game.imageCache.fetch(playerInfo.avatar, this.sprite.image);
				this.sprite.image = playerAvatar.getImage();
				this.frame.image = playerInfo.userName;
			}

			// Frame list entry 1 anchors the panel, and screenZ lifts the anchor.
			Margin anchor = (Margin)this.actor.frameList.get(1);
			int anchorX = anchor.left + this.actor.screenX;
			// The panel is centred horizontally on the anchor; with width2 100, its left edge sits
			// 50 to the left of it.
			int panelX = this.scene.camera.toScreenX(anchorX) - this.panel.width2 / 2;
			int anchorY = anchor.top + this.actor.screenY - this.actor.screenZ;
			// Subtracting the full height2 puts the panel's bottom edge on the anchor.
			int panelY = this.scene.camera.toScreenY(anchorY) - this.panel.height2;
			// The panel shares the mixed color, so it fades together with the sprite.
			this.panel.alpha = mixedColor;
			this.panel.setBounds(panelX, panelY, this.panel.width2, this.panel.height2);
			this.panel.draw(canvas);
		}
	}

	@Override
	public final boolean isTouching(Rect area)
	{
		return Viewport.overlapsView(this.actor, area);
	}
}
