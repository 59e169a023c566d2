package m.village;

import app.config.GameState;
import app.model2.Pet;
import app.mathutil.MathUtil;

/**
 * Village resources and timing, with its helper calculators created in the constructor.
 */
public final class VillageData {
    public int energy;
    public int maxEnergy;
    public int endTime;
    public int startTime;
    public int rank;
    public int score;
    public int level;
    public int gold;
    public int wood;
    public int stone;
    public int food;
    public int population;
    public ProgressCalc progress;
    public BonusSchedule bonuses;
    public CostTable buildings;
    public Counter counter;
    public DailyTimer dailyTimer;
    public LinearFormula linear;
    // Free tiles kept around a building when it is placed.
    public int margin;
    // Highest settlement level.
    public int count;
    // The income pool, the gold price of finishing a timer, the price of manor pet slots.
    public IncomePool pool = new IncomePool();
    public RateTable rateTable = new RateTable();
    public PriceTable costTable = new PriceTable();
    // The pets' care limits: the gold price of a claim, the feed cooldown (seconds added per
    // feed, and the cooldown at which feeding stops), the highest level a pet is fed to, and the
    // gold price of clearing a cooldown by the time left.
    public int cost = 10;
    public int gainPerTick = 600;
    public int cooldown = 3600;
    public int maxLevel = 100;
    public app.scene.state.CooldownPrices priceTable = new app.scene.state.CooldownPrices();
    // The arena: free fights a day, the price of a bought fight (the n-th costs n times it) and
    // the price of clearing its cooldown (ArenaScreen passes the rank). No table or reply names the
    // free fights: five, as the stand-in server gives.
    public int arenaFightLimit = 5;
    public app.grid.PriceEntry extraFight = new app.grid.PriceEntry();
    public app.scene.state.CooldownPrices cooldownPrices = new app.scene.state.CooldownPrices();

    public VillageData() {
        this.progress = new ProgressCalc();
        this.bonuses = new BonusSchedule();
        this.buildings = new CostTable();
        this.counter = new Counter();
        this.dailyTimer = new DailyTimer();
        this.linear = new LinearFormula();
    }

    /**
     * Seconds left until pet.dateline plus endTime, clamped so a passed deadline gives 0 rather
     * than a negative value.
     */
    public final int remainingTime(Pet pet) {
        int now = GameState.getInstance().clock.now();
        // Example: dateline 1000, endTime 600, now 1500 gives 100.
        int elapsed = pet.dateline + this.endTime - now;
        return MathUtil.max(elapsed, 0);
    }

    /**
     * The claim level of a pet: its star level less one, so a one-star pet claims at level 0.
     */
    public final int indexOf(Pet pet) {
        return pet.getStarLevel() - 1;
    }
}
