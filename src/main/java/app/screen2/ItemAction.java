/*
 * Handles taps on entries in a reward's item list by opening a preview of the tapped entry.
 * onComplete receives the entry text and reads its type with Reward.getRewardType. For action 1 it
 * shows a pet in QuestDetailScene, a gem through VillageScene.setupBuilding, or a building slot in
 * a StageView; other types and actions do nothing.
 */
package app.screen2;

import app.anim.FadeAction;

import app.ui.Listener;

import engine.Actor;

import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;

import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;

import app.ui.Widget;

import app.village.ui2.VillageScene;
import game.gem.Gem;
import game.village.model.BuildSlot;
import game.village.model.LandNames;
import app.ui.controller.StageView;
import app.model2.Pet;
import m.bx.requirement.QuestDetailScene;
import m.bp.rewards.Reward;

public final class ItemAction extends Listener{
/**
 * The cell whose game state supplies pet templates and building slots; CollectTask sets it when
 * building the list.
 */
public CollectTask owner = (CollectTask) placeholder;
/**
 * Only 1 is handled, which is the value CollectTask assigns.
 */
public int action;
@Override
public void onComplete(Actor a) {
	switch (action) {
	case 1:
        Text str = (Text) a;
        ObjectList parts = str.split(':');
        int typeName = Reward.getRewardType((Text)parts.get(0));
        switch (typeName) {
        case 9://"pet"
        	// The payload is id,starLevel. For example, "pet:30,4" previews template 30 at four
        	// stars and level 1.
        	ObjectList pair = ((Text) parts.get(1)).split(',');
            int id = Integer.parseInt(((Text)pair.get(0)).value);
            int starLevel = Integer.parseInt(((Text)pair.get(1)).value);
            Pet data = new Pet();
            data.setStarLevel(starLevel);
            data.setLevel(1);
            data.template = owner.game.petData.petSlots.getPetById(id);
            new QuestDetailScene().show(data, null);
            break;
        case 8://"gem"
            // The payload is a gem type, and the preview gem is fixed at level 1.
            int gem = Integer.parseInt(((Text)parts.get(1)).value);
            Gem mol = new Gem();
            mol.initType(gem);
            mol.level = 1;
            new VillageScene().setupBuilding(mol, null, null);
            break;
        case 11://"build"
            int itemId = Integer.parseInt(((Text)parts.get(1)).value);
            // The StageView is built from screen 22 around the slot. Element 18 shows the land
            // name, and element 10 holds the slot's pak effect, kept hidden.
            BuildSlot item = owner.game.buildingsCache.findSlot(itemId);
            StageView zScreen = new StageView();
            zScreen.panel = item;
            zScreen.stage = 4;
            zScreen.view = zScreen.game.createUiCache();
            zScreen.view.loadScreen(22, -1);
            zScreen.data = zScreen.view.createView(22);
            zScreen.data.resourceId = 14;
            zScreen.data.setBounds(0, 0, zScreen.screenX, zScreen.screenY);
            zScreen.screenX = zScreen.data.width2;
            zScreen.screenY = zScreen.data.height2;
            TiledImageLayer image = (TiledImageLayer) zScreen.data.findById(18);
            image.image = LandNames.lookupName(item.index);
            zScreen.pending = item.index;
            zScreen.state = (NestedEffectLayer) zScreen.data.findById(10);
            zScreen.state.effect = zScreen.game.pakCache.getPakById(item.index, null);
            zScreen.state.visible = false;
            image = (TiledImageLayer) zScreen.data.findById(6);
            image.visible = MathUtil.invert(item.isUnlocked());
            // stage was set to 4 just above, so the bonus text is always built; for example, quota
            // 15 gives "+15%".
            switch (zScreen.stage) {
            case 4:
                Text percent = new Text("%");
                image.image = new Text("+");
                image.image = image.image.append(item.quota);
                image.image = image.image.append(percent);
                break;
                default:
                        break;
                }
            	// The view fades in from 0 to 255 while it takes over interaction for its full
            	// area.
            	FadeAction fadeAction = new FadeAction();
                FadeAction.start(fadeAction, zScreen, false, 6, 0, 255);
                Widget.beginInteraction(zScreen, fadeAction, 0, 0, zScreen.screenX, zScreen.screenY);
                break;
            default:
            break;
            }
        break;
	default:
		break;
	}
}}
