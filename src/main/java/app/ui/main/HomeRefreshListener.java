/*
 * When notified, plays a sound, saves the list's selected index into the home screen's state and
 * closes the screen, passing that index in a HeatList packet.
 */
package app.ui.main;

import engine.Actor;
import app.mathutil.HeatList;
import app.ui.Listener;

public final class HomeRefreshListener extends Listener {

    public HomeScreen home;
    public int tick;

    public HomeRefreshListener() {
        home = (HomeScreen) placeholder;
    }

    @Override
    public final void onComplete(Actor object) {
        HomeScreen s = home;
        s.host.sound.play(0);
        s.state = s.scene.selectedIndex;
        HeatList packet = new HeatList();
        packet.value = s.state;
        s.sendPacket(packet);
    }
}
