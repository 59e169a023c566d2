/*
 * A listener that runs one of several actions, chosen by command, when onComplete fires; bind sets
 * the target widget and the command. Commands 2, 4, 5 and 6 delete cached resources, chat data,
 * settings or images. Command 1 opens a centred loading panel, and command 8 sends a receive
 * request for the page's character. Several commands cast scene to a specific widget type, so each
 * command must be bound with the matching widget. Commands not listed in the switch, such as 3, do
 * nothing.
 */
package app.ui.action;

import engine.Actor;
import app.anim.FadeAction;
import app.chat.Conversation;
import app.chat.ConversationManager;
import app.config.AppState;
import app.config.GameState;
import m.bt.handler.MessageDispatcher;
import m.bt.invite.RewardText;
import app.json.JsonObject;
import app.layout2.TiledImageLayer;
import app.mathutil.Text;
import app.model3.GameSettings;
import m.bc.a.pages.PageStore;
import m.bc.a.pm.PmList;
import app.resource.loader.ResourceBuffer;
import app.ui.Listener;
import m.bt.invite2.LoadingScene;
import app.ui.Widget;
import language.ResourceUpdater;

public final class CommandHandler extends Listener {
    public int command;
    public Widget scene = (Widget) PLACEHOLDER;

    /**
     * Must be called before onComplete; scene starts as a placeholder.
     */
    public final void bind(Widget widget, int cmd) {
        this.scene = widget;
        this.command = cmd;
    }

    @Override
    public final void onComplete(Actor actor) {
        // Reused for two purposes: the panel's x position in command 1 and the loop counter in
        // command 4.
        int index = 0;

        switch (this.command) {
            case 0:
                ((LogoutPage) this.scene).width = 1;
                break;
            case 1:
                LoadingScene loading = new LoadingScene();

                // Builds layout view 17 and takes the progress label, bar and effect area from it
                // by element id.
                loading.stage = loading.timer.createView(17);
                loading.stage.resourceId = 0;
                loading.stage.hasPendingTasks();
                loading.progressLabel = (TiledImageLayer) loading.stage.findById(18);
                loading.progressBar = (TiledImageLayer) loading.stage.findById(5);
                loading.progressEffect = loading.stage.computeRect(21);
                loading.progressStyle = RewardText.lookupText(485008);
                loading.progressText = RewardText.lookupText(485011);

                // center the panel, but keep it at least 28 pixels from the top
                index = (loading.screenX - loading.stage.width2) / 2;
                // For example, a 320x240 screen and a 280x200 panel give x = 20 and y = 20, and y
                // is then raised to 28.
                int y = (loading.screenY - loading.stage.height2) / 2;
                if (y < 28) y = 28;

                FadeAction transition = new FadeAction();
                // The panel fades in, with alpha going from 0 to 255.
                FadeAction.start(transition, loading, false, 6, 0, 255);

                Widget.beginInteraction(loading, transition, index, y, loading.stage.width2, loading.stage.height2);
                break;
            case 2:
                // Every cached .pak resource is removed, along with the config and seed version
                // files. The locale loader's loaded resources are dropped and its archive, if any,
                // is rewound to position 0.
                ResourceBuffer.clearCache(new Text(".pak"));
                GameState gs = GameState.getInstance();
                ResourceBuffer.deleteCache(gs.configKeys.fileName);
                ResourceBuffer.deleteCache(gs.saveNames.seedVersionFile);
                ResourceUpdater localeLoader = gs.localeLoader;
                localeLoader.resources = null;
                localeLoader.count = 0;
                ResourceBuffer.deleteCache(ResourceUpdater.versionFile());
                if (localeLoader.archive != null) {
                    localeLoader.archive.position = 0;
                }
                return;
            case 4:
                GameState gs3 = GameState.getInstance();
                ConversationManager conversationManager = gs3.chat.conversations;
                int count = conversationManager.conversations.size();
                // Each conversation's own save file is deleted before the index file, because the
                // list is needed to find the per-conversation file names.
                for (; index < count; index++) {
                    ResourceBuffer.deleteCache(((Conversation) conversationManager.conversations.get(index)).getSaveFileName());
                }

                ResourceBuffer.deleteCache(ConversationManager.getFileName());
                conversationManager.conversations.clear();

                PmList pmList = gs3.chat.pmList;
                ResourceBuffer.deleteCache(PmList.saveFileName());
                // Private messages and stored pages are cleared the same way: first the saved
                // file, then the in-memory list.
                pmList.items.clear();

                PageStore pages = gs3.chat.pageStore;
                ResourceBuffer.deleteCache(pages.saveFileName());
                pages.entries.clear();
                return;
            case 5:
                GameState gs4 = GameState.getInstance();
                GameSettings settings = gs4.settings;
                ResourceBuffer.deleteCache(settings.saveFileName);
                // Deletes the saved settings file and replaces the live settings with a fresh
                // default object.
                gs4.settings = new GameSettings();
                return;
            case 6:
                // Only cached .png and .jpg files are removed; other resource types stay.
                ResourceBuffer.clearCache(new Text(".png"));
                ResourceBuffer.clearCache(new Text(".jpg"));
                return;
            case 7:
                ((ProfileDialogButton) this.scene).refresh();
                return;
            case 8:
                GemPetPage page = (GemPetPage) this.scene;
                ItemUseHandler handler = new ItemUseHandler();
                handler.page = page;

                GameState gs5 = GameState.getInstance();
                // This character index is sent as the "index" field of the request.
                int charIndex = page.player.getIndex();

                MessageDispatcher comm = gs5.session.boxModule;

                GameState gs6 = GameState.getInstance();
                // The reward state is marked inactive before the request goes out.
                gs6.rewardState.active = false;

                Text module = new Text("villagecp");
                Text action = new Text("invi");
                Text param = new Text("receive");
                JsonObject payload = new JsonObject();
                Text key = new Text();
                key.value = "index";
                payload.put(key, charIndex);

                AppState app = AppState.getInstance();
                int eventId = 10701;
                // The reply goes to an ItemUseHandler that holds the page, under event id 10701.
                gs6.session.send(app.baseUrl, module, action, param, eventId, payload, false, true, true, handler);
                return;
            default:
                return;
        }
    }
}
