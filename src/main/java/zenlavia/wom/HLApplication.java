/*
 * Runs at process start. It picks the distribution channel from the package name, caches that
 * channel's platform, publishes the channel in PlatformChannel.channel, and starts the crash
 * handler, the bootstrap and the forum bridge. Application.onCreate runs before any Activity, so
 * the channel's platform is already cached when MainActivity's onCreate passes the create call on
 * through PlatformManager.
 */
package zenlavia.wom;

import android.app.Application;

import java.util.HashMap;

import app.boot.AppBootstrap;
import app.crash.CrashHandler;
import app.sdk.ForumSdkBridge;
import platform.sdk.PlatformBase;
import platform.sdk.adapter.PlatformAdapter;
import platform.sdk.adapter.PlatformChannel;

import platform.PlatformManager;

public class HLApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    // Stays empty for unlisted packages. PlatformManager then returns an uncached plain Platform
    // for startApp, so later lifecycle calls skip it.
    String channel = "";
    String packageName = this.getApplicationInfo().packageName;
    // Maps each build's package name to its distribution platform code
    HashMap channels = new HashMap();
    channels.put("zenlavia.wom.wan17173", "17173");

    channels.put("zenlavia.wom2.cmge", "360");


    channels.put("zenlavia.wom.game2324", "3G");
    channels.put("zenlavia.wom.nd91", "91");
    channels.put("zenlavia.wom.anzhi", "AnZhi");
    channels.put("zenlavia.wom.baidu", "BaiDu");
    channels.put("zenlavia.wom.cmge", "CMGE");
    channels.put("zenlavia.wom.downjoy", "DownJoy");
    channels.put("zenlavia.wom.duoku", "DuoKu");
    channels.put("zenlavia.wom.egame", "EGame");
    channels.put("zenlavia.wom.kuwo", "KuWo");
    channels.put("zenlavia.wom.lenovo", "Lenovo");
    channels.put("zenlavia.wom.mmiap", "MMIAP");
    channels.put("zenlavia.wom.mzw", "MuZhiWan");

    channels.put("zenlavia.wom.nearme.gamecenter", "OPPO");
    channels.put("zenlavia.wom.wyx_wyx", "Sina");
    channels.put("zenlavia.wom.sogou", "SoGou");
    channels.put("zenlavia.wom.tencent", "Tencent");
    channels.put("zenlavia.wom.uc", "UC");
    channels.put("com.zenlavia.wom.vivo", "ViVo");
    channels.put("zenlavia.wom.wdj", "WanDouJia");
    channels.put("zenlavia.wom.mi", "XiaoMi");
    // "AndGame" has no branch in PlatformManager.getPlatform, so it caches a plain Platform.
    channels.put("zenlavia.wom.andgame", "AndGame");
    if(channels.containsKey(packageName)) {
      channel = (String)channels.get(packageName);
      PlatformManager.getPlatform(channel);
    }

    PlatformChannel.channel = channel;
    // For a listed package this returns the instance cached just above.
    PlatformManager.getPlatform(channel).startApp();
    PlatformAdapter adapter = new PlatformAdapter();
    PlatformBase.postMessage(adapter.getPlatformCode(), adapter);
    CrashHandler.getInstance().init(this.getApplicationContext(), "1", channel);
    AppBootstrap.start(this);
    ForumSdkBridge.initSdk(this, "guaishoudao");
  }
}
