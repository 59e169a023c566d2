/*
 * Dispatches a UI completion event to BreedingState according to actionType, which setup must fill
 * in first. Cases 1, 2, 4, 5 and 8 pass the source pet or slot straight to the view, and cases 3
 * and 6 split clicks by which side of the grid's left edge they land on. Cases 7 and 10 spend gold
 * and case 9 starts a cooldown. Each of these three changes the slot state locally first and then
 * posts a villagecp/breed request through the session. Only the clear-cooldown request carries a
 * callback, ClearCooldownCallback, which reselects the cell when code 7705 comes back.
 */
package app.breeding.screen;

import pets.PetSlot;
import actions.PetActionHandler;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.mathutil.Text;
import app.model2.Pet;
import engine.Actor;
import app.json.JsonObject;
import app.ui.Listener;
import app.dialog.ClickEvent;
import app.dialog.MatchScreen;

public final class VillageActionTask extends Listener
{
    public BreedingState view = (BreedingState)NONE;
    public int actionType;
    
    /**
     * Must run before onComplete. Until then view holds NONE cast to BreedingState and actionType
     * is 0, which matches no case, so events do nothing.
     */
    public final void setup(BreedingState view, int actionType)
    {
        this.view = view;
        this.actionType = actionType;
    }
    
    @Override
    public final void onComplete(Actor source)
    {
        // Each case casts source to the type its action produces, so a setup whose actionType does
        // not fit the event source fails with ClassCastException.
        switch (actionType)
        {
            case 1:
            {
                Pet pet = (Pet)source;
                this.view.onBreedSelected(pet);
                break;
            }
            case 2:
            {
                Pet pet = (Pet)source;
                this.view.addSlot(pet);
                break;
            }
            case 3:
            {
                ClickEvent ev = (ClickEvent)source;
                BreedingState view = this.view;
                // Clicks left of the grid's left edge add the picker's breed as a slot. Clicks at
                // or right of that edge do nothing here and belong to case 6.
                if (ev.x < view.gridView.left)
                {
                    BreedingScreen2 picker = (BreedingScreen2)ev.target;
                    view.addSlot(picker.breed);
                }
                break;
            }
            case 4:
            {
                BreedSlot slot = (BreedSlot)source;
                BreedingState view = this.view;
                Pet pet = slot.breed;
                view.onBreedSelected(pet);
                break;
            }
            case 5:
            {
                Pet pet = (Pet)source;
                this.view.removeSlot(pet);
                break;
            }
            case 6:
            {
                ClickEvent ev = (ClickEvent)source;
                BreedingState view = this.view;
                // Mirror of case 3: only clicks at or right of the grid's left edge remove the
                // walker's pet, so no single x triggers both cases.
                if (ev.x >= view.gridView.left)
                {
                    BreedWalker walker = (BreedWalker)ev.target;
                    Pet pet = walker.slot.breed;
                    view.removeSlot(pet);
                }
                break;
            }
            case 7:
            {
                BreedingState view = this.view;
                int ownedGold = view.host.player.attributes.get(0);
                int selectedIndex = view.host.village.findFreeSlot();
                // The price is read from fbMoneyList at the free slot's index. With gold 500 and a
                // price of 300, addGold(-300) runs and the slot opens; a price of 600 goes to the
                // else branch.
                int index = view.host.village.fbMoneyList.values[selectedIndex];
                if (index <= ownedGold)
                {
                    // Gold, the slot's active flag and the list all change before the request is
                    // sent, and the request passes a null callback.
                    view.host.addGold(0 - index);
                    PetSlot picker = (PetSlot)view.host.village.slots.get(selectedIndex);
                    picker.setActive(true);
                    view.refreshList();
                    {
                        PetActionHandler operand = view.host.session.petActions;
                        // Cells are sent 1-based: free slot 2 goes out as cellIndex 3.
                        selectedIndex += 1;
                        GameState gameState = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text controller = new Text("breed");
                        Text action = new Text("opencell");
                        JsonObject jsonObject = new JsonObject();
                        Text key = new Text("cellIndex");
                        int value = selectedIndex;
                        jsonObject.put(key, value);
                        AppState appState = AppState.getInstance();
                        gameState.session.send(appState.baseUrl, module, controller, action, 7700, jsonObject, true, true, false, null);
                    }
                }
                else
                {
                    // Shortfall branch: shows the text resolved for name id 22050 through a new
                    // MatchScreen. Nothing is spent or sent.
                    new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
                }
                break;
            }
            case 8:
            {
                PetSlot slot = (PetSlot)source;
                this.view.onPetSlotSelected(slot);
                break;
            }
            case 9:
            {
                BreedingState view = this.view;
                int now = view.host.clock.now();
                // Breeding reads the two slots at positions 0 and 1 of slotList; their pets supply
                // id1 and id2.
                BreedSlot slotA = (BreedSlot)view.slotList.items.get(0);
                BreedSlot slotB = (BreedSlot)view.slotList.items.get(1);
                PetActionHandler operand = view.host.session.petActions;
                Pet firstPet = slotA.breed;
                int firstPetId = firstPet.petId;
                Pet otherPet = slotB.breed;
                int otherPetId = otherPet.petId;
                {
                    GameState gameState = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text controller = new Text("breed");
                    Text action = new Text("breed");
                    JsonObject jsonObject = new JsonObject();
                    int bandCount = gameState.village.slots.size();
                    for (int i = 0; i < bandCount; i++)
                    {
                        PetSlot pSlot = (PetSlot)gameState.village.slots.get(i);
                        // Because of the break, only the first active slot that is not busy gets
                        // the cooldown and the request. When there is no such slot, nothing is
                        // sent, but the list and status text are still refreshed.
                        if (pSlot.isActive() && !pSlot.isBusy())
                        {
                            // The cooldown ends breedTime after now: now 1000 and breedTime 300
                            // give 1300.
                            pSlot.setCdEndTime(gameState.village.breedTime + now);
                            // One key object is reused for every entry
                            Text key = new Text("cellIndex");
                            // Cell i is sent as i + 1, together with opdate set to now.
                            int value = i + 1;
                            jsonObject.put(key, value);
                            key.value = "opdate";
                            value = now;
                            jsonObject.put(key, value);
                            key.value = "id1";
                            value = firstPetId;
                            jsonObject.put(key, value);
                            key.value = "id2";
                            value = otherPetId;
                            jsonObject.put(key, value);
                            AppState appState = AppState.getInstance();
                            gameState.session.send(appState.baseUrl, module, controller, action, 7701, jsonObject, true, true, true, null);
                            break;
                        }
                    }
                }
                view.refreshList();
                view.setStatusText(view.statusText);
                break;
            }
            case 10:
            {
                BreedingState view = this.view;
                int now = view.host.clock.now();
                PetSlot slot = (PetSlot)view.host.village.slots.get(view.bandView.selectedCell);
                // Remaining cooldown. A slot already at or past its end time (cd 0 or less) costs
                // nothing and sends nothing.
                int cd = slot.getCdEndTime() - now;
                if (cd > 0)
                {
                    int ownedGold = view.host.player.attributes.get(0);
                    // The price is looked up for the remaining time: an end of 1060 with now 1000
                    // asks priceFor(60).
                    int cost = view.host.buildingLimits.priceTable.priceFor(cd);
                    if (cost <= ownedGold)
                    {
                        view.host.addGold(0 - cost);
                        // The cooldown is set to now locally before sending, and the callback
                        // reselects the cell once the reply arrives.
                        ClearCooldownCallback callback = new ClearCooldownCallback();
                        callback.view = view;
                        slot.setCdEndTime(now);
                        PetActionHandler operand = view.host.session.petActions;
                        int cellIndex = view.bandView.selectedCell;
                        cellIndex += 1;
                        GameState gameState = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text controller = new Text("breed");
                        Text action = new Text("clearcd");
                        JsonObject jsonObject = new JsonObject();
                        Text key = new Text("cellIndex");
                        int value = cellIndex;
                        jsonObject.put(key, value);
                        key.value = "opdate";
                        value = now;
                        jsonObject.put(key, value);
                        AppState appState = AppState.getInstance();
                        // ClearCooldownCallback acts only on code 7705, which is the code this
                        // request is sent with.
                        gameState.session.send(appState.baseUrl, module, controller, action, 7705, jsonObject, true, true, true, callback);
                    }
                    else
                    {
                        new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
                    }
                }
                break;
            }
        }
    }
}
