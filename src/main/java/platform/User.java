/*
 * Public data holder for one user's identity, token, icon and message; gender defaults to 1.
 */
package platform;

public class User {
    public String icon;
    public String msg;
    public String uId;
    public String uName;
    public int gender = 1;
    public String uToken;

}
