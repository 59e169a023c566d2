/*
 * Parses reward text into ResourceChange entries and appends them to rewards. The text is split on
 * ';', each entry is trimmed, and empty entries are skipped. A non-empty entry is split on '|':
 * its first piece, lowercased, names the resource and its second piece is parsed as the amount.
 * Calling parseRewards again appends to the list rather than replacing it.
 */
package m.ay.meditation;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class RewardBundle extends Actor {
    public ObjectList rewards = null;

    public RewardBundle() {
        rewards = new ObjectList();
    }

    public final void parseRewards(Text charText) {
        ObjectList rawRewards = charText.split(';');
        int count = rawRewards.size();

        int loopIdx = 0;
        // The count check keeps the do-while from reading index 0 of an empty split.
        if (count > 0) {
            do {
                Text separator = (Text) rawRewards.get(loopIdx);
                Text trimmed = separator.trim();
                if (trimmed.length() > 0) {
                    Text keyLabel = null;
                    ResourceChange rc = new ResourceChange();
                    ObjectList piecesList = trimmed.split('|');
                    Text chunkText = (Text) piecesList.get(0);
                    keyLabel = chunkText.toLowerCase();

                    // soul maps to 0, gold to 1, yueli to 2 and reputation to 3; any other name
                    // falls back to 1, the same as gold.
                    Text compareTarget = new Text("soul");
                    boolean isCoinee = keyLabel.matches(compareTarget);
                    if (isCoinee) {
                        rc.type = 0;
                    } else {
                        compareTarget.value = "gold";
                        isCoinee = keyLabel.matches(compareTarget);
                        if (isCoinee) {
                            rc.type = 1;
                        } else {
                            compareTarget.value = "yueli";
                            isCoinee = keyLabel.matches(compareTarget);
                            if (isCoinee) {
                                rc.type = 2;
                            } else {
                                compareTarget.value = "reputation";
                                isCoinee = keyLabel.matches(compareTarget);
                                if (isCoinee) {
                                    rc.type = 3;
                                } else {
                                    rc.type = 1;
                                }
                            }
                        }
                    }

                    // The amount piece goes to Integer.parseInt as it is, so it must be an integer
                    // with no surrounding spaces, or parseInt throws NumberFormatException. E.g.
                    // 'Gold|100' gives type 1 with amount 100.
                    Text valueText = (Text) piecesList.get(1);
                    rc.amount = Integer.parseInt(valueText.value);
                    this.rewards.add(rc);
                }
                loopIdx = loopIdx + 1;
            } while (loopIdx < count);
        }
    }
}
