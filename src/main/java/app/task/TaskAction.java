/*
 * Runs one of three gold-checked trade actions when a UI node completes, chosen by the mode given
 * to setup. Each branch compares the player's gold with a price. When gold is short, it plays
 * sound 13 and opens a MatchScreen spell with a resolved name; otherwise it sends a request. Mode
 * 0 clears the trade cooldown and ends it locally at once. Modes 1 and 2 send trade requests whose
 * 5504 reply is handled by a MessageHandler bound to the target scene.
 */
package app.task;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.trade.net.TradeProtocol;
import app.ui.Listener;
import engine.Actor;
import app.json.JsonObject;

public final class TaskAction extends Listener 
{
    public VillageScene target;
    // selects the action run on completion (0, 1 or 2)
    public int mode;

   
    public TaskAction() 
    {
        super();
        this.target = (VillageScene) placeholder;

    }

    /**
     * Call setup before completion fires; until then target is the placeholder cast from the
     * constructor and mode is 0.
     */
    public final void setup(VillageScene owner, int mode) 
    {
       
        this.target = owner;
        this.mode = mode;
    }

    // ── Task execution ───────────────────────────────────────────────

    @Override
    public final void onComplete(Actor node) 
    {
        GameState gs = GameState.getInstance();

        switch (mode) 
        {
            case 0:
            {
                    int n= gs.clock.now();// time now
                    int lastT =  gs.trade.endDate;
                    // With now 1000 and endDate 1600, tLeft is 600, which the cooldown price table
                    // turns into the upkeep cost.
                    int tLeft = lastT - n;
                    int upKeep = gs.cooldownPrices.priceFor(tLeft);
                    
                    // not enough in the first wallet item
                    if (gs.getGold()< upKeep)
                    {
                        
                        gs.sound.play(13);

                        MatchScreen scr = new MatchScreen();
                        scr.castSpell(NameResolver.nameOf(22050),6,1,null);
                       
                    } 
                    else  {
                        gs.sound.play(0);
                       
                        TradeProtocol Tp = target.game.session.tradeProtocol;
                        

                        GameState gClone = GameState.getInstance();
                        Text c = new Text("villagecp");
                        Text t = new Text("trade");
                        Text cl = new Text("clearcd");
                        JsonObject jReq = new JsonObject();
                        new Text();
                        // The request carries the current clock time under opdate, sent with the
                        // villagecp, trade and clearcd texts and op code 5505.
                        jReq.put(new Text("opdate"), gClone.clock.now());
                        AppState aClone = AppState.getInstance();
                        gClone.session.send(aClone.baseUrl,c,t,cl,5505, jReq, true, true, true, null);
                        // Setting endDate to now ends the cooldown locally without waiting for a
                        // reply.
                        target.game.trade.endDate = target.game.clock.now();
                        target.height = 2;

                    }
               
                break;
            }
            case 1:
            {
                int vCount = gs.trade.refreshNpcTimes;
                int base = gs.trade.fbPrice;
                // Cost grows linearly with the refresh count; for example, base 10 and span 5
                // after 3 refreshes gives 10 + 3 * 5 = 25.
                int cost = base + vCount * gs.trade.fbPriceSpan; 
                if (gs.getGold() < cost)
                {
               
                    gs.sound.play(13);

                    MatchScreen scr = new MatchScreen();
                    scr.castSpell(NameResolver.nameOf(22050),6,1,null);
                
                    
                } 
                else 
                {
                    // The counter rises before the request is sent, so the next refresh is priced
                    // one span higher whatever the response.
                    gs.trade.refreshNpcTimes++;
                    MessageHandler mh = new MessageHandler();
                    // Binding owner lets the handler reselect the trade on this scene when the
                    // 5504 reply arrives.
                    mh.owner = target;
                    TradeProtocol Tp = gs.session.tradeProtocol;
                    Tp.sendTradeRequest(mh, 0);

                }
                break;
            }
            case 2:
            {
                    // Mode 2 uses the flat fbPriceHighNpc price, with no refresh counter.
                    if (gs.getGold()< gs.trade.fbPriceHighNpc)// not enough funds
                    {
                        gs.sound.play(13);
                    

                        MatchScreen scr = new MatchScreen();
                        scr.castSpell(NameResolver.nameOf(22050),6,1,null);
                    
                        
                    }
                    else
                    {
                        MessageHandler mh = new MessageHandler();
                        mh.owner = target;
                        TradeProtocol Tp = target.game.session.tradeProtocol;
                        // The second argument is 1 here and 0 in mode 1; it is the only difference
                        // between the two requests sent.
                        Tp.sendTradeRequest(mh, 1);
                    }
               
                break;
            }
           
        }
    }
}
