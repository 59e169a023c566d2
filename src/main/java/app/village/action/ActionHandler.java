/*
 * Turns a numeric action code into one step of the village visit HUD: it opens village, card,
 * menu, couple, proposal and profile screens, shows confirm dialogs, and sends fight, mentor,
 * blacklist and wedding requests about the visited player. Each instance gets its BattleHud and
 * code through configure, and onComplete then runs the branch for that code. Several branches
 * create a second ActionHandler with a follow-up code and pass it to a dialog or screen as its
 * listener, so a later callback re-enters onComplete; for example, code 2 confirms into 3 and code
 * 16 into 15. Server replies go to a ResponseHandler that holds the same BattleHud.
 */
package app.village.action;

import engine.Actor;
import app.api.NameCardHandler;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.couple.CouplePanel;
import app.couple.CoupleResponseHandler;
import app.couple.CoupleScreen;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.anim.FadeAction;
import app.fight.request.FightRequests;
import app.friend.AddFriendPrompt;
import m.aw.proposal.ui.ProposeHistoryForm;
import app.home.load.PmWindow;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.TextureElement;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.actions.MentorActions;
import app.model3.BattleState;
import app.model3.GameTextLookupAlt;
import app.model3.PlayerInfo;
import app.proposal.ProposeScreen;
import app.session2.Pair;
import app.ui.Listener;
import app.ui.Group;
import app.ui.Widget;
import app.ui.menu.MenuController;
import app.ui.profile.ProfileScene;
import app.village.page2.VillageCpPage;
import ui.villagecard.CardLevelListener;
import ui.villagecard.VillageCardScreen;
import ui.village.VillageSelectScreen;
import app.widget.SliderView;
import app.proposal.ProposeResponseHandler;
import m.aw.wedding.WeddingRequests;
import app.config.image.ImageRef;

public final class ActionHandler extends Listener {
    /**
     * Selects the branch that onComplete runs. Codes 0 to 22 each have a branch, and any other
     * value falls to default and does nothing.
     */
    public int action;
    /**
     * HUD whose game state supplies the visited and local player. It also receives populate, panel
     * refresh and layer updates, and it is passed on to follow-up handlers and ResponseHandlers.
     */
    public BattleHud screen;

    public ActionHandler() {
        // Starts from the inherited pn value cast to BattleHud. Most branches read screen, so
        // configure has to set it before onComplete runs.
        this.screen = (BattleHud) pn;
    }

    /**
     * Call this on every new instance before it is used as a listener. The instance holds no other
     * state, so calling configure again simply retargets it.
     */
    public final void configure(BattleHud screen, int action) {
        this.screen = screen;
        this.action = action;
    }

