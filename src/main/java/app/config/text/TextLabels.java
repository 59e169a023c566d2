package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Short labels (attribute names, bonus names) shown beside values.
 */
public final class TextLabels extends Actor {
	// Part V
	public Text countLabel = new Text();
	// Part Y2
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
}
