package app.scene3;

import app.model3.SoundManager;
import app.config.GameState;
import config.Settings;
import engine.Actor;
import core.mathutil.Cache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class SceneLoader extends Scene {
    public boolean started;

    @Override
    public Widget findChild(Text name, boolean search) {
        return Group.findChildAt(this, name, search);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        Group.updateChildren(this);
        game.sceneManager.reset();
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action cb) {
        Group.addChild(this, child, cb);
    }

    @Override
    public void draw(Canvas2 gfx) {
        Group.drawChildren(this, gfx);
        GameState.drawHeader(gfx);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void removeChild(Widget child, Action cb) {
        Group.removeChild(this, child, cb);
    }

    @Override
    public void runTasks() {
        // The started flag makes the screen setup run once, on the first tick, while layout and
        // input dispatch below run every tick.
        if (!started) {
            started = true;
            game.sceneManager.start();
            SoundManager sounds = game.sound;
            // The cache and pending text are reset before the zone screen is built, so the new
            // screen starts without leftovers from the prior zone.
            Cache.clear();
            Settings.getInstance().pendingText = new Text();
            // These zone ids must stay in step with Scene.create, which picks the matching scene
            // class; both send zone 13 and unknown ids to the findback branch.
            switch (game.zoneId) {
                case 0:
                case 4:
                case 26:
                    {
                        app.startup.scene3.menu.MenuScreen view = new app.startup.scene3.menu.MenuScreen();
                        // Every branch allocates layer slot 2 and uses it as the full-size panel;
                        // the panel must be fetched after allocation and sized to the view.
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        // Style is 0 on every branch except the stage1 zones (1, 10) and zone 12,
                        // which use style 1.
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        Group.addChild(this, view, null);
                        break;
                    }
                case 1:
                case 10:
                    {
                        app.startup.scene3.stage1.Stage1Screen view = new app.startup.scene3.stage1.Stage1Screen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 1;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        // With quick start set, the view begins at step 1 rather than 0; only
                        // zones 1, 10, 2, 6, 7, 12, 18, 28 and 29 honour this flag.
                        if (Settings.getInstance().quickStart) {
                            view.step = 1;
                        } else {
                            view.step = 0;
                        }
                        // Only the stage1 zones hide the bar unconditionally; the findback branch
                        // hides it only when the options hold the HideBar key.
                        view.game.uiOptions.hideBar();
                        Group.addChild(this, view, null);
                        break;
                    }
                case 2:
                    {
                        app.startup.scene3.sync.SyncScreen view = new app.startup.scene3.sync.SyncScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.step = 1;
                        } else {
                            view.step = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                case 3:
                    {
                        m.ar.b.step.StepScreen view = new m.ar.b.step.StepScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 5:
                    {
                        m.ar.b.flow.FlowScreen view = new m.ar.b.flow.FlowScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 6:
                    {
                        app.startup.scene3.login.LoginScreen view = new app.startup.scene3.login.LoginScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.step = 1;
                        } else {
                            view.step = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                case 7:
                    {
                        app.startup.scene3.load.LoadScreen view = new app.startup.scene3.load.LoadScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.step = 1;
                        } else {
                            view.step = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                case 8:
                case 9:
                    {
                        app.startup.scene3.one.SceneOneScreen view = new app.startup.scene3.one.SceneOneScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 11:
                    {
                        app.startup.scene3.velnolix.VelnoLixScreen view = new app.startup.scene3.velnolix.VelnoLixScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 12:
                    {
                        app.startup.scene3.first.FirstScreen view = new app.startup.scene3.first.FirstScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 1;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.step = 1;
                        } else {
                            view.step = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                case 14:
                    {
                        app.startup.scene3.relogin.ReloginScreen view = new app.startup.scene3.relogin.ReloginScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 15:
                    {
                        app.startup.scene3.login2.Login2Screen view = new app.startup.scene3.login2.Login2Screen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 16:
                    {
                        m.ar.b.route.RouteScreen view = new m.ar.b.route.RouteScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 17:
                    {
                        app.startup.scene3.startup2.Startup2Screen view = new app.startup.scene3.startup2.Startup2Screen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 18:
                    {
                        app.startup.scene3.resume.ResumeScreen view = new app.startup.scene3.resume.ResumeScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.step = 1;
                        } else {
                            view.step = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                case 19:
                    {
                        app.startup.scene3.boot.BootScreen view = new app.startup.scene3.boot.BootScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 20:
                    {
                        app.startup.scene3.account.AccountScreen view = new app.startup.scene3.account.AccountScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 21:
                    {
                        app.startup.scene3.stage2.Stage2Screen view = new app.startup.scene3.stage2.Stage2Screen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 22:
                    {
                        app.startup.scene3.three.SceneThreeScreen view = new app.startup.scene3.three.SceneThreeScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 23:
                    {
                        app.startup.scene3.start.StartScreen view = new app.startup.scene3.start.StartScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 24:
                    {
                        app.startup.scene3.guest.GuestScreen view = new app.startup.scene3.guest.GuestScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 25:
                    {
                        app.startup.scene3.third.ThirdScreen view = new app.startup.scene3.third.ThirdScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 27:
                    {
                        app.startup.scene3.two.SceneTwoScreen view = new app.startup.scene3.two.SceneTwoScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 28:
                case 29:
                    {
                        app.startup.scene3.join.JoinScreen view = new app.startup.scene3.join.JoinScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.step = 1;
                        } else {
                            view.step = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                case 30:
                    {
                        app.startup.scene3.save.SaveScreen view = new app.startup.scene3.save.SaveScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 31:
                    {
                        app.startup.scene3.second.SecondScreen view = new app.startup.scene3.second.SecondScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                default:
                    {
                        app.startup.scene3.findback.FindbackScreen view = new app.startup.scene3.findback.FindbackScreen();
                        view.layers.allocate(2, -1);
                        view.panel = view.layers.get(2);
                        view.panel.style = 0;
                        view.panel.setBounds(0, 0, view.width, view.height);
                        view.step = 0;
                        Text hideBarKey = new Text("HideBar");
                        // The key lookup guards the hide, so the bar stays visible unless that
                        // option exists.
                        if (view.game.uiOptions.has(hideBarKey)) {
                            view.game.uiOptions.hideBar();
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
            }
        }
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public void setContent(Actor content) {
    }

    @Override
    public Actor renderFrame() {
        return null;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    @Override
    public void createCopy() {
    }

    @Override
    public int isEnabled() {
        return -1;
    }

    @Override
    public boolean isLocked() {
        return false;
    }
}
