/*
 * Applies the server's artifact replies to the shared GameState and builds the forge and allocate
 * requests. processRequest switches on the reply ordinal. 7300 adds a newly forged artifact, 7301
 * stores allocation ids, 7302 and 7306 update slot ids, 7303 levels up or removes artifacts, 7304
 * removes them, and 7305 only refreshes the profile. Cases 7300, 7303, 7304 and 7305 also
 * overwrite gift counts from "myGiftStuff". sendForge and sendAllocate post their JSON bodies with
 * ordinals 7300 and 7301, which match the first two cases of processRequest.
 */
package app.village.artifact;

import com.game.artifact.Artifact;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

/**
 * Sends artifact forge and allocate requests and applies the server's
 * artifact responses to the game state.
 */
public final class ArtifactRequests {

    // --- Response handling ---

    public static Response processRequest(int ordinal, JsonObject json) {
        // These locals are shared by every case, and idx serves both as a loop counter and as an
        // artifact id, depending on the case.
        int artifactIndex;
        int idx;
        Text tmp;
        GameState gs = GameState.getInstance();

        // Any ordinal outside 7300 to 7306 falls to the default branch and leaves the state
        // untouched.
        switch (ordinal) {
            case 7300: {
                JsonObject userProfile = json.getObject(new Text("user"));
                gs.player.loadFrom(userProfile, true);
                JsonArray jsArr = json.getArray(new Text("myArtifacts"));
                // Only the first element of myArtifacts is read, so a forge reply must carry at
                // least one entry.
                JsonObject artifact = jsArr.getObject(0);
                Artifact newArtifact = new Artifact();
                // The new artifact becomes current before it is added to the list; ForgeCallback
                // later reads current.artifactId to name it in the success message.
                gs.artifacts.current = newArtifact;
                newArtifact.artifactId = artifact.getInt(new Text("artifactsId"));
                newArtifact.ownArtifactId = artifact.getInt(new Text("myartifactsId"));
                int aId = artifact.getInt(new Text("AId"));
                newArtifact.aId = aId;
                gs.artifacts.add(gs.artifacts.current);
                JsonObject otherThings = json.getObject(new Text("myGiftStuff"));
                ObjectList keys = otherThings.keys();
                int len = keys.size();
                // Only the keys present in myGiftStuff are written, and each overwrites the stored
                // count, so counts for absent keys keep their old values.
                for (idx = 0; idx < len; idx++) {
                    tmp = (Text)keys.get(idx);
                    int value = otherThings.getInt(tmp);
                    gs.giftCounter.setCount(tmp, value);
                }
                break;
            }
            case 7301: {
                JsonArray jsArr = json.getArray(new Text("myArtifacts"));
                artifactIndex = 0;
                // The array size is read once, before the loop starts.
                for (int count = jsArr.items.size(); artifactIndex < count; artifactIndex++) {
                    JsonObject freshObj = jsArr.getObject(artifactIndex);
                    idx = freshObj.getInt(new Text("myartifactsId"));
                    // The result of find is dereferenced directly, so every listed myartifactsId
                    // must already be in gs.artifacts.
                    gs.artifacts.find(idx).pId = freshObj.getInt(new Text("mypId"));
                }
                break;
            }
            case 7302: {
                JsonObject user = json.getObject(new Text("user"));
                gs.player.loadFrom(user, true);
                JsonArray artifactList = json.getArray(new Text("myArtifacts"));
                artifactIndex = 0;
                for (int count = artifactList.items.size(); artifactIndex < count; artifactIndex++) {
                    JsonObject item = artifactList.getObject(artifactIndex);
                    idx = item.getInt(new Text("myartifactsId"));
                    Artifact artifact = gs.artifacts.find(idx);
                    // BId and CId are overwritten only when the item carries them; a missing key
                    // keeps the artifact's current value.
                    if (item.has(new Text("BId"))) {
                        artifact.bId = item.getInt(new Text("BId"));
                    }
                    if (item.has(new Text("CId"))) {
                        artifact.cId = item.getInt(new Text("CId"));
                    }
                }
                break;
            }
            case 7303: {
                JsonObject user = json.getObject(new Text("user"));
                gs.player.loadFrom(user, true);
                JsonArray artifactList = json.getArray(new Text("myArtifacts"));
                artifactIndex = 0;
                for (int count = artifactList.items.size(); artifactIndex < count; artifactIndex++) {
                    JsonObject item = artifactList.getObject(artifactIndex);
                    idx = item.getInt(new Text("myartifactsId"));
                    Artifact note = gs.artifacts.find(idx);
                    Text act = item.getText(new Text("act"));
                    // When act is "update", the level is changed; any other act removes the
                    // artifact from the list.
                    if (act.matches(new Text("update"))) {
                        int newLevel = item.getInt(new Text("artifactsLevel"));
                        // The level is compared before setLevel overwrites it. For example, a
                        // stored level of 3 and a new level of 4 sets leveledUp to true, while 3
                        // and 3 sets it to false.
                        if (newLevel > note.getLevel()) {
                            // 升級了.
                            gs.artifacts.leveledUp = true;
                        } else {
                            // 未升級.
                            gs.artifacts.leveledUp = false;
                        }
                        note.setLevel(newLevel);
                        // resultType is 0 for a level update and 1 for a removal. Because both
                        // flags are written per item, after the loop they reflect only the last
                        // item.
                        gs.artifacts.resultType = 0;
                    } else {
                        gs.artifacts.resultType = 1;
                        gs.artifacts.remove(note);
                    }
                }
                JsonObject otherThings = json.getObject(new Text("myGiftStuff"));
                ObjectList keys = otherThings.keys();
                // artifactIndex is reused here to hold the number of gift keys.
                artifactIndex = keys.size();
                for (idx = 0; idx < artifactIndex; idx++) {
                    tmp = (Text)keys.get(idx);
                    int value = otherThings.getInt(tmp);
                    gs.giftCounter.setCount(tmp, value);
                }
                break;
            }
            case 7304: {
                JsonArray artifactList = json.getArray(new Text("myArtifacts"));
                artifactIndex = 0;
                for (int count = artifactList.items.size(); artifactIndex < count; artifactIndex++) {
                    JsonObject item = artifactList.getObject(artifactIndex);
                    idx = item.getInt(new Text("myartifactsId"));
                    Artifact note = gs.artifacts.find(idx);
                    // Every artifact listed in the reply is removed from the local list.
                    gs.artifacts.remove(note);
                }
                JsonObject otherThings = json.getObject(new Text("myGiftStuff"));
                ObjectList keys = otherThings.keys();
                artifactIndex = keys.size();
                for (idx = 0; idx < artifactIndex; idx++) {
                    tmp = (Text)keys.get(idx);
                    int value = otherThings.getInt(tmp);
                    gs.giftCounter.setCount(tmp, value);
                }
                break;
            }
            // This reply carries no artifact list, only the profile and the gift counts.
            case 7305: {
                JsonObject user = json.getObject(new Text("user"));
                gs.player.loadFrom(user, true);
                JsonObject otherThings = json.getObject(new Text("myGiftStuff"));
                ObjectList keys = otherThings.keys();
                artifactIndex = keys.size();
                for (idx = 0; idx < artifactIndex; idx++) {
                    tmp = (Text)keys.get(idx);
                    int value = otherThings.getInt(tmp);
                    gs.giftCounter.setCount(tmp, value);
                }
                break;
            }
            case 7306: {
                JsonObject user = json.getObject(new Text("user"));
                gs.player.loadFrom(user, true);
                JsonArray artifactList = json.getArray(new Text("myArtifacts"));
                artifactIndex = 0;
                for (int count = artifactList.items.size(); artifactIndex < count; artifactIndex++) {
                    JsonObject item = artifactList.getObject(artifactIndex);
                    // The id is read under the key "myArtifactsId" with a capital A, while the
                    // other cases use "myartifactsId".
                    idx = item.getInt(new Text("myArtifactsId"));
                    Artifact artifact = gs.artifacts.find(idx);
                    // Unlike case 7302, this case can also replace AId, and each of the three ids
                    // is set only when present.
                    if (item.has(new Text("AId"))) {
                        artifact.aId = item.getInt(new Text("AId"));
                    }
                    if (item.has(new Text("BId"))) {
                        artifact.bId = item.getInt(new Text("BId"));
                    }
                    if (item.has(new Text("CId"))) {
                        artifact.cId = item.getInt(new Text("CId"));
                    }
                }
                break;
            }
            default:
                break;
        }
        // Every ordinal path ends here, so callers always receive null.
        return null;
    }

