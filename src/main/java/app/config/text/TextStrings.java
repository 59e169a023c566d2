/*
 * Holds the message and hint texts that GameTexts exposes as strings, as public, non-final fields
 * that each start as their own new Text. The fields are grouped by comment: breeding and bonus
 * lines, gem attribute names and artifact titles, guild texts, then dialog titles and the role and
 * mentor views. Several names repeat fields of CommonTexts and TextLabels but refer to separate
 * objects.
 */
package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Messages and hints shown in dialogs and panels.
 */
public final class TextStrings extends Actor {
	public Text breedNotice = new Text();
	public Text petCountLabel = new Text();
	public Text ultimateSkillLabel = new Text();
	/**
	 * bonusLabel1 to bonusLabel17 are seventeen separate fields with no list over them, so a loop
	 * by index has to name each one.
	 */
	public Text bonusLabel1 = new Text();
	public Text bonusLabel2 = new Text();
	public Text bonusLabel3 = new Text();
	public Text bonusLabel4 = new Text();
	public Text bonusLabel5 = new Text();
	public Text bonusLabel6 = new Text();
	public Text bonusLabel7 = new Text();
	public Text bonusLabel8 = new Text();
	public Text bonusLabel9 = new Text();
	public Text bonusLabel10 = new Text();
	public Text bonusLabel11 = new Text();
	public Text bonusLabel12 = new Text();
	public Text bonusLabel13 = new Text();
	public Text bonusLabel14 = new Text();
	public Text bonusLabel15 = new Text();
	public Text bonusLabel16 = new Text();
	public Text bonusLabel17 = new Text();
	/**
	 * This dialogTitle is its own object, not CommonTexts.dialogTitle.
	 */
	public Text dialogTitle = new Text();
	public Text conditionLabel = new Text();
	public Text emptyText = new Text();
   // Gem attribute names, artifact dialog titles
	public Text attackLabel = new Text();
	public Text defenseLabel = new Text();
	public Text magicLabel = new Text();
	public Text resistLabel = new Text();
	public Text speedLabel = new Text();
	public Text criticalLabel = new Text();
	public Text evasionLabel = new Text();
	public Text luckLabel = new Text();
	public Text wisdomLabel = new Text();
	public Text vitalityLabel = new Text();
	public Text accuracyLabel = new Text();
	public Text blockLabel = new Text();
	public Text charmLabel = new Text();
	/**
	 * TextLabels has another hpLabel; the two are set and read apart.
	 */
	public Text hpLabel = new Text();
	public Text safeUpgradeTitle = new Text();
	public Text unlockTitle = new Text();
	public Text refreshTitle = new Text();
	public Text levelPrefix = new Text();
	public Text requestMessage = new Text();
   // Guild texts
	public Text cityIndicator = new Text();
	public Text confirmMessage = new Text();
	public Text resourceHint = new Text();
	public Text blockedTip = new Text();
	public Text joinTip = new Text();
	public Text iconMk = new Text();
	public Text iconMl = new Text();
	public Text guildText = new Text();
	public Text visitWarning = new Text();
	public Text tradeReadyTitle = new Text();
	public Text tradeReadyHint = new Text();
	public Text tradeEmptyHint = new Text();
	public Text tradeBuyTitle = new Text();
	public Text tradeSpeedUpTitle = new Text();
	public Text timeoutText = new Text();
	public Text noticeText = new Text();
	public Text dialogIcon = new Text();
	public Text newline = new Text();
	public Text escortOwnerText = new Text();
	public Text escortOtherText = new Text();
	public Text exchangeItemLabel = new Text();
	public Text exchangePetLabel = new Text();
	public Text gachaInfoTitle = new Text();
	// Dialog titles, the server choice hint and the role and mentor views' texts
	public Text confirmTitle = new Text();
	public Text errorTitle = new Text();
	public Text failText = new Text();
	public Text noPartnerText = new Text();
	public Text noticeTitle = new Text();
	public Text tipTitle = new Text();
	public Text titleText = new Text();
	public Text placeholderText = new Text();
	public Text defaultName = new Text();
	public Text defaultImage = new Text();
	public Text headerTemplate = new Text();
}
