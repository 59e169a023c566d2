/*
 * Holds twelve dialog texts as public, non-final fields; each starts as its own new Text, so none
 * is null, and GameTexts keeps one instance as common.
 */
package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Texts shared by many dialogs (titles, buttons).
 */
public final class CommonTexts extends Actor {
	public Text dialogTitle = new Text();
	public Text promptText = new Text();
	public Text kingdomText = new Text();
	public Text viewReportText = new Text();
	public Text separator = new Text();
   /**
    * These titles are objects apart from TextStrings' fields of the same names, so setting one
    * leaves the other unchanged.
    */
   public Text errorTitle = new Text();
   public Text noticeTitle = new Text();
   public Text confirmTitle = new Text();
   public Text helpTitle = new Text();
   public Text defaultTitle = new Text();
   public Text okLabel = new Text();
    public Text alertTitle = new Text();
}
