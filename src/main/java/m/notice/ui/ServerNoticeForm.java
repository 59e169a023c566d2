/*
 * Shows the server notice panel. The panel fades in, optionally fetches the notices, fills a
 * scroll panel with one NoticeCell per loaded notice, and fades out to close. setupNoticeView must
 * run first, because it creates the page and layout that update, draw and runTasks use. The height
 * field carries a pending step, with -1 meaning none. runTasks moves that step into width and
 * resets height, so step 0 sends the request once and step 1 builds the rows once.
 * NoticeResponseHandler sets height to 1 when the reply arrives.
 */
package m.notice.ui;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ScrollPanel;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Response;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import m.notice.model.Notice;
import m.notice.model.NoticeKeys;
import m.notice.net.NoticeProtocol;

public final class ServerNoticeForm extends Group {
    public ScrollPanel dialog;
    public UiCache page;
    public LayoutNode layout;
    public Listener listener;

    public ServerNoticeForm() {
        this.bounds = ServerNoticeForm.formName();
    }

    public static Text formName() {
        return new Text("ServerNoticeForm");
    }

    @Override
    public final Widget findChild(Text key, boolean deep) {
        return Group.findChildAt(this, key, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    /**
     * Clears the page cache and updates the children on each pass. setupNoticeView sets the
     * listener to null, so the listener is notified only once something else assigns it.
     */
    @Override
    public final void update() {
        this.page.clear();
        Group.updateChildren(this);
        if (this.listener != null) {
            this.listener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 g) {
        this.layout.posX = (short)Widget.originX(this);
        this.layout.posY = (short)Widget.originY(this);
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.layout.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // 0 requests the notices from the server, 1 builds the list from the loaded ones
        if (this.height != -1) {
            // Moving the step into width and resetting height to -1 makes each step run only once.
            // width then holds the current state for the per-frame switch below.
            this.width = this.height;
            this.height = -1;
            switch (this.width) {
                case 0: {
                    // The handler keeps a reference to this form so that its 10900 reply can set
                    // height to 1.
                    NoticeResponseHandler handler = new NoticeResponseHandler();
                    handler.form = this;
                    NoticeProtocol.requestNotices(handler);
                    break;
                }
                case 1: {
                    // The scroll panel is created and placed in layout rect 14 only on the first
                    // build. Later builds reuse it.
                    if (this.dialog == null) {
                        this.dialog = new ScrollPanel();
                        this.dialog.clickable = false;
                        ScrollPanel.setVertical(this.dialog, false);
                        this.dialog.scrollPos = 0;
                        this.dialog.marginTop = 0;
                        this.dialog.marginLeft = 0;
                        this.dialog.gap = 0;
                        Group.addChild(this, this.dialog, null);
                        Rect area = this.layout.computeRect(14);
                        Widget.setBounds(this.dialog, area.x, area.y, area.width, area.height);
                    }
                    // Clearing first makes a second build replace the rows instead of adding
                    // duplicates.
                    this.dialog.children.clear();
                    int size = this.game.noticeList.notices.size();
                    for (int i = 0; i < size; ++i) {
                        Notice notice = (Notice)this.game.noticeList.notices.get(i);
                        NoticeCell cell = new NoticeCell();
                        cell.notice = notice;
                        GameState gs = GameState.getInstance();
                        cell.panel = gs.createUiCache();
                        cell.panel.loadScreen(169, -1);
                        cell.layout = cell.panel.createView(169);
                        // Rows without an image use resource ids 8 and 9. Rows with an image use 5
                        // and 6, and they get a new bitmap on sprite layer 2 built from the image
                        // text and the previous bitmap.
                        if (GameState.isNullOrEmpty(notice.image)) {
                            cell.layout.resourceId = 8;
                            cell.normalY = 8;
                            cell.selectedY = 9;
                        } else {
                            cell.layout.resourceId = 5;
                            cell.normalY = 5;
                            cell.selectedY = 6;
                            SpriteLayer sprite = (SpriteLayer)cell.layout.findById(2);
                            Response entry = sprite.bitmap;
                            (sprite.bitmap = new Response()).initialize(notice.image, entry);
                        }
                        cell.layout.hasPendingTasks();
                        // This is the height before any growth, and it serves as the floor for the
                        // row's final height.
                        int origHeight = cell.layout.height2;
                        TiledImageLayer subject = (TiledImageLayer)cell.layout.findById(1);
                        subject.image = notice.subject;
                        Rect imageArea = cell.layout.computeRect(3);
                        cell.layout.findById(3);
                        AnimatedLayer name = (AnimatedLayer)cell.layout.findById(3);
                        Text info = new Text();
                        Text timePart = NoticeKeys.lookupKey(481004);
                        // When endTime is above 0, the start and end are shown as two month-day
                        // dates joined by a dash. Otherwise the text for key 481006 replaces the
                        // range.
                        if (notice.endTime > 0) {
                            info = timePart.append(GameState.formatMonthDay(notice.startTime)).append("-").append(GameState.formatMonthDay(notice.endTime));
                        } else {
                            info = timePart.append(NoticeKeys.lookupKey(481006));
                        }
                        // The info text is the time part, then a bar, then the text for key
                        // 481005, then the notice context. It is laid out with the text settings
                        // of animated layer 3.
                        info = info.append("|");
                        info = info.append(NoticeKeys.lookupKey(481005));
                        info = info.append(notice.context);
                        TextPager pager = new TextPager();
                        // The pager wraps the text to the width of rect 3, the same rect whose
                        // height decides growth below.
                        pager.setSize(imageArea.width, cell.screenY);
                        pager.setOptions(name.speed, 0, 0, name.frameWidth, name.frameHeight, name.frameCount, name.direction, name.lineSpacing);
                        pager.layoutText(info);
                        pager.updateViewHeight();
                        // grow the cell when the text does not fit the text area
                        if (pager.viewHeight > imageArea.height) {
                            // For example, laid-out text 120 high in a rect 80 high adds 40 to the
                            // layout height, while shorter text leaves the height unchanged.
                            cell.layout.height2 += pager.viewHeight - imageArea.height;
                        }
                        name.name = info;
                        // The row takes the larger of its original and grown heights, so it never
                        // becomes shorter than the template.
                        cell.screenY = MathUtil.max(origHeight, cell.layout.height2);
                        Group.addChild(this.dialog, cell, null);
                    }
                    break;
                }
            }
        }
        // This runs every frame. In state 1, a renderFrame result of 60 plays sound 0, starts a
        // fade from 255 to 0 and hands the form to DialogManager.show. Every path ends by
        // dispatching input to the children.
        switch (this.width) {
            case 1: {
                switch (this.layout.renderFrame()) {
                    case 60: {
                        this.game.sound.play(0);
                        FadeAction fade = new FadeAction();
                        FadeAction.start(fade, this, true, 6, 255, 0);
                        app.dialog.DialogManager.show(this, fade);
                        Group.dispatchInput(this);
                        return;
                    }
                }
                Group.dispatchInput(this);
                return;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    public final void setupNoticeView(boolean isShow) {
        this.page = this.game.createUiCache();
        this.listener = null;
        this.page.loadScreen(169, -1);
        this.layout = this.page.createView(169);
        this.layout.width2 = (short)this.screenX;
        this.layout.height2 = (short)this.screenY;
        // true queues step 0, which sends the request. false skips the request and builds the rows
        // from notices already in the list.
        this.height = isShow ? 0 : 1;
        FadeAction fade = new FadeAction();
        // The form fades from 0 to 255 over 6 while interaction begins over the full layout size.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, this.layout.width2, this.layout.height2);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
