/*
 * Handles replies to requests sent by ServerSelectScreen, keyed by response code. Codes 23, 24 and
 * 25 are the numbers the screen puts in request.version for its server-list, SCode-check and
 * role-retrieval requests. Code 23 rebuilds the server list and opens a list page, 24 stores the
 * user id and switches the visible panels, and 25 shows a message and logs out. A non-zero status
 * skips all of these and clears sCodeField instead. onError and every onResponse path end with
 * session.endBatch(), which pairs with the beginBatch() the screen calls before sending.
 */
package app.server;

import app.anim.FadeAction;
import app.config.NameResolver;
import app.config.entry.ServerEntry;
import app.dialog.ListView;
import app.dialog.MatchScreen;
import app.game.session.RoleOrderComparator;
import app.game.session.ServerInfo;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.LayoutElement;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.menu.screen.HomeActionHandler;
import app.menu.screen.HomeScreen;
import app.menu.screen.SubScreen;
import app.session.BaseHandler;
import app.session.Response;
import app.settings.TextLookup;
import app.stack.ViewSorter;
import app.ui.Group;
import app.ui.Widget;

public final class ServerResponseHandler extends BaseHandler {
    /**
     * Set by the screen before sending; every branch reads from and writes to this screen.
     */
    public ServerSelectScreen screen = (ServerSelectScreen)BaseHandler.placeholder;

    @Override
    public final void onError(int code) {
        // A resolved name serves as the error message, and the batch is still ended.
        Text errorMsg = NameResolver.nameOf(22081);
        new MatchScreen().castSpell(errorMsg, 6, 1, null);
        screen.host.session.endBatch();
    }
    
    @Override
    public final void onResponse(Response response) {
        // Any non-zero status, whatever the code, shows the server message and clears the SCode
        // field.
        if (response.status != 0) {
            new MatchScreen().castSpell(response.message, 6, 1, null);
            screen.sCodeField.image = screen.host.emptyText;
        } else {
            switch (response.code) {
            case 23:
                // The reply is cast to OwnerHolder; its owner JSON provides the "world" array and
                // the "servers" object.
                OwnerHolder holder = (OwnerHolder)response;
                ServerSelectScreen ctx = screen;
                JsonObject owner = holder.owner;

                // world id -> world entry, used to resolve each server's url
                RenderContext ctx2 = new RenderContext();
                JsonArray worlds = owner.getArray(new Text("world"));
                ObjectList objs = worlds.items;
                int count = objs.size();
                for (int n = 0; n < count; ++n) {
                    JsonObject w = worlds.getObject(n);
                    ServerEntry entry = new ServerEntry();
                    entry.readFrom(w);
                    // Keyed by Text.valueOf(id), so the lookup below must build its key the same
                    // way.
                    ctx2.put(Text.valueOf(entry.id), entry);
                }

                JsonObject servers = owner.getObject(new Text("servers"));
                // Cleared before refilling, so repeated list requests do not pile up entries.
                ctx.serverList.clear();
                ObjectList keys = servers.keys();
                int size = keys.size();
                for (int n = 0; n < size; ++n) {
                    JsonObject entry = servers.getObject((Text)keys.get(n));
                    ServerInfo info = new ServerInfo();
                    info.readFrom(entry);
                    // Each server takes the url of the world named by its wId; for example, a
                    // server with wId 3 gets the url of the entry stored under "3".
                    Object matched = ctx2.get(Text.valueOf(info.wId));
                    info.url = ((ServerEntry)matched).url;
                    ctx.serverList.add(info);
                }
                RoleOrderComparator comp = new RoleOrderComparator();
                // Sorted with RoleOrderComparator before the page is built, so the list shows that
                // order.
                ViewSorter.sort(ctx.serverList, comp, false);

                ServerSelectCallback callback = new ServerSelectCallback();
                // Step 2 writes a received ServerInfo's name into the screen's phoneInput; it is
                // attached as the page's help listener.
                callback.setup(ctx, 2);
                HomeScreen page = new HomeScreen();
                ObjectList data = ctx.serverList;
                page.onBackListener = null;
                page.onHelpListener = callback;
                // The page view comes from layout 142 with resource 21 and is sized to the full
                // screen.
                page.resources.loadScreen(142, -1);
                page.view = page.resources.createView(142);
                page.view.resourceId = 21;
                page.view.setBounds(0, 0, page.screenX, page.screenY);
                // A separate SubScreen with its own cache and view of layout 142 is handed to the
                // list together with the server data and the action handler.
                SubScreen sub = new SubScreen();
                sub.resources = sub.host.createUiCache();
                sub.resources.loadScreen(142, -1);
                sub.setView(sub.resources.createView(142));
                HomeActionHandler handler = new HomeActionHandler();
                handler.screen = page;
                handler.action = 1;
                ListView list = new ListView();
                ListView.setup(list, false, data, sub, handler);
                list.scrollOffset = 0;
                list.spacingX = 4;
                list.spacingY = 0;
                Group.addChild(page, list, null);
                // The list is placed in the rectangle of element 35 in the page view.
                Rect listRect = page.view.computeRect(35);
                Widget.setBounds(list, listRect.x, listRect.y, listRect.width, listRect.height);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, page, false, 6, 0, 255);
                Widget.beginInteraction(page, fade, 0, 0, page.screenX, page.screenY);
                break;
            case 24:
                holder = (OwnerHolder)response;
                ctx = screen;
                // The uid is saved because the retrieveRole request (control 40) sends it. The
                // panels are then switched: 23 hidden, 24 shown, 39 hidden, and the role list is
                // set to resource 19.
                ctx.userId = holder.owner.getInt(new Text("uid"));
                LayoutElement elem = ctx.layout.findById(23);
                elem.visible = false;
                elem = ctx.layout.findById(24);
                elem.visible = true;
                elem = ctx.layout.findById(39);
                elem.visible = false;
                ctx.roleList.resourceIndex = 19;
                break;
            case 25:
                holder = (OwnerHolder)response;
                ctx = screen;
                JsonObject rec = holder.owner;
                // Shows the success text, then logout() closes the screen.
                Text successMsg = TextLookup.lookupText(471003);
                new MatchScreen().castSpell(successMsg, 6, 1, null);
                ctx.logout();
                break;
            }
        }
        // Runs for both status branches and for every code.
        screen.host.session.endBatch();
    }
}
