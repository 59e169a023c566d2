/*
 * Holds one artifact record: its ids, its level, three property ids and the stat values it
 * contributes as a HeroStatBonus. loadFrom fills the ids and level from a JSON record.
 * ArtifactManager.getArtifactsByState then writes the stat fields for the current level, and the
 * overridden getters read them back.
 */
package com.game.artifact;

import app.battle.hero.HeroStatBonus;
import app.mathutil.IntList2;
import app.mathutil.Text;
import app.json.JsonObject;

public final class Artifact extends HeroStatBonus {
    /**
     * ArtifactManager stores and finds artifacts by ownArtifactId, and getArtifactsByState and
     * countByState filter on pId.
     */
    public int artifactId;
    public int ownArtifactId;
    public int pId;
    public int tier;

    /**
     * ArtifactManager.setArtifactField writes these fields from property ids 50051 to 50064.
     * Several are returned by getters with other names; for example, defense feeds getDodgeBonus.
     */
    public int attack;
    public int speed;
    public int defense;
    public int crit;
    public int price;
    public int dodge;
    public int resist;
    public int luck;
    public int range;
    public int rate;
    public int bonus;
    public int extra;
    public int cost;

    /**
     * The level lives at index 0, and the constructor sizes the list to five slots so that index
     * exists.
     */
    public IntList2 levelSlots = new IntList2();
    /**
     * These property ids come from the AId, BId and CId keys, and each one picks a stat field that
     * ArtifactManager refreshes from the level config.
     */
    public int aId;
    public int bId;
    public int cId;
    public int star;
    public int quality;
    public int rarity;

	public Artifact() {
	    this.levelSlots.setSize(5);
	}

	@Override
	public final int getCritDamageBonus() {
	    // tier is the field that property 50057 sets.
	    return this.tier;
	}
	public final void setLevel(int level) {
	    // Level stored in levels list at index 0
	    this.levelSlots.set(0, level);
	}

	/**
	 * One Text key is reused by changing its value before each read. Stat fields are not read here
	 * and keep their values until ArtifactManager fills them.
	 */
	public final void loadFrom(JsonObject json) {
		Text key = new Text("artifactsId");
		this.artifactId = json.getInt(key);

		key.value = "myArtifactsId";
		this.ownArtifactId = json.getInt(key);

		key.value = "mypId";
		this.pId = json.getInt(key);

		key.value = "artifactsLevel";
		this.setLevel(json.getInt(key));

		key.value = "AId";
		this.aId = json.getInt(key);
		key.value = "BId";
		this.bId = json.getInt(key);
		key.value = "CId";
		this.cId = json.getInt(key);
	}

	@Override
	public final int getAttackBonus() {
	    return this.attack;
	}

	@Override
	public final int getDodgeBonus() {
	    return this.defense;
	}

	@Override
	public final int getCritBonus() {
	    return this.price;
	}

	@Override
	public final int getDefenseBonus() {
	    return this.speed;
	}

	@Override
	public final int getSpeedBonus() {
	    return this.crit;
	}

	@Override
	public final int getHitBonus() {
	    return this.dodge;
	}

	@Override
	public final int getHpBonus() {
	    return this.resist;
	}

	@Override
	public final int getPhysicalDefenseBonus() {
	    return this.luck;
	}

	@Override
	public final int getMaxHpBonus() {
	    return this.extra;
	}

	@Override
	public final int getHealthBonus() {
	    return this.bonus;
	}

	@Override
	public final int getMagicAttackBonus() {
	    return this.rate;
	}

	@Override
	public final int getArmorBonus() {
	    return this.range;
	}

	@Override
	public final int getMagicDefenseBonus() {
	    return this.cost;
	}

	@Override
	public final int getMpBonus() { return 0; }
	@Override
	public final int getPowerBonus() {
	    // Grows by 50 per level up to 10, then by 250 per level above 10: level 10 gives 500, and
	    // level 12 gives 12*50 + 2*200 = 1000.
	    int level = this.getLevel();
	    int price;
	    if (level <= 10) {
	        price = level * 50;
	    } else {
	        price = level * 50 + (level - 10) * 200;
	    }
	    return price;
	}

	public final int getLevel() {
	    return this.levelSlots.get(0);
	}
}