    // --- Request sending ---

    public static void sendForge(BaseHandler handler, int chooseFB, int artifactsId) {
        // The request goes to villagecp / artifacts2 / forge with the body {"useFB": chooseFB,
        // "artifactsId": artifactsId}. ForgeScreen passes 0 to forge with owned materials, and
        // ForgeClickHandler passes 1 to pay diamonds.
        GameState gs = GameState.getInstance();
        JsonObject jspb = null;
        Text t1 = new Text("villagecp");
        Text t2 = new Text("artifacts2");
        Text t3 = new Text("forge");
        Text t4;
        jspb = new JsonObject();
        Text t5 = new Text();
        t4 = t5;
        t5.value = "useFB";
        jspb.put(t4, chooseFB);
        t4.value = "artifactsId";
        jspb.put(t4, artifactsId);
        AppState app = AppState.getInstance();
        Text id = app.baseUrl;
        // The request is sent to the app's baseUrl with ordinal 7300, and the handler receives the
        // reply.
        gs.session.send(id, t1, t2, t3, 7300, jspb, true, true, true, handler);
    }

    /**
     * The request posts {"myartifactsId": ..., "mypId": ...} to the allocate endpoint with ordinal
     * 7301. In processRequest, that case writes mypId back into the artifact's pId.
     */
    public static void sendAllocate(BaseHandler handler, int myartifactsId, int pId) {
        GameState gs = GameState.getInstance();
        JsonObject jspb = null;
        Text t1 = new Text("villagecp");
        Text t2 = new Text("artifacts2");
        Text t3 = new Text("allocate");
        Text t4;
        jspb = new JsonObject();
        Text t5 = new Text();
        t4 = t5;
        t5.value = "myartifactsId";
        jspb.put(t4, myartifactsId);
        t4.value = "mypId";
        jspb.put(t4, pId);
        AppState app = AppState.getInstance();
        Text id = app.baseUrl;
        gs.session.send(id, t1, t2, t3, 7301, jspb, true, true, true, handler);
    }
}