    @Override
    public final void onComplete(Actor actor) {
        // The actor argument is never read; dispatch depends only on the configured action code.
        switch(this.action) {
            case 0: {
                // The village picker opens only when the visited player has at least one village;
                // otherwise a text message is shown instead of an empty list.
                if (this.screen.game.visit.villages.size() > 0) {
                    VillageSelectScreen selectScreen = new VillageSelectScreen();
                    selectScreen.villages = selectScreen.game.visit.villages;
                    selectScreen.listener = null;
                    selectScreen.resources.loadScreen(148, -1);
                    selectScreen.layoutNode = selectScreen.resources.createView(148);
                    selectScreen.layoutNode.resourceId = 80;
                    selectScreen.layoutNode.setBounds(0, 0, selectScreen.width, selectScreen.height);
                    selectScreen.countView = (TiledImageLayer) selectScreen.layoutNode.findById(36);
                    selectScreen.nameLayer = (TiledImageLayer) selectScreen.layoutNode.findById(44);
                    // Centres the layout on the screen. For example, a width of 800 and a layout
                    // width2 of 600 give x = (800 - 600) / 2 = 100.
                    int x = (selectScreen.width - selectScreen.layoutNode.width2) / 2;
                    int y = (selectScreen.height - selectScreen.layoutNode.height2) / 2;
                    // The size check above guarantees that index 0 exists. The first village is
                    // preselected, and its hero builds the panels before the counter updates.
                    selectScreen.selectedVillage = (BattleState) selectScreen.villages.get(0);
                    selectScreen.rebuildPanels(selectScreen.selectedVillage.hero);
                    selectScreen.updateCounter();
                    selectScreen.height = 2;
                    FadeAction fade = new FadeAction();
                    // The fade is started with 0 and 255 and handed to beginInteraction, which
                    // places the screen at x, y with the layout's size. Most screen-opening
                    // branches below end with the same fade-then-begin pair.
                    FadeAction.start(fade, selectScreen, false, 6, 0, 255);
                    Widget.beginInteraction(selectScreen, fade, x, y, selectScreen.layoutNode.width2, selectScreen.layoutNode.height2);
                } else {
                    Text message = GameTextLookupAlt.getText(554256);
                    (new MatchScreen()).castSpell(message, 6, 1, null);
                }
                break;
            }
            case 1:
                (new PmWindow()).show(null, this.screen.game.visit.player.userId, null, false);
                break;
            case 2: {
                GameState game = GameState.getInstance();
                // Confirming the dialog calls back into a handler with code 3, which sends the
                // fight request. The dialog's other listener argument is null.
                ActionHandler confirmHandler = new ActionHandler();
                confirmHandler.configure(this.screen, 3);
                Text title = NameResolver.nameOf(22106);
                // The visited player's name replaces placeholder0 in the message template.
                Text message = NameResolver.nameOf(22126).replace(game.placeholder0, this.screen.game.visit.player.userName);
                (new GameDialog()).showWithListeners(title, message, 6, confirmHandler, null);
                break;
            }
            case 3: {
                // The ResponseHandler receives this HUD so the reply can act on it. The request
                // carries the visited player's user id and server id.
                ResponseHandler handler = new ResponseHandler();
                handler.screen = this.screen;
                FightRequests fightRequests = this.screen.game.session.fightRequests;
                FightRequests.requestCsFight(handler, this.screen.game.visit.player.userId, this.screen.game.visit.player.serverId);
                break;
            }
            case 4:
                this.screen.game.screens.setScene(4, 1, false);
                break;
            case 5: {
                ActionHandler closeHandler = new ActionHandler();
                // Closing the card screen calls back with code 21, which repopulates the HUD.
                closeHandler.configure(this.screen, 21);
                VillageCardScreen cardScreen = new VillageCardScreen();
                cardScreen.listener = closeHandler;
                cardScreen.resources.loadScreen(148, -1);
                cardScreen.layoutNode = cardScreen.resources.createView(148);
                cardScreen.layoutNode.resourceId = 85;
                cardScreen.layoutNode.setBounds(0, 0, cardScreen.width, cardScreen.height);
                // Caps cardId at savedIndex (100), which is also the slider's maximum. For
                // example, a cardId of 150 becomes 100, while 40 is left unchanged.
                cardScreen.savedIndex = 100;
                if (cardScreen.cardId > cardScreen.savedIndex) {
                    cardScreen.cardId = cardScreen.savedIndex;
                }

                cardScreen.titleView = (TiledImageLayer) cardScreen.layoutNode.findById(115);
                cardScreen.cardName = GameTextLookupAlt.getText(554241);
                cardScreen.cardName = cardScreen.cardName.replace(cardScreen.game.placeholder0, cardScreen.game.visit.player.userName);
                cardScreen.statsView = (TiledImageLayer) cardScreen.layoutNode.findById(114);
                cardScreen.cardStats = GameTextLookupAlt.getText(554250);
                Rect sliderRect = cardScreen.layoutNode.computeRect(45);
                CardLevelListener levelListener = new CardLevelListener();
                levelListener.owner = cardScreen;
                levelListener.messageType = 0;
                cardScreen.cardData = new SliderView();
                // The slider range runs from 1 to savedIndex, matching the cap applied above, and
                // the level listener reports back to the card screen that owns it.
                cardScreen.cardData.init(1, cardScreen.savedIndex, 1, 1, levelListener);
                Widget.setBounds(cardScreen.cardData, sliderRect.x, sliderRect.y, sliderRect.width, sliderRect.height);
                Group.addChild(cardScreen, cardScreen.cardData, null);
                int x = (cardScreen.width - cardScreen.layoutNode.width2) / 2;
                int y = (cardScreen.height - cardScreen.layoutNode.height2) / 2;
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, cardScreen, false, 6, 0, 255);
                Widget.beginInteraction(cardScreen, fade, x, y, cardScreen.layoutNode.width2, cardScreen.layoutNode.height2);
                // The slider value is set only after the screen is shown, using the capped cardId
                // so it stays within the slider's range.
                int cardId = cardScreen.cardId;
                cardScreen.cardData.value = cardId;
                break;
            }
            case 6: {
                ActionHandler closeHandler = new ActionHandler();
                // Closing the menu triggers code 7, which refreshes the container's panels.
                closeHandler.configure(this.screen, 7);
                MenuController menu = new MenuController();
                menu.listener = closeHandler;
                menu.renderer.loadScreen(148, -1);
                menu.menuModel = menu.renderer.createView(148);
                menu.menuModel.resourceId = 68;
                menu.menuModel.setBounds(0, 0, menu.width, menu.height);
                menu.position = menu.menuModel.computeRect(79);
                menu.menuState = (AnimatedLayer) menu.menuModel.findById(92);
                int x = (menu.width - menu.menuModel.width2) / 2;
                int y = (menu.height - menu.menuModel.height2) / 2;
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, menu, false, 6, 0, 255);
                Widget.beginInteraction(menu, fade, x, y, menu.menuModel.width2, menu.menuModel.height2);
                break;
            }
            case 7:
                ((game.battle2.BattleState) this.screen.container).refreshPanels();
                break;
            case 8: {
                // Builds the couple screen at full screen size, with a scroll list over the
                // wedding manager's pending list and a CouplePanel as the list's item view, then
                // requests the player's proposals.
                CoupleScreen coupleScreen = new CoupleScreen();
                coupleScreen.callback = null;
                coupleScreen.context.loadScreen(162, -1);
                coupleScreen.state = coupleScreen.context.createView(162);
                coupleScreen.state.resourceId = 3;
                coupleScreen.state.width2 = (short) coupleScreen.width;
                coupleScreen.state.height2 = (short) coupleScreen.height;
                Rect listRect = coupleScreen.state.computeRect(15);
                ObjectList pendingList = coupleScreen.game.weddingManager.pendingList;
                CouplePanel panel = new CouplePanel();
                panel.context = panel.game.createUiCache();
                panel.context.loadScreen(162, -1);
                panel.bind(coupleScreen, panel.context.createView(162));
                coupleScreen.dialog = new ScrollList();
                ScrollList.init(coupleScreen.dialog, false, pendingList, panel, null);
                coupleScreen.dialog.scrollPos = 0;
                coupleScreen.dialog.spacing = 2;
                Widget.setBounds(coupleScreen.dialog, listRect.x, listRect.y, listRect.width, listRect.height);
                Group.addChild(coupleScreen, coupleScreen.dialog, null);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, coupleScreen, false, 6, 0, 255);
                Widget.beginInteraction(coupleScreen, fade, 0, 0, coupleScreen.state.width2, coupleScreen.state.height2);
                CoupleResponseHandler responseHandler = new CoupleResponseHandler();
                responseHandler.owner = coupleScreen;
                WeddingRequests weddingRequests = coupleScreen.game.session.weddingRequests;
                GameState game = GameState.getInstance();
                // The GameState singleton's pending list is emptied before the request goes out.
                // The CoupleResponseHandler, owned by the couple screen, receives the reply.
                game.weddingManager.pendingList.clear();
                Text module = new Text("user");
                Text controller = new Text("couple");
                Text command = new Text("getMyPropose");
                JsonObject params = new JsonObject();
                AppState appState = AppState.getInstance();
                // Sent to the base URL as user/couple/getMyPropose, with an empty parameter object
                // and request code 9811.
                game.session.send(appState.baseUrl, module, controller, command, 9811, params, false, true, false, responseHandler);
                break;
            }
            case 9:
                (new ProposeHistoryForm()).rebuildView();
                break;
            case 10:
                ((game.battle2.BattleState) this.screen.container).refreshPanels();
                break;
            case 11:
                // The add-friend prompt appears only when the item store reports no items;
                // otherwise this action does nothing.
                if (!AppState.getInstance().itemStore.hasItems()) {
                    new AddFriendPrompt();
                    AddFriendPrompt.show(this.screen.game.visit.player);
                }
                break;
            case 12: {
                ResponseHandler handler = new ResponseHandler();
                handler.screen = this.screen;
                MentorActions mentorActions = this.screen.game.session.mentorActions;
                Text serverId = this.screen.game.visit.player.serverId;
                int userId = this.screen.game.visit.player.userId;
                GameState game = GameState.getInstance();
                // Sent as villagecp/mentor/applyAsM under request code 10007. ResponseHandler
                // answers that code with a confirmation dialog or with the server's error message.
                Text module = new Text("villagecp");
                Text controller = new Text("mentor");
                Text command = new Text("applyAsM");
                JsonObject params = new JsonObject();
                // One Text key object is reused for both puts, and its value is set before each
                // put.
                Text key = new Text();
                key.value = "";
                params.put(key, serverId);
                key.value = "";
                params.put(key, userId);
                AppState appState = AppState.getInstance();
                game.session.send(appState.baseUrl, module, controller, command, 10007, params, true, true, true, handler);
                break;
            }
            case 13: {
                ResponseHandler handler = new ResponseHandler();
                handler.screen = this.screen;
                // Integer.parseInt throws NumberFormatException if the server id text is not a
                // decimal integer, and in that case no request is sent.
                int serverId = Integer.parseInt(this.screen.game.visit.player.serverId.value);
                MentorActions mentorActions = this.screen.game.session.mentorActions;
                MentorActions.sendApprenticeRequest(handler, this.screen.game.visit.player.userId, serverId);
                break;
            }
            case 14: {
                GameState game = GameState.getInstance();
                game.sound.play(0);
                // The level comes from the visited player, not the local player, and is compared
                // with the wedding manager's required level below.
                int level = game.visit.player.getLevel();
                // Checks run in order, and the first one that fails shows its message: not logged
                // in, the visited player's sex is 0, the local player's sex is 0, then level below
                // reqLv. The propose screen opens only when all of them pass.
                if (!game.platform.isLoggedIn()) {
                    Text message = NameResolver.nameOf(22035);
                    (new MatchScreen()).castSpell(message, 6, 1, null);
                } else if (game.visit.player.sex == 0) {
                    Text message = GameTextLookupAlt.getText(554253);
                    (new MatchScreen()).castSpell(message, 6, 1, null);
                } else if (game.player.sex == 0) {
                    Text message = GameTextLookupAlt.getText(554235);
                    (new MatchScreen()).castSpell(message, 6, 1, null);
                } else if (level < game.weddingManager.reqLv) {
                    Text message = GameTextLookupAlt.getText(554257);
                    (new MatchScreen()).castSpell(message, 6, 1, null);
                } else {
                    ProposeScreen proposeScreen = new ProposeScreen();
                    PlayerInfo player = proposeScreen.player = game.visit.player;
                    proposeScreen.callback = null;
                    proposeScreen.context.loadScreen(162, -1);
                    proposeScreen.state = proposeScreen.context.createView(162);
                    proposeScreen.state.resourceId = 0;
                    proposeScreen.state.width2 = (short) proposeScreen.width;
                    proposeScreen.state.height2 = (short) proposeScreen.height;
                    proposeScreen.panel = (AnimatedLayer) proposeScreen.state.findById(35);
                    ((TextureElement) proposeScreen.state.findById(40)).image = proposeScreen.game.imageCache.fetch(player.avatar, null).getImage();
                    TextLayer firstLabel = (TextLayer) proposeScreen.state.findById(33);
                    // ringSlots needs at least three entries. Each slot's second value becomes its
                    // label text, and its firstText becomes the image at the matching layout id.
                    Pair firstOption = (Pair) proposeScreen.game.weddingManager.ringSlots.get(0);
                    firstLabel.setShiftedText(Text.valueOf(firstOption.second), '0');
                    ((TiledImageLayer) proposeScreen.state.findById(10)).image = firstOption.firstText;
                    TextLayer secondLabel = (TextLayer) proposeScreen.state.findById(3);
                    Pair secondOption = (Pair) proposeScreen.game.weddingManager.ringSlots.get(1);
                    secondLabel.setShiftedText(Text.valueOf(secondOption.second), '0');
                    ((TiledImageLayer) proposeScreen.state.findById(8)).image = secondOption.firstText;
                    TextLayer thirdLabel = (TextLayer) proposeScreen.state.findById(2);
                    Pair thirdOption = (Pair) proposeScreen.game.weddingManager.ringSlots.get(2);
                    thirdLabel.setShiftedText(Text.valueOf(thirdOption.second), '0');
                    ((TiledImageLayer) proposeScreen.state.findById(7)).image = thirdOption.firstText;
                    FadeAction fade = new FadeAction();
                    FadeAction.start(fade, proposeScreen, false, 6, 0, 255);
                    Widget.beginInteraction(proposeScreen, fade, 0, 0, proposeScreen.state.width2, proposeScreen.state.height2);
                    ProposeResponseHandler responseHandler = new ProposeResponseHandler();
                    responseHandler.owner = proposeScreen;
                    WeddingRequests weddingRequests = proposeScreen.game.session.weddingRequests;
                    // Once the screen is shown, couple info is requested with the
                    // ProposeResponseHandler tied to that screen.
                    WeddingRequests.requestCoupleInfo(responseHandler, true);
                }
                break;
            }
            case 15: {
                ResponseHandler handler = new ResponseHandler();
                handler.screen = this.screen;
                GameState game = GameState.getInstance();
                int serverId = Integer.parseInt(game.visit.player.serverId.value);
                NameCardHandler nameCards = game.session.nameCard;
                // Adds the visited player to the blacklist using the parsed server id, user id and
                // name. As in case 13, parseInt throws on a server id that is not numeric.
                NameCardHandler.addBlacklist(handler, serverId, game.visit.player.userId, game.visit.player.userName);
                break;
            }
            case 16: {
                ActionHandler confirmHandler = new ActionHandler();
                // Confirming the dialog re-enters with code 15, which sends the blacklist request.
                confirmHandler.configure(this.screen, 15);
                Text title = GameTextLookupAlt.getText(554252);
                Text message = GameTextLookupAlt.getText(554240).replace(this.screen.game.placeholder0, this.screen.game.visit.player.userName);
                (new GameDialog()).showWithListeners(title, message, 6, confirmHandler, null);
                break;
            }
            case 17: {
                ResponseHandler handler = new ResponseHandler();
                handler.screen = this.screen;
                NameCardHandler nameCards = this.screen.game.session.nameCard;
                // Removal from the blacklist needs only the visited player's user id.
                NameCardHandler.removeBlacklist(handler, this.screen.game.visit.player.userId);
                break;
            }
            case 18: {
                // Loads the local player's avatar, not the visited one, into layout element 1 of
                // the HUD layer.
                ImageRef info = this.screen.game.imageCache.fetch(this.screen.game.player.avatar, null);
                ((TextureElement) this.screen.layer.findById(1)).image = info.getImage();
                break;
            }
            case 19:
                // The profile scene opens only when the visit is to the player's own village. Its
                // close listener uses code 20 to repopulate the HUD.
                if (this.screen.game.visit.isOwnVillage()) {
                    ActionHandler closeHandler = new ActionHandler();
                    closeHandler.configure(this.screen, 20);
                    (new ProfileScene()).open(closeHandler);
                }
                break;
            case 20:
            case 21:
                // Codes 20 and 21 are the close callbacks of the profile scene and the card
                // screen; both rebuild the HUD contents.
                this.screen.populate();
                break;
            case 22: {
                // Opens the village CP page at full screen size with its listener left null.
                VillageCpPage page = new VillageCpPage();
                page.listener = null;
                page.scene.loadScreen(148, -1);
                page.frame = page.scene.createView(148);
                page.frame.resourceId = 88;
                page.frame.width2 = (short) page.width;
                page.frame.height2 = (short) page.height;
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, page, false, 6, 0, 255);
                Widget.beginInteraction(page, fade, 0, 0, page.width, page.height);
                break;
            }
            default:
                break;
        }

    }
}
