/*
 * Scripts a visitor on the shared Sprite through five steps that stepB queues and the next update
 * applies. Step 0 lowers velZ from fadeStart while fading in, step 1 idles until tapped, step 2
 * sends an onlineAmt request and spawns effects, step 3 moves away and fades, and step 4 fades
 * out. A tap in step 1 or step 3 queues step 2, and TradeResultHandler moves the actor to step 4
 * on a reply or an error. render draws through the camera and, when offsetX is non-zero, updates
 * the avatar and name for that id.
 */
package app.scene8;

import app.config.AppState;
import app.config.GameState;
import app.config.image.ImageRef;
import app.game.behavior.CityScene;
import app.game.behavior.Viewport;
import app.json.JsonObject;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.sprite.Sprite;

// Scripted actor that sinks in while fading in, then waits to be tapped.
// A tap requests the online reward amount; otherwise it rises again and fades out.
public final class VillageBehavior extends ActorBehavior
{
	public TextureElement sprite;

	public TiledImageLayer overlay;

	public int offsetX;

	/**
	 * Starting velZ for step 0, and the top of its fade range.
	 */
	public short fadeStart;

	public GameState game;

	public CityScene scene;

	public Sprite actor;

	public VillageBehavior()
	{
		this.game = null;
		this.scene = null;
		this.actor = null;
	}

	private boolean checkHit()
	{
		boolean hit = false;

		if(Input.isPressed())
		{
			Rect bounds = this.scene.camera.getBounds(this.actor);
			if (Input.isInside(bounds.x, bounds.y, bounds.width, bounds.height)){
				// A hit queues step 2 for the next tick and consumes the press. Callers use the
				// result to skip the rest of their step.
				this.actor.stepB = 2;
				Input.consume();
				hit = true;
			}

		}

		return hit;
	}

	private void fadeOut()
	{
		int alpha = Canvas2.getAlpha(this.actor.lastFrame);
		// Alpha drops by 20 each tick, clamped at 0, and the actor is finished once alpha reaches
		// 0.
		alpha = MathUtil.max(0, alpha - 20);
		this.actor.lastFrame = Canvas2.setAlpha(this.actor.lastFrame, alpha);
		if(alpha <= 0)
		{
			this.finished = true;
		}
	}

	@Override
	public final void update()
	{
		if(this.actor.stage.isLoaded())
		{
			if (actor.stepB >= 0)
			{
				actor.stepA = actor.stepB;
				actor.stepB = -1;
				actor.spareY = 0;
				switch(this.actor.stepA)
				{
				case 0:
				{
					this.actor.velZ = fadeStart;
				}
				break;
				case 2:
				{
					this.scene.game.sound.play(5);
					TradeResultHandler handler = new TradeResultHandler();
					handler.owner = this;
					ManorRequests manorRequests = this.scene.game.session.manor;
					GameState gameState = GameState.getInstance();
					Text category = new Text("villagecp");
					Text section = new Text("user");
					Text action = new Text("onlineAmt");
					JsonObject params = new JsonObject();
					AppState appState = AppState.getInstance();
					// The request carries no params, and code 1095 is the case TradeResultHandler
					// handles.
					gameState.session.send(appState.baseUrl, category, section, action, 1095, params, true, true, false, handler);
				}
				break;
				case 3:
				{
					this.actor.velZ = 0;
				}
				break;
				default:
					break;
				}
			}

			switch(this.actor.stepA)
			{
			case 0:
			{
				// Each tick velZ gets a random delta between 0 and -200. If it falls below 0, it
				// is pinned at 0 and step 1 is queued.
				short depthDelta = (short)MathUtil.randomBetween(0, -200);
				this.actor.velZ += depthDelta;
				if(this.actor.velZ < 0)
				{
					this.actor.velZ = 0;
					this.actor.stepB = 1;
				}

				this.actor.stepWithDepth();
				// velZ is mapped from the range fadeStart..0 onto alpha 0..255, so the actor turns
				// opaque as velZ reaches 0. For example, fadeStart 1000 and velZ 500 give about
				// 127.
				int fadeAlpha = MathUtil.scaleBetween(this.actor.velZ, this.fadeStart, 0, 0, 255);
				this.actor.lastFrame = Canvas2.setAlpha(this.actor.lastFrame, fadeAlpha);
			}
			break;
			case 1:
			{
				this.actor.cycleFrame();
				boolean hit = this.checkHit();
				// Without a tap, the actor leaves through step 3 once spareY passes 900.
				if(!hit && this.actor.spareY > 900)
				{
					this.actor.stepB = 3;
				}

			}
			break;
			case 2:
			{
				// While the reply is awaited, every 15th tick spawns an effect with amount 0 at
				// the sprite.
				if(this.actor.spareY % 15 == 0)
				{
					this.scene.spawnBirds(0, 0, this.actor.screenX, this.actor.screenY, this.actor.screenZ, this.scene, 6);
				}

			}
			break;
			case 3:
			{
				// A tap can still catch the actor while it moves away.
				boolean hit = this.checkHit();
				if(!hit)
				{
					short depthDelta = (short)MathUtil.randomBetween(0, 200);
					this.actor.velZ += depthDelta;
					this.actor.stepWithDepth();
					// Fading starts only once screenZ exceeds 200. Before that the actor just
					// moves.
					if(this.actor.screenZ > 200)
					{
						this.fadeOut();
					}
				}

			}
			break;
			case 4:
			{
				// Step 4 is queued by TradeResultHandler after the reply or an error.
				this.fadeOut();
			}
			break;
			default:
				break;
			}

			this.actor.spareY++;
		}
	}

	@Override
	public final void render(Canvas2 canvas, int alpha)
	{
		int mixedColor = Canvas2.setAlpha(this.actor.lastFrame, alpha);
		int savedColor = this.actor.lastFrame;
		this.actor.lastFrame = mixedColor;
		int viewX = this.scene.camera.cameraX - this.scene.camera.offsetX;
		int viewY = this.scene.camera.cameraY - this.scene.camera.offsetY;
		this.actor.drawScaled(canvas, this.scene.camera.originX, this.scene.camera.originY, viewX, viewY, this.scene.camera.zoomNum, this.scene.camera.zoomDen);
		this.actor.lastFrame = savedColor;
		// offsetX is used as a record id, and 0 leaves the avatar and name unchanged.
		if(this.offsetX != 0)
		{
			PlayerInfo playerInfo = AppState.getInstance().itemStore.getRecord(this.offsetX);
			ImageRef playerAvatar = this.game.imageCache.fetch(playerInfo.avatar, this.sprite.image);
			this.sprite.image = playerAvatar.getImage();
			this.overlay.image = playerInfo.userName;
		}
	}

	@Override
	public final boolean isTouching(Rect area)
	{
		return Viewport.overlapsView(this.actor, area);
	}
}
