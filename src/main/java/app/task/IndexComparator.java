/*
 * Orders actors, each cast to PlayerInfo, by ascending lastLogin using the integer difference of
 * the two values.
 */
package app.task;

import app.model3.PlayerInfo;
import app.stack.ViewSorter;
import engine.Actor;

public final class IndexComparator  extends ViewSorter {


    @Override
    public final int compare(Actor a, Actor b) 
    {
    
        PlayerInfo pa = (PlayerInfo) a;
        PlayerInfo pb = (PlayerInfo) b;
        return pa.lastLogin - pb.lastLogin;
    }

}
