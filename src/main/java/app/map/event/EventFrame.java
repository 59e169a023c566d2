/*
 * Base class for the event pages that EventScreen hosts. createFrame maps an event kind to a
 * subclass. The screen then calls setOwner and update on the page, forwards each rendered button
 * id to handleEvent, and calls draw.
 */
package app.map.event;

import app.mathutil.Canvas2;
import app.mathutil.Text;
import engine.Actor;

// EventScreen 按事件类型挂上的事件页基类。它们负责显示当前 tile 动作，
// 并把输入事件翻译成对 tile 数据的修改。
public class EventFrame extends Actor {
    /**
     * Starts out as the active screen cast to EventScreen. EventListener and EventScreen.setup
     * still call setOwner right after createFrame, so the page points at the screen that created
     * it.
     */
    public EventScreen owner = (EventScreen) activeScreen;

    // createFrame 只是按 eventKind 选择具体事件页，未知类型返回 null。
    public static EventFrame createFrame(int eventKind) {
        EventFrame page;
        switch (eventKind) {
            case 0:
                page = new GridPanel();
                break;
            case 1:
                page = new ShowerFrame();
                break;
            default:
                new Text("未知类型的MapEventFrame");
                page = null;
                break;
        }
        return page;
    }

    public void update() {
    }

    public void handleEvent(int eventId) {
    }

    public void setOwner(EventScreen owner) {
        this.owner = owner;
    }

    public void draw(Canvas2 canvas) {
    }
}
