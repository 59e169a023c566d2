package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Messages and hints shown in dialogs and panels.
 */
public final class TextStrings extends Actor {
   public Text confirmTitle = new Text();
   public Text errorTitle = new Text();
   public Text failText = new Text();
   public Text noPartnerText = new Text();
   public Text noticeText = new Text();
   public Text noticeTitle = new Text();
   public Text tipTitle = new Text();
   public Text titleText = new Text();
   public Text placeholderText = new Text();
   public Text defaultName = new Text();
   public Text defaultImage = new Text();
}
