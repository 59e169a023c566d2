/*
 * Scene that, on its first task pass, sets up shared caches, builds the screen object for the
 * current zone id and adds it as a child. Every pass, including the first, then lays out children
 * and dispatches input. The switch covers the same zone ids and groupings as Scene.create. Each
 * screen is prepared the same way: load resources, create a view, set its resource id, size it to
 * the screen and set an initial state field. runTasks pushes one pak cache layer on the first
 * pass, and update pops a layer after each child update.
 */
package app.scene3;

import app.model3.SoundManager;
import app.config.GameState;
import config.Settings;
import engine.Actor;
import app.render.TextTexture;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class SceneLoader extends Scene {
    /**
     * Set on the first runTasks call, so the setup below runs only once per loader instance.
     */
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
        // Children are updated before the pak cache layer is popped.
        Group.updateChildren(this);
        game.pakCache.popLayer();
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
        if (!started) {
            started = true;
            // The pak cache layer is pushed, and the text texture cache and Settings' pending text
            // are reset, before any screen loads its resources.
            game.pakCache.pushLayer();
            SoundManager sounds = game.sound;
            TextTexture.clearCache();
            Settings.getInstance().pendingText = new Text();
            // The zone id is read once, on the first pass, so a later change to it does not
            // rebuild the screen.
            switch (game.zoneId) {
                // Menu zones 0, 4 and 26 share one screen type. This case sets no initial state
                // field, unlike the others.
                case 0:
                case 4:
                case 26:
                    {
                        // Each case declares view inside its own block, which lets the same local
                        // name hold a different screen type per case.
                        app.flow.menu.MenuState view = new app.flow.menu.MenuState();
                        // In every case loadScreen(2, -1) runs before createView(2) on the same
                        // helper object, and the created view is stored on the screen.
                        view.assets.loadScreen(2, -1);
                        view.settings = view.assets.createView(2);
                        view.settings.resourceId = 0;
                        // The view is sized to the full width and height of the screen object that
                        // owns it.
                        view.settings.setBounds(0, 0, view.width, view.height);
                        // Every case adds its screen with a null action.
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zones 1 and 10 use resource id 1 and hide the platform bar unconditionally,
                // whereas the default case hides it only on a key match.
                case 1:
                case 10:
                    {
                        app.menu.recover.stage1.Scene view = new app.menu.recover.stage1.Scene();
                        view.state.loadScreen(2, -1);
                        view.view = view.state.createView(2);
                        view.view.resourceId = 1;
                        view.view.setBounds(0, 0, view.width, view.height);
                        // quickStart selects the starting state, 1 when set and 0 otherwise. The
                        // same rule appears in zones 2, 6, 7, 12, 18, 28 and 29.
                        if (Settings.getInstance().quickStart) {
                            view.nextState = 1;
                        } else {
                            view.nextState = 0;
                        }
                        // The bar is hidden before the screen is added as a child.
                        view.game.platform.hideBar();
                        Group.addChild(this, view, null);
                        break;
                    }
                case 2:
                    {
                        m.ar.b.sync.SyncTask view = new m.ar.b.sync.SyncTask();
                        view.clock.loadScreen(2, -1);
                        view.model = view.clock.createView(2);
                        view.model.resourceId = 0;
                        view.model.setBounds(0, 0, view.width, view.height);
                        // Here the starting value goes into the field named height, assigned after
                        // setBounds has already read height for the view size.
                        if (Settings.getInstance().quickStart) {
                            view.height = 1;
                        } else {
                            view.height = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zones 3, 5 and 16 share the loader, session and status pattern and start with
                // status 0.
                case 3:
                    {
                        m.ar.b.step.StepScreen view = new m.ar.b.step.StepScreen();
                        view.loader.loadScreen(2, -1);
                        view.session = view.loader.createView(2);
                        view.session.resourceId = 0;
                        view.session.setBounds(0, 0, view.width, view.height);
                        view.status = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 5:
                    {
                        m.ar.b.flow.FlowScreen view = new m.ar.b.flow.FlowScreen();
                        view.loader.loadScreen(2, -1);
                        view.session = view.loader.createView(2);
                        view.session.resourceId = 0;
                        view.session.setBounds(0, 0, view.width, view.height);
                        view.status = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zone 6 keeps its starting phase in nextPhase, chosen by quickStart. Zone 14 uses
                // the same field but starts at 0.
                case 6:
                    {
                        m.ar.b.login.LoginScene view = new m.ar.b.login.LoginScene();
                        view.loader.loadScreen(2, -1);
                        view.layout = view.loader.createView(2);
                        view.layout.resourceId = 0;
                        view.layout.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.nextPhase = 1;
                        } else {
                            view.nextPhase = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zone 7 follows the zone 2 pattern with a different screen type, including the
                // quickStart value stored in height.
                case 7:
                    {
                        m.ar.b.load.LoadTask view = new m.ar.b.load.LoadTask();
                        view.clock.loadScreen(2, -1);
                        view.model = view.clock.createView(2);
                        view.model.resourceId = 0;
                        view.model.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.height = 1;
                        } else {
                            view.height = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zones 8, 9, 11, 19, 22, 25, 27, 30 and 31 set height to 0 whatever quickStart
                // is.
                case 8:
                case 9:
                    {
                        app.scene.one.SceneOneTask view = new app.scene.one.SceneOneTask();
                        view.uiCache.loadScreen(2, -1);
                        view.layout = view.uiCache.createView(2);
                        view.layout.resourceId = 0;
                        view.layout.setBounds(0, 0, view.width, view.height);
                        view.height = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 11:
                    {
                        app.velnolix.VelnoLixScene view = new app.velnolix.VelnoLixScene();
                        view.stage.loadScreen(2, -1);
                        view.view = view.stage.createView(2);
                        view.view.resourceId = 0;
                        view.view.setBounds(0, 0, view.width, view.height);
                        view.height = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zone 12 is the only case besides zones 1 and 10 that sets resource id 1, and its
                // height follows quickStart.
                case 12:
                    {
                        app.flow.first.FirstFlowScene view = new app.flow.first.FirstFlowScene();
                        view.resources.loadScreen(2, -1);
                        view.session = view.resources.createView(2);
                        view.session.resourceId = 1;
                        view.session.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.height = 1;
                        } else {
                            view.height = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                case 14:
                    {
                        m.ar.b.relogin.ReloginScene view = new m.ar.b.relogin.ReloginScene();
                        view.loader.loadScreen(2, -1);
                        view.layout = view.loader.createView(2);
                        view.layout.resourceId = 0;
                        view.layout.setBounds(0, 0, view.width, view.height);
                        view.nextPhase = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zones 15, 20 and 24 share the assets, screen and pendingState pattern and start
                // at state 0.
                case 15:
                    {
                        m.ar.b.login2.LoginFlow view = new m.ar.b.login2.LoginFlow();
                        view.assets.loadScreen(2, -1);
                        view.screen = view.assets.createView(2);
                        view.screen.resourceId = 0;
                        view.screen.setBounds(0, 0, view.width, view.height);
                        view.pendingState = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 16:
                    {
                        m.ar.b.route.RouteScreen view = new m.ar.b.route.RouteScreen();
                        view.loader.loadScreen(2, -1);
                        view.session = view.loader.createView(2);
                        view.session.resourceId = 0;
                        view.session.setBounds(0, 0, view.width, view.height);
                        view.status = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 17:
                    {
                        app.startup2.StartupScene view = new app.startup2.StartupScene();
                        view.manager.loadScreen(2, -1);
                        view.state = view.manager.createView(2);
                        view.state.resourceId = 0;
                        view.state.setBounds(0, 0, view.width, view.height);
                        view.nextStep = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zones 18, 28 and 29 choose pendingStep from quickStart, whereas zone 23, with
                // the same fields, starts at 0.
                case 18:
                    {
                        app.flow.resume.ResumeState view = new app.flow.resume.ResumeState();
                        view.helper.loadScreen(2, -1);
                        view.session = view.helper.createView(2);
                        view.session.resourceId = 0;
                        view.session.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.pendingStep = 1;
                        } else {
                            view.pendingStep = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                case 19:
                    {
                        app.flow.boot.BootState view = new app.flow.boot.BootState();
                        view.assets.loadScreen(2, -1);
                        view.settings = view.assets.createView(2);
                        view.settings.resourceId = 0;
                        view.settings.setBounds(0, 0, view.width, view.height);
                        view.height = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 20:
                    {
                        m.ar.b.account.AccountFlow view = new m.ar.b.account.AccountFlow();
                        view.assets.loadScreen(2, -1);
                        view.screen = view.assets.createView(2);
                        view.screen.resourceId = 0;
                        view.screen.setBounds(0, 0, view.width, view.height);
                        view.pendingState = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zone 21 uses the same recover-screen fields as zones 1 and 10, but with resource
                // id 0, a fixed nextState of 0 and no bar hiding.
                case 21:
                    {
                        app.menu.recover.stage2.Scene view = new app.menu.recover.stage2.Scene();
                        view.state.loadScreen(2, -1);
                        view.view = view.state.createView(2);
                        view.view.resourceId = 0;
                        view.view.setBounds(0, 0, view.width, view.height);
                        view.nextState = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 22:
                    {
                        app.scene.three.SceneThreeTask view = new app.scene.three.SceneThreeTask();
                        view.uiCache.loadScreen(2, -1);
                        view.layout = view.uiCache.createView(2);
                        view.layout.resourceId = 0;
                        view.layout.setBounds(0, 0, view.width, view.height);
                        view.height = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 23:
                    {
                        app.flow.start.StartState view = new app.flow.start.StartState();
                        view.helper.loadScreen(2, -1);
                        view.session = view.helper.createView(2);
                        view.session.resourceId = 0;
                        view.session.setBounds(0, 0, view.width, view.height);
                        view.pendingStep = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 24:
                    {
                        m.ar.b.guest.GuestFlow view = new m.ar.b.guest.GuestFlow();
                        view.assets.loadScreen(2, -1);
                        view.screen = view.assets.createView(2);
                        view.screen.resourceId = 0;
                        view.screen.setBounds(0, 0, view.width, view.height);
                        view.pendingState = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 25:
                    {
                        app.flow.third.ThirdFlowScene view = new app.flow.third.ThirdFlowScene();
                        view.resources.loadScreen(2, -1);
                        view.session = view.resources.createView(2);
                        view.session.resourceId = 0;
                        view.session.setBounds(0, 0, view.width, view.height);
                        view.height = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 27:
                    {
                        app.scene.two.SceneTwoTask view = new app.scene.two.SceneTwoTask();
                        view.uiCache.loadScreen(2, -1);
                        view.layout = view.uiCache.createView(2);
                        view.layout.resourceId = 0;
                        view.layout.setBounds(0, 0, view.width, view.height);
                        view.height = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 28:
                case 29:
                    {
                        app.flow.join.JoinState view = new app.flow.join.JoinState();
                        view.helper.loadScreen(2, -1);
                        view.session = view.helper.createView(2);
                        view.session.resourceId = 0;
                        view.session.setBounds(0, 0, view.width, view.height);
                        if (Settings.getInstance().quickStart) {
                            view.pendingStep = 1;
                        } else {
                            view.pendingStep = 0;
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
                case 30:
                    {
                        m.ar.b.save.SaveTask view = new m.ar.b.save.SaveTask();
                        view.clock.loadScreen(2, -1);
                        view.model = view.clock.createView(2);
                        view.model.resourceId = 0;
                        view.model.setBounds(0, 0, view.width, view.height);
                        view.height = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                case 31:
                    {
                        app.flow.second.SecondFlowScene view = new app.flow.second.SecondFlowScene();
                        view.resources.loadScreen(2, -1);
                        view.session = view.resources.createView(2);
                        view.session.resourceId = 0;
                        view.session.setBounds(0, 0, view.width, view.height);
                        view.height = 0;
                        Group.addChild(this, view, null);
                        break;
                    }
                // Zone 13 and every id not listed land here, matching the default in Scene.create.
                default:
                    {
                        app.menu.recover.findback.Scene view = new app.menu.recover.findback.Scene();
                        view.state.loadScreen(2, -1);
                        view.view = view.state.createView(2);
                        view.view.resourceId = 0;
                        view.view.setBounds(0, 0, view.width, view.height);
                        view.nextState = 0;
                        // The bar is hidden only if the platform matches the HideBar key.
                        Text hideBarKey = new Text("HideBar");
                        if (view.game.platform.matchesAny(hideBarKey)) {
                            view.game.platform.hideBar();
                        }
                        Group.addChild(this, view, null);
                        break;
                    }
            }
        }
        // This runs after the new screen has been added, so the first pass already lays it out and
        // gives it input.
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    /**
     * The remaining overrides take no content, render no frame, return false for back, forward,
     * skip and locked, and report -1 from isEnabled.
     */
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
