/*
 * Per-level VIP record that VipPanel fills and that VipScene and VipTaskRunner read. The getters
 * read fixed slots of counters, and rewardList holds the "type:value" entries that VipTaskRunner
 * consumes.
 */
package m.cf.vip;

import engine.Actor;
import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class VipRewardItem extends Actor
{
    public IntList2 counters;
    public Text desc;
    public Text vipReward;
    public ObjectList rewardList;
    public boolean artifactsProtect;
    public boolean artifactsReset;
    public boolean autoFurn;
    public boolean quickMine;
    
    public VipRewardItem() {
        this.rewardList = null;
        this.counters = new IntList2();
        // Sizing to 29 makes slots 0 to 28 valid, covering every slot VipPanel sets plus slot 26,
        // the claimed flag.
        this.counters.setSize(29);
        this.rewardList = new ObjectList();
    }
    
    public int getCount2() {
        return this.counters.get(2);
    }
    
    public void setCount0(final int value) {
        this.counters.set(0, value);
    }
    
    public int getCount3() {
        return this.counters.get(3);
    }
    
    // slot 26 marks the reward as already claimed
    public void setVipReward(final boolean claimed) {
        if (claimed) {
            this.counters.set(26, 1);
        }
        else {
            this.counters.set(26, 0);
        }
    }
    
    public int getCount4() {
        return this.counters.get(4);
    }
    
    public int getCount6() {
        return this.counters.get(6);
    }
    
    /**
     * These flags read as true for any nonzero slot value.
     */
    public boolean isCount8() {
        return this.counters.get(8) != 0;
    }
    
    public boolean isCount16() {
        return this.counters.get(16) != 0;
    }
    
    public boolean isCount27() {
        return this.counters.get(27) != 0;
    }
}
