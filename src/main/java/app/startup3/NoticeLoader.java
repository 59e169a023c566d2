/*
 * Requests notices as soon as it is constructed. It points a download worker at a fixed host and
 * path, starts it, and then sends one unencrypted request whose body carries the encoded app and
 * device parameters. responseHandler starts as an empty list.
 */
package app.startup3;

import app.config.GameState;
import engine.Actor;
import app.device.DeviceInfo;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.net.ApiRequest;
import app.net.DownloadWorker;

public final class NoticeLoader extends Actor {
    public DownloadWorker connection;
    public ObjectList responseHandler = null;

    public NoticeLoader() {
        responseHandler = new ObjectList();
        final Text url = new Text();
        url.value = "notice.studio.example";
        final Text location = new Text("/noticeget.php");
        connection = new DownloadWorker();
        connection.setEndpoint(url, location);
        // The worker is started before send is called with the request below.
        connection.start();
        final GameState context = GameState.getInstance();
        final DeviceInfo device = DeviceInfo.getInstance();
        // Notice request carrying app and device details
        final ApiRequest msg = new ApiRequest();
        msg.version = 1000000;
        msg.encrypted = false;
        final Text prefix = new Text("p=");
        msg.params = new JsonObject();
        msg.params.put(new Text("appid"), Text.valueOf(context.appId));
        msg.params.put(new Text("start"), Text.valueOf(0));
        msg.params.put(new Text("nation"), device.country);
        msg.params.put(new Text("dmodel"), device.model);
        msg.params.put(new Text("lang"), device.language);
        msg.params.put(new Text("ver"), 24);
        // The body is the text p= followed by the encoded parameter string, so all six fields
        // travel in that one value.
        msg.setBody(prefix.append(msg.encodeParams()));
        connection.send(msg);
    }
}
