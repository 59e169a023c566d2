/*
 * Response for code 1506, carrying the pet groups PetApi builds from "petLists".
 */
package m.av.search;

import app.fishing.scene.catching.GroupList;

import app.session.Response;

public final class SearchData extends Response {
    public GroupList petLists;


    public SearchData() {
        petLists = new GroupList();
    }
}
