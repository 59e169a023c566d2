/*
 * Holds fixed resource names as Text fields. Only tmeffectStarPak and cvPak include the ".pak"
 * extension; the rest are bare names. Each value keeps its own capitalisation, which often differs
 * from the field name: petFamily holds "petfamily", csFight holds "csfight" and npc holds "NPC".
 */
package app.config;

import app.mathutil.Text;

public final class PakNames {
   public Text tmeffectStarPak = new Text("tmeffect_star.pak");
   public Text cvPak = new Text("cv.pak");
   public Text allSeed = new Text("AllSeed");
   public Text gem = new Text("Gem");
   // the gem level table (GemInventory.loadLevels; a guess: no source names it)
   public Text gemLevel = new Text("GemLevel");
   public Text dungeon = new Text("Dungeon");
   public Text crops = new Text("crops");
   public Text petHunter = new Text("PetHunter");
   public Text nation = new Text("Nation");
   public Text mission = new Text("Mission");
   public Text npc = new Text("NPC");
   /**
    * These pet values are lower-case while others, such as PetHunter and PetCatch, start
    * upper-case, so copy the exact string when adding a matching name.
    */
   public Text petFamily = new Text("petfamily");
   public Text petLevel = new Text("petLevel");
   public Text pet = new Text("pet");
   public Text roadblock = new Text("roadblock");
   public Text habitats = new Text("habitats");
   public Text buildings = new Text("buildings");
   public Text farms = new Text("farms");
   public Text ornamental = new Text("ornamental");
   public Text customBuild = new Text("custombuild");
   public Text identify = new Text("Identify");
   public Text gift = new Text("Gift");
   public Text giftStuff = new Text("GiftStuff");
   public Text stuffKnapsack = new Text("StuffKnapsack");
   public Text skill = new Text("Skill");
   public Text bdSkill = new Text("bdskill");
   public Text userUpLevel = new Text("UserUpLevel");
   public Text vipLevel = new Text("VipLevel");
   public Text vipPrivilege = new Text("VipPrivilege");
   public Text tech = new Text("Tech");
   public Text arenaAward = new Text("ArenaAward");
   public Text train = new Text("Train");
   public Text monBall = new Text("MonBall");
   public Text dailyTarget = new Text("DailyTarget");
   public Text escort = new Text("escort");
   public Text dice = new Text("Dice");
   public Text succession = new Text("Succession");
   public Text worship = new Text("Worship");
   public Text giftLevel = new Text("GiftLevel");
   public Text giftColor = new Text("GiftColor");
   public Text magicSpace = new Text("MagicSpace");
   public Text furnace = new Text("Furnace");
   public Text treasure = new Text("Treasure");
   public Text artifacts = new Text("Artifacts");
   public Text meditation = new Text("Meditation");
   public Text lifeSkill = new Text("LifeSkill");
   public Text mine = new Text("Mine");
   public Text breed = new Text("Breed");
   public Text contract = new Text("Contract");
   public Text diamondMachine = new Text("DiamondMachine");
   public Text fruit = new Text("Fruit");
   public Text residence = new Text("Residence");
   public Text petCatch = new Text("PetCatch");
   public Text petTrade = new Text("PetTrade");
   public Text petMoney = new Text("PetMoney");
   public Text petFragment = new Text("petFragment");
   public Text yellow = new Text("Yellow");
   public Text caiShen = new Text("CaiShen");
   public Text gemMachineSeed = new Text("GemMachineSeed");
   public Text sign = new Text("Sign");
   public Text levelRush = new Text("LevelRush");
   public Text vip1Reward = new Text("vip1Reward");
   public Text magicJower = new Text("magicJower");
   public Text mcard = new Text("mcard");
   public Text csFight = new Text("csfight");
   public Text gemCompose = new Text("gemCompose");
   public Text csChat = new Text("cschat");
   public Text flower = new Text("flower");
   public Text petDecompose = new Text("petdecompose");
   public Text couple = new Text("couple");
   public Text guild = new Text("guild");
   public Text mentor = new Text("Mentor");
   public Text couplePet = new Text("couplePet");
   public Text gboss = new Text("gboss");
   public Text newFight = new Text("NewFight");
   public Text masterFight = new Text("MasterFight");
   /**
    * Apart from tmeffectStarPak, this is the only value containing an underscore.
    */
   public Text dragonClone = new Text("dragon_clone");
}
