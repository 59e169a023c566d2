/*
 * Handles taps in the city panel, with the mode from configure choosing the reaction. Mode 0
 * serves the tab list and re-shows the selected tab. Mode 1 serves the player lists: it opens a
 * TipPopup beside the tapped row, or a PageController for the empty row. Mode 2 asks
 * LocationService for location access.
 */
package app.ui.city;

import engine.Actor;
import app.anim.FadeAction;
import app.dialog.ScrollList;
import geo.location.LocationService;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.model3.PlayerInfo;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.menu2.TipPopup;
import app.ui.page2.PageController;
import app.ui.page2.PageListener;
import app.ui.page2.PageState;

public final class CitySceneClickHandler extends Listener {
    public int mode;
    public CityScene scene = (CityScene) CitySceneClickHandler.placeholder;

    public final void configure(CityScene cityScene, int i) {
        this.scene = cityScene;
        this.mode = i;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (this.mode) {
            case 0:
                this.scene.showSelectedTab();
                break;
            case 1:
                {
                    // A non-null actor is a PlayerInfo row; the popup is placed at the selected
                    // child's origin, converted into its parent's coordinates, and sized to that
                    // cell.
                    if (actor != null) {
                        PlayerInfo playerInfo = (PlayerInfo) actor;
                        ScrollList list = (ScrollList) this.scene.currentList;
                        Widget widget = (Widget) list.children.get(list.selectedIndex);
                        int offsetX = Widget.toParentX(widget, 0);
                        int offsetY = Widget.toParentY(widget, 0);
                        new TipPopup().showAt(playerInfo, offsetX, offsetY, widget.screenX, widget.screenY, 4);
                        break;
                    }
                    // A null actor comes from an empty cell, such as the null entry that
                    // rebuildSort appends to the friend list.
                    PageController pageController = new PageController();
                    pageController.listener = null;
                    pageController.renderer.loadScreen(99, -1);
                    pageController.pageModel = pageController.renderer.createView(99);
                    pageController.pageModel.width2 = (short) pageController.screenX;
                    pageController.pageModel.height2 = (short) pageController.screenY;
                    pageController.position = pageController.pageModel.computeRect(6);
                    // The pages follow the city tab setup: page 0 is always present, and page 1 is
                    // added only while the overlay widget exists under the root screen.
                    ObjectList objectList = new ObjectList();
                    HeatList heatList = new HeatList();
                    heatList.value = 0;
                    objectList.add(heatList);
                    if (Group.findChildAt(pageController.game.rootScreen, pageController.game.overlayId, true) != null) {
                        HeatList heatList2 = new HeatList();
                        heatList2.value = 1;
                        objectList.add(heatList2);
                    }
                    PageState pageState = new PageState();
                    pageState.renderer = pageState.game.createUiCache();
                    pageState.renderer.loadScreen(99, -1);
                    pageState.setPageModel(pageState.renderer.createView(99));
                    PageListener pageListener = new PageListener();
                    pageListener.owner = pageController;
                    pageListener.mode = 0;
                    pageController.pageNode = new ScrollList();
                    // Each page is a PageState cell built from screen 99, and PageListener in mode
                    // 0 reports back to this controller.
                    ScrollList.init(pageController.pageNode, false, objectList, pageState, pageListener);
                    pageController.pageNode.selectedIndex = 0;
                    Group.addChild(pageController, pageController.pageNode, null);
                    Rect computeRect2 = pageController.pageModel.computeRect(2);
                    Widget.setBounds(pageController.pageNode, computeRect2.x, computeRect2.y, computeRect2.width, computeRect2.height);
                    pageController.updatePage();
                    FadeAction fadeAction = new FadeAction();
                    // Fades from 0 to 255 while beginInteraction adds the controller over its full
                    // size.
                    FadeAction.start(fadeAction, pageController, false, 6, 0, 255);
                    Widget.beginInteraction(pageController, fadeAction, 0, 0, pageController.screenX, pageController.screenY);
                    break;
                }
            case 2:
                LocationService.requestLocation();
                break;
            default:
                break;
        }
    }
}
