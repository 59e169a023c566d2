package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Messages and hints shown in dialogs and panels.
 */
public final class TextStrings extends Actor {
   public Text conditionLabel = new Text();
   public Text emptyText = new Text();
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
}
