/*
 * A modal detail panel for one pet. init lays out screen 109 with resource 20 and adds a header
 * and a stats panel. When the village config has a breed record for the pet's template, init also
 * adds a centred ScrollList of BreedScreen cells, one per child id. The constructor pushes a pak
 * layer that update pops. runTasks reacts to the renderer's frame result: 7 and 8 play a sound and
 * fade the panel out, and 8 also hands the pet to onConfirm.
 */
package app.breeding.screen;

import app.anim.FadeAction;
import pets.PetBreedRecord;
import app.pet.feed.StatsPanel;
import app.model2.Pet;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.ScrollList;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BreedingScreen extends Group {
   public Pet pet;
   public Listener onCancel;
   public LayoutNode renderer;
   public Listener onConfirm;
   public UiCache scene;

   public BreedingScreen() {
      this.game.pakCache.pushLayer();
      this.scene = this.game.createUiCache();
   }

   @Override
   public final Widget findChild(Text key, boolean recursive) {
      return Group.findChildAt(this, key, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      this.scene.clear();
      Group.updateChildren(this);
      this.game.pakCache.popLayer();
      if(this.onCancel != null) {
         this.onCancel.onComplete(null);
      }

   }

   @Override
   public final void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   public final void init(Pet pet, Listener onConfirm) {
      this.pet = pet;
      this.onConfirm = onConfirm;
      // onCancel is cleared here, so a caller that wants the callback from update must set it
      // after init.
      this.onCancel = null;
      this.scene.loadScreen(109, -1);
      this.renderer = this.scene.createView(109);
      this.renderer.resourceId = 20;
      this.renderer.width2 = (short)this.screenX;
      this.renderer.height2 = (short)this.screenY;
      Rect bounds = this.renderer.computeRect(10);
      BreedingScreen2 header = new BreedingScreen2();
      header.load();
      header.setItem(pet);
      Group.addChild(this, header, null);
      Widget.setBounds(header, bounds.x, bounds.y, bounds.width, bounds.height);
      bounds = this.renderer.computeRect(17);
      StatsPanel stats = new StatsPanel();
      stats.applyStats(pet);
      Group.addChild(this, stats, null);
      Widget.setBounds(stats, bounds.x, bounds.y, bounds.width, bounds.height);
      Text templateKey = Text.valueOf(pet.template.id);
      // breedRecords is keyed by the parent template id as text, the same keys
      // VillageState.loadPetConfig adds.
      if(this.game.village.breedRecords.contains(templateKey)) {
         Rect listBounds = this.renderer.computeRect(9);
         PetBreedRecord record = (PetBreedRecord)this.game.village.breedRecords.getViewByKey(templateKey);
         ObjectList childKeys = record.childIds.keys();
         ObjectList entries = new ObjectList();
         int childCount = childKeys.size();

         for(int index = 0; index < childCount; ++index) {
            VillageEntry entry = new VillageEntry();
            Text childKey = (Text)childKeys.get(index);
            // Each child key is parsed as the child id; a non-numeric key makes parseInt throw
            // NumberFormatException.
            entry.cellIndex = Integer.parseInt(childKey.value);
            entry.pId = pet.template.id;
            entries.add(entry);
         }

         BreedScreen cellTemplate = new BreedScreen();
         cellTemplate.buildScene();
         ScrollList list = new ScrollList();
         ScrollList.init(list, true, entries, cellTemplate, null);
         // Spread the cells evenly across the list area
         list.spacing = (listBounds.width - cellTemplate.screenX * childCount) / (childCount + 1);
         list.scrollPos = 0;
         Group.addChild(this, list, null);
         // The list spans its cells plus the gaps between them and is centred in the area. For
         // example, width 400 with two 100-wide cells gives spacing 66, listWidth 266 and a left
         // offset of 67.
         int listWidth = cellTemplate.screenX * childCount + list.spacing * (childCount - 1);
         Widget.setBounds(list, listBounds.x + (listBounds.width - listWidth) / 2, listBounds.y, listWidth, listBounds.height);
      }

      TiledImageLayer portrait = (TiledImageLayer)this.renderer.findById(6);
      portrait.image = this.game.nameTable.nameOf(pet.template.id);
      portrait.originX = this.game.mapView.getColor(pet.template.rank);
      // Centres the panel on screen, then fades it in from 0 to 255 while the interaction region
      // covers the panel.
      int left = (this.screenX - this.renderer.width2) / 2;
      int top = (this.screenY - this.renderer.height2) / 2;
      this.renderer.posX = (short)left;
      this.renderer.posY = (short)top;
      FadeAction fade = new FadeAction();
      FadeAction.start(fade, this, false, 6, 0, 255);
      Widget.beginInteraction(this, fade, left, top, this.renderer.width2, this.renderer.height2);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      this.renderer.posX = (short)Widget.originX(this);
      this.renderer.posY = (short)Widget.originY(this);
      this.renderer.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.renderer.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      // Results other than 7 and 8 only pass input on. Both handled results continue to the
      // fade-out after the switch.
      switch(this.renderer.renderFrame()) {
      case 7:
         this.game.sound.play(0);
         break;
      case 8:
         this.game.sound.play(0);
         if(this.onConfirm != null) {
            this.onConfirm.onComplete(this.pet);
         }
         break;
      default:
         Group.dispatchInput(this);
         return;
      }

      FadeAction fade = new FadeAction();
      FadeAction.start(fade, this, true, 6, 255, 0);
      app.dialog.DialogManager.show(this, fade);
      Group.dispatchInput(this);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
