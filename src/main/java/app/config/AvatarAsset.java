/*
 * Actor whose avatarImage is a Response created from the path data/noavatar.png.
 */
package app.config;

import engine.Actor;
import app.mathutil.Response;
import app.mathutil.Text;

public final class AvatarAsset extends Actor {
   public Response avatarImage = Response.create(new Text("data/noavatar.png"));
}
