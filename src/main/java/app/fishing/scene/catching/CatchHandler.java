/*
 * Handles the fast-catch reply. It stores the returned group list on the CatchScene and creates
 * the PagedList that CatchScene.runTasks fills one group at a time. It also opens a session batch,
 * which CatchScene closes after the last group is revealed.
 */
package app.fishing.scene.catching;

import app.dialog.PagedList;
import m.av.search.SearchData;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

public final class CatchHandler extends BaseHandler
{
    public CatchScene scene;

    public CatchHandler()
    {
        this.scene = (CatchScene)CatchHandler.outerInstance;
    }

    @Override
    public final void onError(int tick)
    {
    }

    @Override
    public final void onResponse(Response response)
    {
        SearchData data = (SearchData)response;
        CatchScene target = this.scene;
        GroupList groups = data.petLists;
        // beginBatch here pairs with the endBatch that CatchScene calls once every group is shown.
        target.game.session.beginBatch();
        target.groups = groups;

        // The list starts with no items; CatchScene later adds the groups to battle.adapter one at
        // a time.
        ObjectList items = new ObjectList();
        ResultScene cell = new ResultScene();
        cell.uiCache = cell.game.createUiCache();
        cell.uiCache.loadScreen(45, -1);
        cell.bindLayout(cell.uiCache.createView(45));

        target.battle = new PagedList();
        PagedList.init(target.battle, false, items, cell, null);
        target.battle.spacing = 2;

        // The list is placed over layout element 4, with coordinates converted to be relative to
        // the scene.
        Rect area = target.root.computeRect(4);
        target.battle.left = (area.x - target.left);
        target.battle.top = (area.y - target.top);
        target.battle.screenX = area.width;
        target.battle.screenY = area.height;

        Group.addChild(target, target.battle, null);
    }
}
