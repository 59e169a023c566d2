/*
 * Effect is the base type for the extra layers attached to a map object, and create is its
 * factory, mapping kind numbers 0 to 12 to one subclass each. Viewport asks each layer whether it
 * is visible and then draws it, either at once or after the whole grid depending on its kind. The
 * base methods do nothing, and isVisibleIn returns false.
 */
package app.game.behavior;

import engine.Actor;
import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.Rect;

public class Effect extends Actor {
    public int kind;
    public boolean active;
    public int posX;
    public int posY;
    public UnitAction target;
    public Effect() { this.target = (UnitAction) Effect.placeholder; }
    /**
     * Any kind outside 0 to 12 matches no case, so effect stays null and create returns null.
     * Callers must check for that before using the result.
     */
    public static Effect create(int kind) {
        Object effect = null;
        switch (kind) {
            case 0:
                effect = new TrailDrawer();
                break;
            case 1:
                effect = new IdleBehavior();
                break;
            case 2:
                effect = new TextBehavior();
                break;
            case 3:
                effect = new PassiveBehavior();
                break;
            case 4:
                effect = new SortedDrawBehavior();
                break;
            case 5:
                effect = new ShadowBehavior();
                break;
            case 6:
                effect = new BarBehavior();
                break;
            case 7:
                effect = new LabelBehavior();
                break;
            case 8:
                effect = new FlashEffect();
                break;
            case 9:
                effect = new ParticleBehavior();
                break;
            case 10:
                effect = new AttackBehavior();
                break;
            case 11:
                effect = new MapDrawer();
                break;
            case 12:
                effect = new PulseBehavior();
                break;
        }
        return (Effect) effect;
    }
    public void reset(){}
    public void attach(UnitAction ra){}
    /**
     * Viewport's culling keeps an off-screen object in the draw pass when any of its effects
     * returns false here. Under this base answer, an effect that does not override it keeps its
     * owner drawn.
     */
    public boolean isVisibleIn(Rect visibleRect){return false;}
    public void draw(Canvas2 g){}
    public void finish(){}
}
