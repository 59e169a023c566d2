/*
 * Holds the short label texts that GameTexts exposes as labels, as public, non-final fields that
 * each start as their own new Text, so none is null or shared and any can be replaced by
 * assignment. The fields sit in groups: tab and count labels, attribute names, claim buttons and
 * stat labels, fourteen bonus names, shop images and the invite tab.
 */
package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Short labels (attribute names, bonus names) shown beside values.
 */
public final class TextLabels extends Actor {
	public Text crossLabel = new Text();
	public Text worldLabel = new Text();
	public Text guildLabel = new Text();
	public Text secondTab = new Text();
	public Text countLabel = new Text();
	/**
	 * The attribute names from baojiAttr to wuLiAttr run in alphabetical order of their field
	 * names.
	 */
	public Text baojiAttr = new Text();
	public Text bishaAttr = new Text();
	public Text faShuAttr = new Text();
	public Text ffAttr = new Text();
	public Text fgAttr = new Text();
	public Text gedangAttr = new Text();
	public Text hitAttr = new Text();
	public Text hpAttr = new Text();
	public Text jfAttr = new Text();
	public Text jgAttr = new Text();
	public Text jueJiAttr = new Text();
	public Text jueZhaoAttr = new Text();
	public Text pfAttr = new Text();
	public Text pgAttr = new Text();
	public Text pojiAttr = new Text();
	public Text renxingAttr = new Text();
	public Text shanbiAttr = new Text();
	public Text wuLiAttr = new Text();
	public Text claimButton = new Text();
	public Text claimedButton = new Text();
	/**
	 * This hpLabel is a separate object from TextStrings.hpLabel, so each has to be set on its
	 * own.
	 */
	public Text hpLabel = new Text();
	public Text normalAttackLabel = new Text();
	public Text normalDefenseLabel = new Text();
	public Text skillAttackLabel = new Text();
	public Text skillDefenseLabel = new Text();
	public Text magicDefenseLabel = new Text();
	public Text magicAttackLabel = new Text();
   // The gem compose bonuses' names
   public Text firstBonusName = new Text();
   /**
    * The bonus names are fourteen separate fields with no array over them, so code that picks one
    * by number has to map it to its field by hand.
    */
   public Text secondBonusName = new Text();
   public Text thirdBonusName = new Text();
   public Text fourthBonusName = new Text();
   public Text fifthBonusName = new Text();
   public Text sixthBonusName = new Text();
   public Text seventhBonusName = new Text();
   public Text eighthBonusName = new Text();
   public Text ninthBonusName = new Text();
   public Text tenthBonusName = new Text();
   public Text eleventhBonusName = new Text();
   public Text twelfthBonusName = new Text();
   public Text thirteenthBonusName = new Text();
   public Text fourteenthBonusName = new Text();
   // Guild shop images
   public Text buyEnabledImage = new Text();
   public Text soldOutImage = new Text();
   /**
    * This is a different object from CommonTexts.defaultTitle; a value set on one does not show on
    * the other.
    */
   public Text defaultTitle = new Text();
   // Names of the seven pet gift slots (HP, PG, PF, JG, JF, FF, FG), shown over the gift panel.
   // The system menu's invite tab
   public Text inviteTab = new Text();
}
