/*
 * Handles the server reply to the spin request sent by LuckyWheelScreen. For response 8400, it
 * stores any won gem, updates the schedule and the labels, then finds the slot with that gem and
 * queues the spinning state with a target angle and a start speed.
 */
package app.lucky.wheel;

import game.gem.Gem;
import app.level.data.LevelSchedule;
import app.json.JsonObject;
import app.mathutil.FixedMath;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class PrizeResultHandler extends BaseHandler {
    public LuckyWheelScreen screen;

    public PrizeResultHandler() {
        // The sending screen replaces this value with itself before the request goes out.
        screen = (LuckyWheelScreen)BaseHandler.EMPTY;
    }

    @Override
    public final void onError(int errorCode) {}

    @Override
    public final void onResponse(Response response) {
        Response msg = response;
        switch (response.code) {
            case 8400: { // prize draw result
                LuckyWheelScreen s = screen;
                JsonObject json = ((OwnerHolder) msg).owner;
                // Slots were built from the same gem list, so segCount matches the slot count.
                int segCount = s.schedule.getGems().values.length;
                JsonObject gemData = json.getObject(new Text("gem"));
                int wonGemId;
                // Without a gem object, wonGemId is 0, and only a slot whose gem id is 0 would
                // match it.
                if (gemData != null) {
                    Gem gem = new Gem();
                    gem.readSave(gemData);
                    s.game.gems.addGem(gem);
                    wonGemId = gem.gemId;
                } else {
                    wonGemId = 0;
                }
                LevelSchedule schedule = s.schedule;
                // Clearing hasGems hides the wheel's centre sprite; drawTimes grows before
                // refreshLabels so the remaining count drops.
                schedule.hasGems = false;
                schedule.drawTimes++;
                s.refreshLabels();
                s.nextState = LuckyWheelScreen.STATE_SPINNING;
                for (int i = 0; i < segCount; i++) {
                    WheelSlot slot = (WheelSlot)s.slots.get(i);
                    if (slot.unit.gemId == wonGemId) {
                        s.selectedSlot = slot;
                        break;
                    }
                }
                // Java's % keeps the sign, so the starting -900000 stays -900000 while larger
                // angles wrap into one turn.
                s.spinAngle %= 3600000;
                // four extra full turns, then stop on the won slot with a small random offset
                s.targetAngle = s.selectedSlot.angle + 14400000;
                // Moves the stop by up to a quarter sector either way: 8 slots give overlap
                // 225000, so nextInt gets -112500 and 112500.
                int overlap = 3600000 / segCount / 2;
                int low = (0 - overlap) / 2;
                int high = overlap / 2;
                s.targetAngle = s.game.random.nextInt(low, high) + s.targetAngle;
                // The start speed is derived from the remaining distance and the 2000-per-tick
                // slowdown of the spinning state, with the shifts by 6 scaling the value around
                // FixedMath.sqrt.
                s.spinSpeed = FixedMath.sqrt((s.targetAngle - s.spinAngle) * 2 / 2000 << 6) * 2000 >> 6;
                break;
            }
        }
    }
}
