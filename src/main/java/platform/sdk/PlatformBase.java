/*
 * Gives the default channel behaviour: most operations do nothing, isLoggedIn and isInitialized
 * report true, and login at once posts a LoginEvent to the renderer as state 70 with a fixed user
 * id and login type 2. Subclasses override these calls for a real channel SDK. postMessage queues
 * event codes and components in two parallel static lists, and getInstance returns the first
 * queued component, or null when none is queued. Each instance also keeps a list of command Texts
 * that matchesAny tests a given Text against.
 */
package platform.sdk;

import engine.BaseRenderer;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public class PlatformBase extends BaseRenderer
{
    private static ObjectList instances = new ObjectList();
    private static IntList dispatcher = new IntList();
    private ObjectList listeners;
    
    protected PlatformBase() {
        this.listeners = new ObjectList();
    }
    
    public static void initialize() {
    }
    
    public static void release() {
    }
    
    public static void clearCache() {
    }
    
    /**
     * The first component posted stays the instance, since these lists are only ever appended to.
     */
    public static PlatformBase getInstance() {
        return (instances.size() > 0) ? ((PlatformBase)instances.get(0)) : null;
    }
    
    public static void postMessage(int event, PlatformBase component) {
        // Both lists grow together, so an event code and its component share the same index.
        dispatcher.add(event);
        instances.add(component);
    }
    
    public int getPlatformCode() {
        return 0;
    }
    
    public Text getChannelName() {
        return new Text("HF");
    }
    
    public void enterGame(Text string) {
    }
    
    /**
     * Tells the channel the player has entered the game world; the plain platform has nothing to tell.
     */
    public void notifyEnterGame() {
    }
    
    public void login() {
        LoginEvent event = new LoginEvent();
        event.userId = new Text("OOXX");
        event.loginType = 2;
        renderer.setState(70, event);
    }
    
    public void updateLoginInfo(Text partyName, Text loginMode) {
    }
    
    public void logout() {
    }
    
    public boolean isLoggedIn() {
        return true;
    }
    
    public void enterPlatform() {
    }
    
    public void resume() {
    }
    
    public void pause() {
    }
    
    public void enterBBS() {
    }
    
    /**
     * Hides the channel's floating tool bar; channels without one do nothing.
     */
    public void hideBar() {
    }
    
    public boolean isInitialized() {
        return true;
    }
    
    public void pay(PaymentOrder order) {
    }
    
    public final void setListeners(ObjectList eventList) {
        // Replaces the whole list; until this runs, the constructor's empty list makes matchesAny
        // return false.
        this.listeners = eventList;
    }
    
    public final boolean matchesAny(Text text) {
        boolean found = false;
        
        // Linear scan that stops at the first listener Text that text.matches accepts; an empty
        // list gives false.
        for (int i = 0; i < this.listeners.size(); ++i) {
            if (text.matches((Text)this.listeners.get(i))) {
                found = true;
                break;
            }
        }
        
        return found;
    }
}
