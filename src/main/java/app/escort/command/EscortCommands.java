/*
 * Routes escort replies by command id into the shared GameState, and builds the escort requests
 * the client sends. handleCommand takes a command id and its JSON body. Most ids reload the
 * player's own escort from "myEscort", and 6603 rebuilds the list of processions shown on the map.
 * Only 6607 and 6608 hand the raw body back, wrapped in an OwnerHolder. The send helpers post to
 * the "villagecp"/"escort" endpoints with ids that match cases here: getMyEscort goes out as 6609
 * and refreshNPC as 6601.
 */
package app.escort.command;

import app.config.AppState;
import app.config.GameState;

import app.session.BaseHandler;
import app.session.Response;

import app.escort.data.EscortRecord;

import app.json.JsonArray;
import app.json.JsonObject;

import app.mathutil.ObjectList;
import app.mathutil.Text;

import app.holder.OwnerHolder;

public final class EscortCommands {
    public static Response handleCommand(int commandId, JsonObject json) {
        // Stays null for every id except 6607 and 6608, so callers get null for the other ids and
        // for unknown ids.
        OwnerHolder handler = null;

        switch (commandId) {
            case 6601: {
                GameState gameState = GameState.getInstance();
                JsonObject data = json.getObject(new Text("myEscort"));
                gameState.escorts.loadEscortState(data);
                break;
            }
            case 6602: {
                GameState gameState = GameState.getInstance();
                JsonObject data = json.getObject(new Text("myEscort"));
                gameState.escorts.loadEscortState(data);
                break;
            }
            case 6603: {
                GameState gameState = GameState.getInstance();
                JsonArray entries = json.getArray(new Text("escortProcession"));
                ObjectList records = new ObjectList();
                int size = entries.items.size();

                // An empty array leaves an empty but non-null list, which still passes
                // EscortScreen's null check on npcList.
                for (int i = 0; i < size; i++) {
                    JsonObject entry = entries.getObject(i);
                    EscortRecord record = new EscortRecord();
                    record.loadFromRecord(entry);

                    // The player's own record becomes escortState whatever its money, so it is
                    // kept even when the money filter below leaves it out of the list.
                    if (record.ownerId == gameState.player.userId) {
                        gameState.escorts.escortState = record;
                    }

                    // Only records with money above zero go on the map; a record with 0 is
                    // dropped.
                    if (record.money > 0) {
                        records.add(record);
                    }
                }

                // The list is replaced whole rather than merged, so entries from an earlier reply
                // do not survive.
                gameState.escorts.npcList = records;
                break;
            }
            case 6604: {
                GameState gameState = GameState.getInstance();
                JsonObject data = json.getObject(new Text("myEscort"));
                gameState.escorts.loadEscortState(data);
                break;
            }
            case 6605: {
                GameState gameState = GameState.getInstance();
                JsonObject data = json.getObject(new Text("myEscort"));
                gameState.escorts.loadEscortState(data);
                break;
            }
            case 6606: {
                GameState gameState = GameState.getInstance();
                JsonObject data = json.getObject(new Text("myEscort"));
                gameState.escorts.loadEscortState(data);
                break;
            }
            case 6607: {
                handler = new OwnerHolder();
                handler.owner = json;
                break;
            }
            case 6608: {
                GameState gameState = GameState.getInstance();
                JsonObject data = json.getObject(new Text("myEscort"));
                gameState.escorts.loadEscortState(data);
                handler = new OwnerHolder();
                handler.owner = json;
                break;
            }
            case 6609: {
                GameState gameState = GameState.getInstance();
                JsonObject data = json.getObject(new Text("myEscort"));
                gameState.escorts.loadEscortState(data);
                break;
            }
            default:
                break;
        }

        return handler;
    }

    public static void sendGetMyEscort(BaseHandler handler) {
        GameState gameState = GameState.getInstance();
        AppState appState = AppState.getInstance();
        JsonObject json = new JsonObject();
        gameState.session.send(appState.baseUrl, new Text("villagecp"), new Text("escort"), new Text("getMyEscort"), 6609, json, false, true, true, handler);
    }

    public static void sendRefreshNpc(BaseHandler handler, boolean isHighNPC) {
        GameState gameState = GameState.getInstance();
        AppState appState = AppState.getInstance();
        JsonObject json = new JsonObject();

        // The server gets the flag as the number 1 or 0, not as a JSON boolean.
        if (isHighNPC) {
            json.put(new Text("isHighNPC"), 1);
        } else {
            json.put(new Text("isHighNPC"), 0);
        }

        gameState.session.send(appState.baseUrl, new Text("villagecp"), new Text("escort"), new Text("refreshNPC"), 6601, json, true, true, true, handler);
    }
}
