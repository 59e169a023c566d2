/*
 * Reacts to session responses by code, and only code 9805 does anything: it opens a
 * wedding-related screen chosen by the wedding manager's couple state. An inactive wedding manager
 * gets a notice dialog instead. For states 0 and 3 the screen is built inline. Each build loads a
 * UI screen id into a cache, creates the view, binds child elements by numeric id, and starts a
 * fade-in interaction. It then sends network requests whose handlers keep the new screen as their
 * owner.
 */
package app.session2;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.GameDialog;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LabelLayer;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.manor.model.BuildingNames;
import app.marriage.CoupleResultHandler;
import app.marriage.CoupleScreen;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.ui.Widget;
import app.session.BaseHandler;
import app.session.Response;
import app.wedding.WeddingScreen;
import app.wedding.reserve.WeddingMessageHandler;
import app.wedding.reserve.WeddingScene;

public final class MessageHandler extends BaseHandler {
	/**
	 * The error callback is empty, so an error produces no dialog and no state change from this
	 * handler.
	 */
	@Override
	public final void onError(int time) {
	
	}
	
	/**
	 * Every code other than 9805 reaches the default branch and is ignored.
	 */
	@Override
	public final void onResponse(Response data) {
		GameState state = GameState.getInstance();
		switch(data.code) {
			case 9805: {
				// An inactive wedding manager shows a dialog and returns before coupleInfo is
				// read.
				if (!state.weddingManager.isActive()) {
					Text msgtext = TextLookup.lookup(340684);
					Text nametext = BuildingNames.nameOf(141330);
					GameDialog dlg = new GameDialog();
					dlg.showWithListener(msgtext, nametext, 6, null);
					return;
				}
					
				// coupleInfo.state picks the screen: 0 builds a WeddingScene, 1 builds a
				// WeddingScreen layout, 2 opens a subscreen and 3 builds a CoupleScreen. Any other
				// value opens nothing.
				if (state.weddingManager.coupleInfo.state == 0) {
					WeddingScene dlg = new WeddingScene();
					// bind the layout and its child elements
					dlg.listener = null;
					// The screen must be loaded into the cache before createView can build its
					// layout. Then resourceId 0 and the dialog's size are copied onto the layout,
					// narrowed to short.
					dlg.uiCache.loadScreen(159, -1);
					dlg.layout = dlg.uiCache.createView(159);
					dlg.layout.resourceId = 0;
					dlg.layout.width2 = (short)dlg.width;
					dlg.layout.height2 = (short)dlg.height;
					// Each findById result is cast to the type expected at that id, so a layout
					// whose element at an id has another type throws ClassCastException here.
					dlg.tabOne = (GroupElement)dlg.layout.findById(1);
					dlg.tabTwo = (GroupElement)dlg.layout.findById(2);
					dlg.tabThree = (GroupElement)dlg.layout.findById(3);
					dlg.panel = (AnimatedLayer)dlg.layout.findById(15);
					dlg.dateLabel = (TiledImageLayer)dlg.layout.findById(7);
					dlg.timeLabel = (TiledImageLayer)dlg.layout.findById(8);
					
					TextLayer l = (TextLayer)dlg.layout.findById(19);
					// Slots 0, 1 and 2 of weddingSlots feed the text layers with ids 19, 17 and 16
					// in that order, so the list must hold at least three Slot entries. Each
					// slot's value is passed as text to setShiftedText with '0'.
					l.setShiftedText(Text.valueOf(((Slot)dlg.game.weddingManager.weddingSlots.get(0)).value), '0');
					l = (TextLayer)dlg.layout.findById(17);
					l.setShiftedText(Text.valueOf(((Slot)dlg.game.weddingManager.weddingSlots.get(1)).value), '0');
					l = (TextLayer)dlg.layout.findById(16);
					l.setShiftedText(Text.valueOf(((Slot)dlg.game.weddingManager.weddingSlots.get(2)).value), '0');
					
					// FadeAction.start gets 0 and 255 as its last two arguments. The action then
					// drives beginInteraction over the whole layout rectangle, starting at the
					// origin.
					FadeAction act = new FadeAction();
					FadeAction.start(act, dlg, false, 6, 0, 255);
					Widget.beginInteraction(dlg, act, 0, 0, dlg.layout.width2, dlg.layout.height2);
					
					// The couple-info request is sent only after binding, so the owner's elements
					// are already set when the handler receives it.
					WeddingMessageHandler handler = new WeddingMessageHandler();
					handler.owner = dlg;
					dlg.game.session.weddingRequests.requestCoupleInfo(handler, true);
				}
				else if (state.weddingManager.coupleInfo.state == 1)
					new WeddingScreen().buildLayout();
				else if (state.weddingManager.coupleInfo.state == 2)
					app.arena.ui2.WeddingScreen.openSubscreen(state.weddingManager.coupleInfo.coupleId);
				else if (state.weddingManager.coupleInfo.state == 3) {
					CoupleScreen dlg = new CoupleScreen();
					// The active check is repeated through the new dialog's own game reference. On
					// failure it shows a notice with another text and returns before any layout is
					// built.
					if (!dlg.game.weddingManager.isActive()) {
						GameDialog dlg2 = new GameDialog();
						dlg2.showWithListener(dlg.game.texts.strings.noticeText, TextLookup.lookup(340666), 3, null);
						return;
					}
					// bind the layout and its child elements
					dlg.listener = null;
					// Screen 157 follows the same load-then-createView order as screen 159 above.
					dlg.scene.loadScreen(157, -1);
					dlg.layout = dlg.scene.createView(157);
					dlg.layout.resourceId = 0;
					dlg.layout.width2 = (short)dlg.width;
					dlg.layout.height2 = (short)dlg.height;
					
					dlg.nameLabel = (TextureElement)dlg.layout.findById(9);
					dlg.amountLabel = (TextureElement)dlg.layout.findById(10);
					dlg.firstModeButton = (GroupElement)dlg.layout.findById(30);
					dlg.secondModeButton = (GroupElement)dlg.layout.findById(31);
					dlg.thirdModeButton = (GroupElement)dlg.layout.findById(32);
					dlg.titleLabel = (TiledImageLayer)dlg.layout.findById(22);
					dlg.statusLabel = (TextureElement)dlg.layout.findById(36);
					dlg.dateLabel = (TiledImageLayer)dlg.layout.findById(7);
					dlg.detailLabel = (TiledImageLayer)dlg.layout.findById(8);
					dlg.closeButton = (GroupElement)dlg.layout.findById(19);
					dlg.extraButtonO = (GroupElement)dlg.layout.findById(20);
					dlg.extraButtonP = (GroupElement)dlg.layout.findById(21);
					dlg.listButton = (GroupElement)dlg.layout.findById(23);
					dlg.detailButton2 = (GroupElement)dlg.layout.findById(24);
					dlg.statsPanel = (TiledImageLayer)dlg.layout.findById(14);
					dlg.detailPanel = (TiledImageLayer)dlg.layout.findById(15);
					dlg.rightPanel = (TiledImageLayer)dlg.layout.findById(16);
					dlg.footerPanel = (TiledImageLayer)dlg.layout.findById(17);
					dlg.optionPanel1 = (TiledImageLayer)dlg.layout.findById(18);
					dlg.optionPanel2 = (TiledImageLayer)dlg.layout.findById(28);
					dlg.optionPanel3 = (TiledImageLayer)dlg.layout.findById(29);
					dlg.rowPanel1 = (TiledImageLayer)dlg.layout.findById(33);
					dlg.rowPanel2 = (TiledImageLayer)dlg.layout.findById(34);
					dlg.rowPanel3 = (TiledImageLayer)dlg.layout.findById(35);
					dlg.labelA = (NestedEffectLayer)dlg.layout.findById(37);
					dlg.labelB = (NestedEffectLayer)dlg.layout.findById(38);
					dlg.labelC = (NestedEffectLayer)dlg.layout.findById(39);
					dlg.labelD = (NestedEffectLayer)dlg.layout.findById(40);
					dlg.labelE = (NestedEffectLayer)dlg.layout.findById(41);
					dlg.hintLabel = (TextLayer)dlg.layout.findById(11);
					dlg.progressBar = (LabelLayer)dlg.layout.findById(12);
					dlg.ringSprite = (SpriteLayer)dlg.layout.findById(5);
					dlg.scoreLabel = (TextLayer)dlg.layout.findById(13);
					dlg.timeLabel = (AnimatedLayer)dlg.layout.findById(6);
					dlg.countPanel = (TiledImageLayer)dlg.layout.findById(25);
					dlg.costPanel = (TiledImageLayer)dlg.layout.findById(26);
					dlg.stateIcon = (GroupElement)dlg.layout.findById(27);
					// itemInfo is the rectangle computed for id 12, the same id bound as
					// progressBar.
					dlg.itemInfo = dlg.layout.computeRect(12);
					dlg.itemIdText = TextLookup.lookup(340672);
					dlg.timeText = TextLookup.lookup(340655);
					// The four lists only group elements that are already bound, so they must be
					// filled after the findById calls, and each keeps the order shown.
					// optionPanel1 goes into panelList, while optionPanel2 and optionPanel3 go
					// into itemList.
					dlg.itemList = new ObjectList();
					dlg.itemList.add(dlg.optionPanel2);
					dlg.itemList.add(dlg.optionPanel3);
					dlg.itemList.add(dlg.rowPanel1);
					dlg.itemList.add(dlg.rowPanel2);
					dlg.itemList.add(dlg.rowPanel3);
					dlg.buttonList = new ObjectList();
					dlg.buttonList.add(dlg.closeButton);
					dlg.buttonList.add(dlg.extraButtonO);
					dlg.buttonList.add(dlg.extraButtonP);
					dlg.buttonList.add(dlg.listButton);
					dlg.buttonList.add(dlg.detailButton2);
					dlg.panelList = new ObjectList();
					dlg.panelList.add(dlg.statsPanel);
					dlg.panelList.add(dlg.detailPanel);
					dlg.panelList.add(dlg.rightPanel);
					dlg.panelList.add(dlg.footerPanel);
					dlg.panelList.add(dlg.optionPanel1);
					dlg.labelList = new ObjectList();
					dlg.labelList.add(dlg.labelA);
					dlg.labelList.add(dlg.labelB);
					dlg.labelList.add(dlg.labelC);
					dlg.labelList.add(dlg.labelD);
					dlg.labelList.add(dlg.labelE);
					
					FadeAction act = new FadeAction();
					FadeAction.start(act, dlg, false, 6, 0, 255);
					Widget.beginInteraction(dlg, act, 0, 0, dlg.layout.width2, dlg.layout.height2);
					
					// Two separate CoupleResultHandler instances share the dialog as owner. One is
					// passed to the pet-list request and one to the couple-info request, each sent
					// with true.
					CoupleResultHandler handler = new CoupleResultHandler();
					handler.owner = dlg;
					dlg.game.session.petNetwork.requestMyPets(handler, true);
					CoupleResultHandler resultHandler = new CoupleResultHandler();
					resultHandler.owner = dlg;
					dlg.game.session.weddingRequests.requestCoupleInfo(resultHandler, true);
				}
				break;
			}
			default:
				break;
		}
	}
}
