/*
 * Holds the front scene as child 0 and switches between scene types, keeping back history as
 * PendingTransition entries with a left scene's type and saved state. setScene builds the scene
 * for a type number, updates history, prepares a fade, slide or instant transition action and adds
 * the scene through Group.addChild with it. The first runTasks loads the navigation overlay layout
 * and its back, next and skip buttons. Every runTasks then sets their visibility from the front
 * scene and history and acts on a press, and draw paints the overlay over the scenes. update
 * clears screen, which only that first runTasks creates, so runTasks has to run before update.
 */
package app.scene;

import engine.Actor;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.resource.loader.AsyncLoader;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.effect.FadeTransition;
import app.effect.NullTransition;
import app.effect.SlideTransition;
import app.arena.ui.ArenaScreen;
import app.battle2.BattleScene;
import app.battle3.BattleStage;
import app.battle3.StageScene;
import app.breeding.screen.BreedingState;
import app.city.view.VillageScene;
import app.event.gift.CityScreen;
import game.battle2.BattleState;
import app.escort.screen.EscortScreen;
import game.screen.HomeScreen;
import app.scene5.FightLayer;
import ui.battle.MainScreen;
import app.village.forge.ForgeScreen;
import app.battle.screen.FormationScreen;
import app.friendscreen.FriendPanel;
import app.norveria.NorveRiaScreen;
import app.game.behavior.GameScene;
import app.ui2.GemComposeScreen;
import game.startup.boot.SaveScene;
import game.startup.boot.secondary.AltStepScene;
import app.battle.fight.BattleScreen;
import game.startup.boot.primary.StepScene;
import app.ui.guildhall.GuildDinnerScreen;
import app.velrator.ui.VelraTorScreen;
import app.guild.pet.screen.GuildPetScreen;
import app.ui.guild.GuildShopScreen;
import app.guild3.GuildSubscreen;
import app.guild.subscreen.GuildWorldSubscreen;
import game.catchcat.HomeScene;
import game.chase.HouseScene;
import app.screen.GameScreen;
import app.scheduler.LoadingScreen;
import game.village.magic.VillageScreen;
import app.view.scene.ManorScene;
import app.scene4.MapScene;
import m.ay.meditationscreen.MeditationScreen;
import game.board.MineIntroScreen;
import app.pet.screen.PetSuccessionScreen;
import app.village.ui2.ResourceScene;
import app.scene.result.ResultScene;
import app.skill2.VillageShardScreen;
import game.stage.map.MapScreen;
import app.pet.arena.ArenaScene;
import game.village.ui.VillageBattleScreen;
import game.battle.MainScene;
import app.event.handlers.DoorWorldScreen;
import app.cyterex.menu.SkyScene;
import app.reward.ui.SkyShopScreen;
import app.scene3.LoadingScene;
import app.scene3.SceneLoader;
import app.login2.LoginScene;
import app.game.session.ServerSelectScene;
import app.fight.VillageFightPage;
import m.ao.scene.VillageMainScreen;
import app.pet.scene.VillagePetScene;
import app.arena.ui2.WeddingScreen;
import app.dialog2.WorldBossPanel;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ScreenController extends Group
{
	///////////////////////////// The fields of ScreenController /////////////////////////////////
	// fields: started, currentType, pending, screen, layer, prevButton, nextButton, skipButton
	public boolean started;
	/**
	 * Type the next button opens when the front scene's isEnabled gives a negative value; only
	 * opening a locked scene sets it.
	 */
	public int currentType;
	/**
	 * Back history, oldest first; runPending returns to the last entry.
	 */
	public ObjectList pending = null;
	public UiCache screen;
	public LayoutNode layer;
	public GroupElement prevButton;
	public GroupElement nextButton;
	public GroupElement skipButton;
	// The item the player holds over the screens (a crop or building being placed); a tap elsewhere
	// or back drops it.
	public Widget activeItem;

	// constructor: Create a new ScreenController and initialize members
	public ScreenController( )
	{
		this.pending = new ObjectList( );
	}

	// Replaces the front scene with a new scene of the given type, remembering the old one for going back
	public final Scene setScene( int sceneType, int transitionType, boolean clearHistory )
	{
		// current stays null when no scene has been opened yet.
		Scene current = null;
		AsyncLoader.clearQueue( );
		// Emptying history before the push below means that, unless the new scene is locked,
		// history afterwards holds only the scene being left.
		if( clearHistory == true )
			this.pending.clear( );
		if( this.children.size( ) > 0 )
			current = ( Scene )this.children.get( 0 );
		Scene next;
		// Type numbers are fixed: 23 and 58, and 39 and 49, build the same class, and index, not
		// class, is what history records. Only a case that constructs a scene can be opened, since
		// next is dereferenced right after.
		switch( sceneType )
		{
			case 0:
				next = new game.scene.StageScene( );
				break;
			case 1:
				next = new SaveScene( );
				break;
			case 2:
				next = new SceneLoader( );
				break;
			case 3:
				next = new LoadingScene( );
				break;
			case 4:
				next = new GameScene( );
				break;
			case 5:
				next = new MapScene( );
				break;
			case 6:
				next = new BattleStage( );
				break;
			case 7:
				next = new StageScene( );
				break;
			case 8:
				next = new EscortScreen( );
				break;
			case 9:
				next = new BattleScene( );
				break;
			case 10:
				next = new VillageScene( );
				break;
			case 11:
				next = new ArenaScreen( );
				break;
			case 12:
				next = new MineIntroScreen( );
				break;
			case 13:
				next = new ServerSelectScene( );
				break;
			case 14:
				next = new LoginScene( );
				break;
			case 15:
				next = null;
				break;
			case 16:
				next = new StepScene( );
				break;
			case 17:
				next = new BattleScreen( );
				break;
			case 18:
				next = new AltStepScene( );
				break;
			case 19:
				next = new app.battle.arena.ArenaScreen( );
				break;
			case 20:
				next = new app.battle.MapScene( );
				break;
			case 21:
				next = new GameScreen( );
				break;
			case 22:
				next = new LoadingScreen( );
				break;
			case 23:
				next = new HomeScene( );
				break;
			case 24:
				next = new BreedingState( );
				break;
			case 25:
				next = new FormationScreen( );
				break;
			case 26:
				next = new VillageScreen( );
				break;
			case 27:
				next = new ManorScene( );
				break;
			case 28:
				next = new ForgeScreen( );
				break;
			case 29:
				next = new BattleState( );
				break;
			case 30:
				next = new FriendPanel( );
				break;
			case 31:
				next = new m.by.village.VillageScreen( );
				break;
			case 32:
				next = new GuildPetScreen( );
				break;
			case 33:
				next = new PetSuccessionScreen( );
				break;
			case 34:
				next = new GuildDinnerScreen( );
				break;
			case 35:
				next = new app.gift.scene.VillageScene( );
				break;
			case 36:
				next = new ResourceScene( );
				break;
			case 37:
				next = new GuildSubscreen( );
				break;
			case 38:
				next = new GuildWorldSubscreen( );
				break;
			case 39:
				next = new app.scene.village.VillageScene( );
				break;
			case 40:
				next = new MeditationScreen( );
				break;
			case 41:
				next = new app.arena.rank.ArenaScreen( );
				break;
			case 42:
				next = new VelraTorScreen( );
				break;
			case 43:
				next = new WorldBossPanel( );
				break;
			case 44:
				next = new VillagePetScene( );
				break;
			case 45:
				next = new HouseScene( );
				break;
			case 46:
				next = new NorveRiaScreen( );
				break;
			case 47:
				next = new GemComposeScreen( );
				break;
			case 48:
				next = new WeddingScreen( );
				break;
			case 49:
				next = new app.scene.village.VillageScene( );
				break;
			case 53:
				next = new VillageBattleScreen( );
				break;
			case 54:
				next = new ArenaScene( );
				break;
			case 55:
				next = new MainScene( );
				break;
			case 56:
				next = new ResultScene( );
				break;
			case 57:
				next = new VillageFightPage( );
				break;
			case 58:
				next = new HomeScene( );
				break;
			case 59:
				next = new VillageShardScreen( );
				break;
			case 60:
				next = new MapScreen( );
				break;
			case 61:
				next = new GuildShopScreen( );
				break;
			case 62:
				next = new FightLayer( );
				break;
			case 63:
				next = new MainScreen( );
				break;
			case 64:
				next = new HomeScreen( );
				break;
			case 65:
				next = new CityScreen( );
				break;
			case 66:
				next = new VillageMainScreen( );
				break;
			case 67:
				next = new SkyScene( );
				break;
			case 68:
				next = new SkyShopScreen( );
				break;
			case 69:
				next = new DoorWorldScreen( );
				break;
			default:
				next = null;
				break;
		}
		next.index = sceneType;
		// A locked scene clears history and the old scene is not pushed, so back has nothing to
		// return to from it, and next falls back to this type.
		if( next.isLocked( ) == true )
		{
			this.currentType = sceneType;
			this.pending.clear( );
		}
		else if( current != null )
		{
			// The left scene's renderFrame result is kept so runPending can pass it to setContent
			// on return; the base Scene gives null.
			Actor saved = current.renderFrame( );
			PendingTransition entry = new PendingTransition( );
			entry.type = current.index;
			entry.view = saved;
			this.pending.add( entry );
		}
		Input.reset( );
		TransitionBase transition;
		// Transition 0 switches at once, 1 fades over 15 steps, and 2 to 5 slide in modes 2, 0, 3
		// and 1 (left, right, up, down); any other value uses no transition action.
		switch( transitionType )
		{
			case 0:
				NullTransition instant = new NullTransition( );
				transition = instant;
				TransitionBase.setViews( transition, current, next );
				// The instant action is already done, so the old scene is only flagged detached
				// and the new one is active from the start.
				if( current != null )
				{
					current.active = false;
					current.paused = false;
					current.autoUpdate = false;
					current.ready = true;
					current.detached = true;
				}
				if( next != null )
				{
					next.active = true;
					next.paused = false;
					next.autoUpdate = true;
					next.ready = true;
				}
				instant.done = true;
				break;
			case 1:
				FadeTransition fade = new FadeTransition( );
				transition = fade;
				TransitionBase.setViews( transition, current, next );
				fade.steps = 15;
				// With no old scene only the fade-in phase runs; otherwise phase 0 fades out
				// first. The new scene stays not ready until phase 1 begins.
				if( current == null )
					fade.nextPhase = 1;
				else
				{
					fade.nextPhase = 0;
					current.active = false;
					current.paused = true;
					current.autoUpdate = false;
					current.ready = true;
				}
				if( next != null )
				{
					next.active = false;
					next.paused = true;
					next.autoUpdate = false;
					next.ready = false;
				}
				// Applies the chosen phase now, so the first draw already has a phase and an
				// elapsed of 1.
				fade.update( );
				break;
			case 2:
				SlideTransition slideLeft = new SlideTransition( );
				transition = slideLeft;
				SlideTransition.start( slideLeft, current, next );
				slideLeft.mode = 2;
				break;
			case 3:
				SlideTransition slideRight = new SlideTransition( );
				transition = slideRight;
				SlideTransition.start( slideRight, current, next );
				slideRight.mode = 0;
				break;
			case 4:
				SlideTransition slideUp = new SlideTransition( );
				transition = slideUp;
				SlideTransition.start( slideUp, current, next );
				slideUp.mode = 3;
				break;
			case 5:
				SlideTransition slideDown = new SlideTransition( );
				transition = slideDown;
				SlideTransition.start( slideDown, current, next );
				slideDown.mode = 1;
				break;
			default:
				transition = null;
				break;
		}
		// Without an action the old scene is removed here at once; fade and slide actions remove
		// it through its container when they finish.
		if( transition == null )
			Group.removeChild( this, current, null );
		Group.addChild( this, next, transition );
		// The new scene is returned so runPending can give it its saved state.
		return next;
	}

	@Override
	public final Widget findChild( Text key, boolean deep )
	{
		return Group.findChildAt( this, key, deep );
	}

	@Override
	public final Rect findById( int id )
	{
		return null;
	}

	@Override
	public final boolean hasPendingTasks( )
	{
		return Widget.hasPending( this );
	}

	@Override
	public final void update( )
	{
		this.screen.clear( );
		Group.updateChildren( this );
		return;
	}

	@Override
	public final void queueTask( Action task )
	{
		Widget.addTask( this, task );
		return;
	}

	@Override
	public final void addChild( Widget child, Action transition )
	{
		Group.addChild( this, child, transition );
		return;
	}

	@Override
	public final void draw( Canvas2 canvas )
	{
		Group.drawChildren( this, canvas );
		// The overlay is drawn only when no tasks are pending, moved to the controller's origin
		// with coordinates cut to short.
		if( Widget.hasPending( this ) != true && this.layer != null )
		{
			int x = Widget.originX( this );
			this.layer.posX = ( short )x;
			int y = Widget.originY( this );
			this.layer.posY = ( short )y;
			this.layer.alpha = Canvas2.blend( opacity, pointerState );
			this.layer.draw( canvas );
		}
		return;
	}

	@Override
	public final void runTasks( )
	{
		Scene current = null;
		// Lazy setup: overlay view 29 is built once from the UI cache and sized to the controller.
		if( this.started != true )
		{
			this.started = true;
			this.screen = game.createUiCache( );
			this.screen.loadScreen( 29, -1 );
			this.layer = this.screen.createView( 29 );
			this.layer.width2 = ( short )width;
			this.layer.height2 = ( short )height;
			// 25, 10 and 34 are the layout's back, next and skip buttons
			this.prevButton = ( GroupElement )this.layer.findById( 25 );
			this.nextButton = ( GroupElement )this.layer.findById( 10 );
			this.skipButton = ( GroupElement )this.layer.findById( 34 );
		}
		if( this.children.size( ) > 0 )
			current = ( Scene )this.children.get( 0 );
		if( current != null )
		{
			// Back needs at least two history entries; with one it stays hidden whatever canGoBack
			// returns.
			if( this.pending.size( ) > 1 )
				this.prevButton.visible = current.canGoBack( );
			else
				this.prevButton.visible = false;
			this.nextButton.visible = current.canGoForward( );
			this.skipButton.visible = current.canSkip( );
			int pressed = 0;
			// pressed is the overlay's result, read only while no tasks are pending; a value above
			// 0 counts as handled.
			if( Widget.hasPending( this ) != true )
				pressed = this.layer.renderFrame( );
			int consumed = 0;
			if( pressed > 0 )
				consumed = 1;
			// Otherwise input flag 0x8000000 with a positive result from layer.runTasks also
			// counts; handled input is reset before dispatchInput runs below.
			if( consumed == 0 && Input.isPressed( 0x8000000 ) && this.layer.runTasks( ).getValue( ) > 0 )
				consumed = 1;
			if( consumed != 0 )
				Input.reset( );
			switch( pressed )
			{
				// Next: with isEnabled giving -1 and currentType 7 this opens type 7 with a fade
				// and empties history first.
				case 10:
					game.sound.play( 0 );
					int nextType = current.isEnabled( );
					if( nextType < 0 )
						nextType = this.currentType;
					this.setScene( nextType, 1, true );
					break;
				// Back: runPending needs a non-empty history.
				case 25:
					game.sound.play( 0 );
					this.runPending( );
					break;
				// Skip calls the front scene's createCopy, which does nothing in the base Scene.
				case 34:
					game.sound.play( 0 );
					current.createCopy( );
					break;
				default:
					break;
			}
		}
		else
		{
			this.prevButton.visible = false;
			this.nextButton.visible = false;
			this.skipButton.visible = false;
		}
		// Layout and input dispatch run after any switch above, so a scene added in this call is
		// already a child when they run.
		Group.layoutChildren( this );
		Group.dispatchInput( this );
		return;
	}

	@Override
	public final void removeChild( Widget child, Action transition )
	{
		Group.removeChild( this, child, transition );
		return;
	}

	// Goes back to the last remembered scene and hands it its saved state
	public final void runPending( )
	{
		// History must not be empty here. Trace with history [A, B] and front C: B is popped,
		// setScene pushes C giving [A, C], and the removal at the end drops C, leaving [A] with B
		// in front. If B's scene is locked, setScene empties history and nothing more is removed.
		int last = this.pending.size( ) - 1;
		PendingTransition entry = ( PendingTransition )this.pending.get( last );
		this.pending.removeAt( last );
		Scene scene = this.setScene( entry.type, 1, false );
		Actor saved = entry.view;
		// Hands back the state saved when this type was left, which may be null.
		scene.setContent( saved );
		int remaining = this.pending.size( );
		if( remaining > 0 )
		{
			remaining--;
			this.pending.removeAt( remaining );
		}
		return;
	}
}
