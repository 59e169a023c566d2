/*
 * Shows the evolution requirements of the pet held in cyteRex and lets the player request its
 * evolution. The first runTasks loads layout view 176, two sprite layers and two PetDetailScreens,
 * so cyteRex must be set before that call. draw also depends on that call having run, since it
 * uses the layout and the sprite layers. Each draw refreshes four requirement labels from the
 * build*Text methods. Each runTasks reads the tapped frame id from the layout: ids 45, 47, 48 and
 * 49 open an AnchorPanel with the full values, and id 1 checks every requirement before sending
 * the request.
 */
package app.dragon.ui;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import net.rentarex.RequestRouter;
import app.dialog.MatchScreen;
import app.layout.AnchorPanel;
import app.dragon.data.DragonEvolution;
import app.dragon.data.TextLookup;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class DragonInfoPanel extends Group {
	public boolean loaded;
	public PetDetailScreen infoA;
	public PetDetailScreen infoB;
	public NestedEffectLayer spriteA;
	public NestedEffectLayer spriteB;
	public LayoutNode layout;
	public Pet cyteRex;
	public Listener window;
	public UiCache renderer=game.createUiCache();
	public Rect cursorSlot;
	public Rect detailSlot;
	public int level;
	public DragonInfoPanel(){
		
	}
	/**
	 * Compares player attribute 4 with the evolution's gold times 10000, using
	 * GameState.formatNumberShort when str is set and plain digits otherwise. Example with str
	 * false: attribute 35000 and gold 5 give a max of 50000, and because the value is short the
	 * result is `cff000035000`C/50000. Without an evolution entry the result is the value followed
	 * by /???.
	 */
	private Text buildHpText(boolean str){
		DragonEvolution evo=game.dragonData.getEvolution(cyteRex.template.id);
		int r=game.player.attributes.get(4);
		Text b = str?GameState.formatNumberShort(r):Text.valueOf(r);
		Text hpS=new Text();
		if(evo!=null){
			int max=evo.gold*10000;
			Text c=str?GameState.formatNumberShort(max):Text.valueOf(max);
			if(r<max)
				return hpS.append("`cff0000").append(b).append("`C").append("/").append(c);
			return hpS.append(b).append("/").append(c);
		}else
			return hpS.append(b).append("/???");
	}
	private Text buildGoldText(boolean str){
		DragonEvolution evo=game.dragonData.getEvolution(cyteRex.template.id);
		// Item 999 is counted against evo.itemNum; the same id selects spriteA's pak in runTasks.
		// Without an evolution entry the raw count is appended even when str is set.
		int count = game.giftCounter.getCount(999);
		Text cS=str?GameState.formatNumberShort(count):Text.valueOf(count);
		Text res=new Text();
		if(evo!=null){
			if(count<evo.itemNum)
				res=res.append("`cff0000").append(cS).append("`C");
			else
				res=res.append(cS);
			cS=str?GameState.formatNumberShort(evo.itemNum):Text.valueOf(evo.itemNum);
			return res.append("/").append(cS);
		}else
			return res.append(count).append("/???");
	}
	private Text buildFoodText(boolean str){
		DragonEvolution evo=game.dragonData.getEvolution(cyteRex.template.id);
		// The required item is the template's food id, counted against evo.venationNum in the same
		// way as buildGoldText.
		int energyType = cyteRex.template.getFoodId();
		int energy = game.giftCounter.getCount(energyType);
		Text enS=str?GameState.formatNumberShort(energy):Text.valueOf(energy);
		Text res=new Text();
		if(evo!=null){
			if(energy<evo.venationNum)
				res=res.append("`cff0000").append(enS).append("`C");
			else
				res=res.append(enS);
			enS=str?GameState.formatNumberShort(evo.venationNum):Text.valueOf(evo.venationNum);
			return res.append("/").append(enS);
		}else
			return res.append(energy).append("/???");
	}
	/**
	 * Levels are always plain numbers, marked only when below evo.petLevel.
	 */
	private Text buildLevelText(){
		DragonEvolution evo = game.dragonData.getEvolution(cyteRex.template.id);
		int level = cyteRex.getLevel();
		Text levelS = new Text();
		if (evo != null) {
			if (level < evo.petLevel)
				levelS = levelS.append("`cff0000").append(level).append("`C");
			else
				levelS = levelS.append(level);
			return levelS.append("/").append(evo.petLevel);
		} else
			return levelS.append(level).append("/???");
	}
	@Override
	public final Widget findChild(Text arg1, boolean arg2) {
		return Group.findChildAt(this, arg1, arg2);
	}

	@Override
	public final Rect findById(int arg1) {
		return null;
	}

	@Override
	public final void update() {
		renderer.clear();
		if(window!=null){
			window.onComplete(null);
		}
		super.update();
	}

	@Override
	public final void draw(Canvas2 arg1) {
		int n=Canvas2.blend(opacity,pointerState);
		layout.posX=(short) Widget.originX(this);
		layout.posY=(short) Widget.originY(this);
		layout.alpha=n;
		// Labels are rebuilt with shortened numbers on every draw, so counts that change elsewhere
		// appear on the next frame without an explicit refresh.
		AnimatedLayer n2=(AnimatedLayer)layout.findById(49);
        n2.name=buildHpText(true);
        n2=(AnimatedLayer)layout.findById(48);
        n2.name=buildGoldText(true);
        n2=(AnimatedLayer)layout.findById(47);
        n2.name=buildFoodText(true);
        n2=(AnimatedLayer)layout.findById(45);
        n2.name=buildLevelText();
        // Each sprite layer stays hidden until its pak reports loaded, then is shown once with
        // scale 7000 on both axes. Later draws skip this block because visible is already true.
        if(!spriteA.visible){
        	Sprite layer=spriteA.effect;
        	if(layer.stage.isLoaded()){
        		spriteA.visible=true;
        		layer.scaleY=7000;
        		layer.scaleX = layer.scaleY;
        	}
        }
        if(!spriteB.visible){
        	Sprite layer=spriteB.effect;
        	if(layer.stage.isLoaded()){
        		spriteB.visible=true;
        		layer.scaleY=7000;
        		layer.scaleX = layer.scaleY;
        	}
        }
        arg1.save();
        // Only the layout is clipped, from this panel's origin with screenX and screenY as the
        // extent. Children are drawn after restore and are not clipped.
        arg1.clipRect( layout.posX, layout.posY, screenX, screenY);
        layout.draw(arg1);
        arg1.restore();
        Group.drawChildren(this, arg1);
	}

	@Override
	public final void runTasks() {
		// One-time setup guarded by loaded. rebuildInfoPanel has to come last because it reads
		// cursorSlot, detailSlot and the layout rects assigned above.
		if(!loaded){
			loaded=true;
			renderer.loadScreen(176, -1);
			layout=renderer.createView(176);
			layout.resourceId=9;
			layout.hasPendingTasks();
			cursorSlot=layout.computeRect(53);
			detailSlot=layout.computeRect(4);
			spriteA=(NestedEffectLayer)layout.findById(50);
			spriteB=(NestedEffectLayer)layout.findById(51);
			spriteA.effect=game.pakCache.getPakById(999, null);
			spriteA.visible=false;
			int foodType=cyteRex.template.getFoodId();
			spriteB.effect=game.pakCache.getPakById(foodType, null);
			spriteB.visible=false;
			rebuildInfoPanel();
		}
		super.runTasks();
        int frame=layout.renderFrame();
        Rect pos;
        AnchorPanel drawable;
        switch(frame){
        	// Tapping a requirement label plays sound 0 and places an AnchorPanel at that label's
        	// rect with its name and the unshortened value, using closeCountdown 90. Cases 48, 47
        	// and 45 follow the same pattern.
        	case 49:
        		game.sound.play(0);
                pos=layout.computeRect(49);
                Text hpS=NameResolver.nameOf(22044).append(" ").append(buildHpText(false));
                drawable=new AnchorPanel();
                drawable.place(hpS, pos.x, pos.y, pos.width, pos.height, 32, screenX);
                drawable.closeCountdown=90;
                break;
        	case 48:
        		game.sound.play(0);
        		pos=layout.computeRect(48);
                hpS=game.nameTable.nameOf(999).append(" ").append(buildGoldText(false));
                drawable=new AnchorPanel();
                drawable.place(hpS, pos.x, pos.y, pos.width, pos.height, 32, screenX);
                drawable.closeCountdown=90;
                break;
        	case 47:
        		game.sound.play(0);
        		pos=layout.computeRect(47);
        		int id = cyteRex.template.getFoodId();
                hpS=game.nameTable.nameOf(id).append(" ").append(buildFoodText(false));
                drawable=new AnchorPanel();
                drawable.place(hpS, pos.x, pos.y, pos.width, pos.height, 32, screenX);
                drawable.closeCountdown=90;
                break;
        	case 45:
        		game.sound.play(0);
        		pos=layout.computeRect(45);
                hpS=NameResolver.nameOf(22094).append(" ").append(buildLevelText());
                drawable=new AnchorPanel();
                drawable.place(hpS, pos.x, pos.y, pos.width, pos.height, 32, screenX);
                drawable.closeCountdown=90;
                break;
        	case 1:
        		// Below stage 3 the button does nothing when this lookup finds no evolution entry.
        		DragonEvolution evo = game.dragonData.getEvolution(cyteRex.template.id);
        		// Checks run in a fixed order and the first one that fails picks the message:
        		// stage 3 or above, then level below petLevel, then attribute 4 below gold times
        		// 10000, then item 999 short, then food short. The last two share text 494060,
        		// with the missing item's name put in place of game.placeholder0. The request is
        		// sent only when every check passes.
        		if(cyteRex.template.stage<3){
        			if(evo==null)
        				break;
        			if(cyteRex.getLevel()>=evo.petLevel){
    	    			// Example: gold 3 requires attribute 4 to be at least 30000.
    	    			if(game.player.attributes.get(4)>=evo.gold*10000){
        	    			if(GameState.getInstance().giftCounter.getCount(999)>=evo.itemNum){
        	    				if(GameState.getInstance().giftCounter.getCount(cyteRex.template.getFoodId())>=evo.venationNum){
        	    					// The response handler receives the container cast to
        	    					// CyteRexForm, and the payload carries the pet's petId under
        	    					// mypId.
        	    					ClickHandler config = new ClickHandler();
        	    	    			config.screen=(CyteRexForm) container;
        	    	    			RequestRouter router = game.session.exchangeModule;
        	    	    			int petId = cyteRex.petId;
        	    	    			GameState state = GameState.getInstance();
        	    	    			Text topic = new Text("villagecp");
        	    	    			Text action = new Text("dragon");
        	    	    			Text subAction = new Text("evolution");
        	    	    			JsonObject payload = new JsonObject();
        	    	    			payload.put(new Text("mypId"), petId);
        	    	    			AppState instance = AppState.getInstance();
        	    	    			Text baseUrl = instance.baseUrl;
        	    	    			// The evolve request is answered under message id 11207 and
        	    	    			// its handler is owned by the parent form, which must be a
        	    	    			// CyteRexForm.
        	    	    			state.session.send(baseUrl, topic, action, subAction, 11207, payload, true, true, true, config);
        	                        break;
        	    				}else{
        	    					Text q= TextLookup.getText(494060);
        	    					int foodId = cyteRex.template.getFoodId();
        	    					Text v = game.nameTable.nameOf(foodId);
        	    					Text msg=q.replace(game.placeholder0,v);
        	    					new MatchScreen().castSpell(msg, 6, 1, null);
        	    				}
        	    			}else{
        	    				Text q= TextLookup.getText(494060);
        	    				Text v = game.nameTable.nameOf(999);
        	    				Text msg=q.replace(game.placeholder0,v);
        	    				new MatchScreen().castSpell(msg, 6, 1, null);
        	    			}
    	    			}else{
    	    				Text q= NameResolver.nameOf(22066);
    	    				new MatchScreen().castSpell(q, 6, 1, null);
    	    			}
        			}else{
		    			Text q= TextLookup.getText(494061);
		    			new MatchScreen().castSpell(q, 6, 1, null);
        			}
        		}else{
        			Text q= TextLookup.getText(494066);
        			new MatchScreen().castSpell(q, 6, 1, null);
        		}
        		break;
        }
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(Widget arg1, Action arg2) {
		Group.addChild(this,arg1,arg2);
	}

	@Override
	public final void removeChild(Widget arg1, Action arg2) {
		Group.removeChild(this,arg1,arg2);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
	/**
	 * Always discards both detail screens and builds new ones, so calling this again after the
	 * pet's level changes refreshes both. infoA shows a copy of the current template at the pet's
	 * level in cursorSlot, sized by rect 53. infoB shows the template whose id is one higher (for
	 * example 40, then 41) at the same level in detailSlot, sized by rect 4.
	 */
	public final void rebuildInfoPanel(){
		if(infoA!=null){
			Group.removeChild(this,infoA,null);
			infoA=null;
		}
		if(infoB!=null){
			Group.removeChild(this,infoB,null);
			infoB=null;
		}
		if(infoA==null){
			Rect r=layout.computeRect(53);
			infoA=new PetDetailScreen();
			Pet f=new Pet();
			f.template=cyteRex.template;
			f.setLevel(cyteRex.getLevel());
			infoA.populate(f);
			Group.addChild(this, infoA, null);
			Widget.setBounds(infoA, cursorSlot.x,cursorSlot.y, r.width,r.height);
		}
		if(infoB==null){
			Rect r=layout.computeRect(4);
			infoB=new PetDetailScreen();
			Pet f=null;
			// the next stage's template is shown only while the dragon can still evolve
			if(cyteRex.template.stage<3){
				int id = cyteRex.template.id+1;
				f=new Pet();
				f.template=game.petData.petSlots.getPetById(id);
				f.setLevel(cyteRex.getLevel());
			}
			infoB.populate(f);
			Group.addChild(this, infoB, null);
			Widget.setBounds(infoB, detailSlot.x,detailSlot.y,r.width,r.height);
		}
	}
}
