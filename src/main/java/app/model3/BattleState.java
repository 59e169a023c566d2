/*
 * Holds one combatant's battle data read from a JSON object. That data is a Pet built from the
 * same object, sixteen integer stats under upper-case keys, a contract id, and lists of gems and
 * artifacts. parseFields replaces hero and rebuilds both lists on every call. A stat or contractId
 * whose key is absent keeps its earlier value, so a reparse can leave older numbers in place.
 */
package app.model3;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model2.Pet;
import com.game.artifact.Artifact;
import game.gem.Gem;

public final class BattleState extends Actor {
   public Pet hero;
   public ObjectList gems = null;
   public ObjectList artifacts = null;
   /**
    * Both lists are created here so parseFields can clear them without a null check.
    */
   public BattleState() { gems = new ObjectList();
      artifacts = new ObjectList(); }

   public int contractId;
   public int hp;
   public int pg;
   public int pf;
   public int jg;
   public int jf;
   public int fg;
   public int ff;
   public int bj;
   public int rx;
   public int mz;
   public int sb;
   public int pj;
   public int gd;
   public int bs;
   public int qs;
   public int xg;
   public final void parseFields(JsonObject d) {
      Text tk = new Text();
      // A fresh Pet is made on each call and reads its own fields from the whole object before the
      // stats below are read.
      hero = new Pet();
      hero.readFields(d);
      tk.value = "HP"; if (d.has(tk)) {
         this.hp = d.getInt(tk);
      }
      tk.value = "PG"; if (d.has(tk)) {
         this.pg = d.getInt(tk);
      }
      tk.value = "PF"; if (d.has(tk)) {
         this.pf = d.getInt(tk);
      }
      tk.value = "JG"; if (d.has(tk)) {
         this.jg = d.getInt(tk);
      }
      tk.value = "JF"; if (d.has(tk)) {
         this.jf = d.getInt(tk);
      }
      tk.value = "FG"; if (d.has(tk)) {
         this.fg = d.getInt(tk);
      }
      tk.value = "FF"; if (d.has(tk)) {
         this.ff = d.getInt(tk);
      }
      tk.value = "BJ"; if (d.has(tk)) {
         this.bj = d.getInt(tk);
      }
      tk.value = "RX"; if (d.has(tk)) {
         this.rx = d.getInt(tk);
      }
      tk.value = "MZ"; if (d.has(tk)) {
         this.mz = d.getInt(tk);
      }
      tk.value = "SB"; if (d.has(tk)) {
         this.sb = d.getInt(tk);
      }
      tk.value = "PJ"; if (d.has(tk)) {
         this.pj = d.getInt(tk);
      }
      tk.value = "GD"; if (d.has(tk)) {
         this.gd = d.getInt(tk);
      }
      tk.value = "BS"; if (d.has(tk)) {
         this.bs = d.getInt(tk);
      }
      tk.value = "QS"; if (d.has(tk)) {
         this.qs = d.getInt(tk);
      }
      tk.value = "XG"; if (d.has(tk)) {
         this.xg = d.getInt(tk);
      }
      // The list is cleared first so that a reparse replaces earlier gems instead of appending. A
      // missing or null gems array leaves the list empty.
      gems.clear();
      tk.value = "gems";
      if (d.has(tk)) {
         JsonArray gemItems = d.getArray(tk);
         if (gemItems != null) {
            int cnt = gemItems.items.size();
            for (int idx = 0; idx < cnt; ++idx) {
               JsonObject item = gemItems.getObject(idx);
               // Each gem fills itself from its own item through readSave.
               Gem g = new game.gem.Gem();g.readSave(item);
               gems.add(g);
            }
         }
      }
      // Artifacts are cleared and rebuilt in the same way as gems.
      artifacts.clear();
      tk.value = "artifacts";
      if (d.has(tk)) {
         JsonArray artItems = d.getArray(tk);
         if (artItems != null) {
            int cnt = artItems.items.size();
            for (int idx = 0; idx < cnt; ++idx) {
               JsonObject item = artItems.getObject(idx);
               // Each artifact's fields come from its item's own keys, and an absent key leaves
               // that artifact field at its default. The level goes through setLevel instead of
               // being assigned directly.
               Artifact a = new Artifact();
               tk.value = "artifactsId"; if (item.has(tk)) {
                  a.artifactId = item.getInt(tk);
               }
               tk.value = "artifactsLevel"; if (item.has(tk)) {
                  int v = item.getInt(tk);
                  a.setLevel(v);
               }
               tk.value = "AId"; if (item.has(tk)) {
                  a.aId = item.getInt(tk);
               }
               tk.value = "BId"; if (item.has(tk)) {
                  a.bId = item.getInt(tk);
               }
               tk.value = "CId"; if (item.has(tk)) {
                  a.cId = item.getInt(tk);
               }
               artifacts.add(a);
            }
         }
      }
      // tk was last set to an artifact key inside the loop, so it has to be reset before
      // contractId is read from the outer object.
      tk.value = "contractId"; if (d.has(tk)) {
         this.contractId = d.getInt(tk);
      }
   }
}
