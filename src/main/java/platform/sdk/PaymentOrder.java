/*
 * Purchase request that callers fill and PlatformAdapter.pay reads. Each integer field starts at
 * -1, and pay leaves out the JSON key of any negative one; the Text fields start null.
 */
package platform.sdk;

import app.mathutil.Text;

public final class PaymentOrder
{
    public Text amount;
    public Text productId;
    public Text productName;
    public Text productDesc;
    public int productCount;
    public int userId;
    public Text userName;
    public int serverId;
    public Text serverName;
    public Text appSecret;
    public Text accessToken;
    public Text platformUserId;
    public Text notifyUrl;
    public int gamerVip;
    public int userLevel;
    public Text partyName;
    
    public int fbMoney;
    
    public PaymentOrder()
    {
        this.productCount = -1;
        this.userId = -1;
        this.serverId = -1;
        this.fbMoney = -1;
        this.gamerVip = -1;
        this.userLevel = -1;
    }
}
