/*
 * A Listener runs the venation popup in two steps, chosen by step. Step 0 receives the tapped
 * record from a CyteRexSkillPage cell and finds that cell in the scene's left panel. It compares
 * the cell's position with the pet's current venation, builds a description with cost lines, sizes
 * a CyteRexEffect around that text, and places it above or below the cell. It also creates a
 * step-1 handler as the effect's callback; step 1 sends the upgrade request with a ClickHandler
 * for the reply. setup must run before onComplete, because the constructor leaves scene as the
 * inherited placeholder.
 */
package app.cyterex.form;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dragon.data.DragonStats;
import app.dragon.data.TaskRewardText;
import app.dragon.data.Venation;
import app.dragon.data.VenationRecord;
import app.dragon.data.TextLookup;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model2.Pet;
import net.rentarex.RequestRouter;
import engine.Actor;
import app.reader.TextPager;
import app.ui.Listener;

public final class CyteRexHandler extends Listener {
    public CyteRexScene scene;
    public int step;

    public CyteRexHandler() {
        this.scene = (CyteRexScene) CyteRexHandler.placeholder;
    }

    public void setup( CyteRexScene scene, int step) {
        this.scene = scene;
        this.step = step;
    }

    @Override
    public void onComplete(Actor _item) {
        switch( this.step)
        {
            case 0:
            {
                VenationRecord record = (VenationRecord)_item;
                int len = this.scene.leftPanel.children.size();
                int index = 0;
                CyteRexSkillPage tile = null;
                // Cells are matched by reference, not by equality. index is the cell's position in
                // the left panel, and nothing happens when no cell holds the record.
                for( int i = 0; i < len; i++ )
                {
                    CyteRexSkillPage candidate = (CyteRexSkillPage) this.scene.leftPanel.children.get(i);
                    if( candidate.skillEntry == record )
                    {
                        tile = candidate;
                        index = i;
                        break;
                    }
                }

                if( tile != null )
                {
                    CyteRexHandler h = new CyteRexHandler();
                    h.setup(this.scene, 1);

                    Rect rect = tile.currentBounds();
                    DragonStats player = this.scene.game.dragonData.getOrCreateDragon(this.scene.playerMap.petId);
                    // a is the cell's 1-based position; b is the current venation position, taken
                    // from dragonTypeId when selectedId is 0 and from passiveId - 1000 otherwise.
                    // For example, passiveId 1002 gives b = 2: the third cell (a = 3) yields
                    // result 2, the second yields 1 and the first yields 0.
                    int a = index + 1;
                    int b = this.scene.game.dragonData.selectedId == 0 ? player.dragonTypeId : player.passiveId - 1000;
                    int result = 0;
                    if( a == b )
                        result = 1;
                    else
                    if( a < b )
                        result = 0;
                    else
                    if( a > b )
                        result = 2;

                    Venation v = record.venation;
                    Pet petMap = this.scene.playerMap;
                    int skillId = petMap.template.petGifts.skillId;
                    TaskRewardText skill = v.getSkill(skillId);

                    GameState state = GameState.getInstance();
                    Text t = new Text().append(skill.buildDescription());
                    // Cost lines are added only for results 1 and 2, each joined with "|". A line
                    // appears only when its amount is positive, and it uses one of two markup
                    // prefixes depending on whether that requirement is met.
                    if( result > 0 )
                    {
                        t = t.append("|").append(TextLookup.getText(494067)).append("：");
                        if( v.itemNum > 0 )
                        {
                            Text num = new Text();
                            if( v.hasRequiredItem() )
                                num.value = "`c00ff00";
                            else
                                num.value = "`cff0000";


                            t = t.append("|").append("`c00ff00").append(TextLookup.getText(494068)).append(" ").append(num).append(v.itemNum);
                        }

                        if( v.gold > 0 )
                        {
                            Text num = new Text();
                            if( v.hasEnoughGold() )
                                num.value = "`c00ff00";
                            else
                                num.value = "`cff0000";

                            // The gold line shows v.gold followed by the literal 万 suffix.
                            t = t.append("|").append("`c00ff00").append(NameResolver.nameOf(22044)).append(" ").append(num).append(v.gold).append("万");
                        }

                        if( v.venationNum > 0 )
                        {
                            Text num = new Text();
                            // The material line names the food item of the viewed dragon's
                            // template, the same id CyteRexEffect uses in its shortage message.
                            int petId = state.dragonData.view.template.getFoodId();
                            Text petName = state.nameTable.nameOf(petId);
                            if( v.hasEnoughMaterial() )
                                num.value = "`c00ff00";
                            else
                                num.value = "`cff0000";

                            t = t.append("|").append("`c00ff00").append( petName).append(" ").append(num).append(v.venationNum).append("`C");
                        }
                    }


                    this.scene.effect = new CyteRexEffect();
                    this.scene.effect.venation = record.venation;
                    this.scene.effect.callback = h;

                    // Layout screen 174 is loaded into the effect's own cache, so the sprite and
                    // every element looked up below belong to that effect.
                    this.scene.effect.animator.loadScreen(174, -1);
                    this.scene.effect.frontSprite = this.scene.effect.animator.createView( 174);

                    int left   = rect.x;
                    int top    = rect.y;
                    int width  = rect.width;
                    int height = rect.height;

                    AnimatedLayer ef = null;
                    // result picks the sprite's resource: 8 for a lower position, or 9 otherwise
                    // with element 7 shown and hasStates true only for the current position
                    // (result 1). Each branch then reads element 9's rect into bounds22 and uses
                    // that element as the text layer ef.
                    switch( result )
                    {
                        case 0:
                            this.scene.effect.frontSprite.resourceId = 8;
                            this.scene.effect.frontSprite.hasPendingTasks();
                            this.scene.effect.bounds22 = this.scene.effect.frontSprite.computeRect(9);
                            ef = (AnimatedLayer) this.scene.effect.frontSprite.findById(9);
                            break;
                        case 1:
                        {
                            GroupElement roleLayer = null;
                            this.scene.effect.frontSprite.resourceId = 9;
                            this.scene.effect.frontSprite.hasPendingTasks();
                            roleLayer = (GroupElement) this.scene.effect.frontSprite.findById(7);
                            roleLayer.visible  = true;
                            roleLayer.hasStates = true;
                            this.scene.effect.bounds22 = this.scene.effect.frontSprite.computeRect(9);
                            ef = (AnimatedLayer) this.scene.effect.frontSprite.findById(9);
                        }
                        break;
                        case 2:
                        {
                            GroupElement roleLayer = null;
                            this.scene.effect.frontSprite.resourceId = 9;
                            this.scene.effect.frontSprite.hasPendingTasks();
                            roleLayer = (GroupElement) this.scene.effect.frontSprite.findById(7);
                            roleLayer.visible  = true;
                            roleLayer.hasStates	= false;
                            this.scene.effect.bounds22 = this.scene.effect.frontSprite.computeRect(9);
                            ef = (AnimatedLayer) this.scene.effect.frontSprite.findById(9);
                        }
                        break;
                    }

                    TextPager vertScroller = new TextPager();
                    // The pager width is 200 minus the sprite's margin around element 9; for
                    // example, width2 300 and bounds22.width 250 give 150. The options copy ef's
                    // metrics so the text is measured the way that layer will draw it.
                    vertScroller.setSize(200 - ( this.scene.effect.frontSprite.width2 - this.scene.effect.bounds22.width),this.scene. effect.screenY);
                    vertScroller.setOptions(ef.speed, 0,0, ef.frameWidth, ef.frameHeight, ef.frameCount, ef.direction, ef.lineSpacing);

                    vertScroller.layoutText(t);
                    vertScroller.updateViewHeight();
                    vertScroller.measureContentWidth();

                    // The sprite grows by the text's overflow and never shrinks. Content width 280
                    // against a 250-wide element adds 30 to width2, and height grows the same way.
                    if( vertScroller.contentWidth > this.scene.effect.bounds22.width )
                    {
                        int delta = vertScroller.contentWidth - this.scene.effect.bounds22.width;
                        this.scene.effect.frontSprite.width2 += delta;
                    }

                    if( vertScroller.viewHeight > this.scene.effect.bounds22.height )
                    {
                        int delta = vertScroller.viewHeight - this.scene.effect.bounds22.height;
                        this.scene.effect.frontSprite.height2 += delta;
                    }

                    // The popup takes the grown sprite's size, and the placement code below relies
                    // on these values.
                    this.scene.effect.screenX = this.scene.effect.frontSprite.width2;
                    this.scene.effect.screenY = this.scene.effect.frontSprite.height2;

                    ef.name = t;

                    // The back sprite is copied after resizing, so it starts with the same size
                    // before its resource is switched.
                    this.scene.effect.backSprite = this.scene.effect.frontSprite.createCopy();

                    int topY = top;
                    // The popup goes above the cell only when the space above the cell's top is
                    // larger than the back sprite's height plus the popup's height. Otherwise it
                    // sits below the cell's bottom, with a gap equal to the back sprite's height.
                    if( topY > this.scene.effect.backSprite.height2 + this.scene.effect.screenY )
                    {
                        //向上
                        this.scene.effect.backSprite.resourceId = 13;
                        this.scene.effect.backSprite.hasPendingTasks();

                        this.scene.effect.top = topY - this.scene.effect.screenY  - this.scene.effect.backSprite.height2;
                        this.scene.effect.backSprite.posY  = (short)( scene.effect.top + this.scene.effect.screenY  - this.scene.effect.backSprite.height2 );
                    }
                    else
                    {
                        //向下
                        this.scene.effect.backSprite.resourceId = 12;
                        this.scene.effect.backSprite.hasPendingTasks();

                        this.scene.effect.top = topY + height + this.scene.effect.backSprite.height2;
                        this.scene.effect.backSprite.posY  = (short)this.scene.effect.top;
                    }

                    // The popup is centred on the cell and then clamped to the scaled screen
                    // width: left 10, width 60 and popup width 200 give -60, which becomes 0. The
                    // back sprite is centred on the cell without clamping.
                    this.scene.effect.left = left + (width - this.scene.effect.screenX) / 2;
                    if( this.scene.effect.left < 0 ) {
                        this.scene.effect.left = 0;
                    }
                    else {
                        int screenWidth = ScreenMetrics.getScaledWidth();
                        if( this.scene.effect.left > screenWidth - this.scene.effect.screenX )
                        {
                            this.scene.effect.left = screenWidth - this.scene.effect.screenX;
                        }
                    }

                    this.scene.effect.backSprite.posX = (short)( left + (width - this.scene.effect.backSprite.width2) / 2 );

                    FadeAction fade = new FadeAction();
                    // The popup fades in from 0 to 0xff with the same parameter 6 that sendResult
                    // uses to fade it out.
                    FadeAction.start(fade, this.scene.effect,false,6, 0, 0xff );
                    state.rootScreen.addChild(this.scene.effect ,fade );

                    // This arms the popup's input handling and allows 90 idle ticks before it
                    // closes itself.
                    this.scene.effect.countdown = 90;
                }
            }
            break;
            case 1:
            {
                // A nonzero scene mode selects the list of ids above 1000 in CyteRexScene and adds
                // isBeiDong = 1 to the request.
                boolean isBeiDong = MathUtil.notEqual(this.scene.mode, 0);

                ClickHandler handle = new ClickHandler();
                RequestRouter router = this.scene.game.session.exchangeModule;
                int id = this.scene.game.dragonData.view.petId;
                GameState state = GameState.getInstance();
                Text onMessage = new Text("villagecp");
                Text baseURL   = new Text("dragon");
                Text method    = new Text("upVenation");
                JsonObject json = new JsonObject();
                Text jKey = new Text("mypId");
                // mypId carries the petId of the dragon currently in view, not the scene's
                // playerMap.
                json.put(jKey, id);
                if(isBeiDong)
                {
                    jKey.value = "isBeiDong";
                    json.put(jKey, 1);
                }

                AppState config = AppState.getInstance();
                // The request is sent to AppState's baseUrl, and ClickHandler receives the reply;
                // this handler does nothing after sending.
                state.session.send(config.baseUrl, onMessage, baseURL , method, 11206, json, true, true, true, handle);
            }
            break;
        }
    }
}
