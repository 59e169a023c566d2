/*
 * Handles two session responses for a DoorWorldScreen. A successful 11203 reloads dragon data from
 * the reply and, when the reply carries a report object, turns it into a VillageEntryState
 * dispatched through BattleSimulator. A failed 11203 shows the response message. 11204 sets the
 * owner's nextState to 1, while other codes and errors are ignored.
 */
package app.event.handlers;

import app.battle3.ResultData;
import app.game.battle.BattleSimulator;
import app.battle2.MatchInfo;
import app.pet.team.PropKeys;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class ReportEventHandler extends BaseHandler {
	public DoorWorldScreen owner;
	public ReportEventHandler() {
		owner=(DoorWorldScreen) NULL_STATE;
	}
	@Override
	public final void onError(int arg1) {
	}

	@Override
	public final void onResponse(Response response) {
		GameState state=GameState.getInstance();
		switch(response.code) {
			case 11203:
				if(response.status==0){
					OwnerHolder reply=(OwnerHolder)response;
					state.dragonData.loadState(reply.owner);
					Text key=new Text("report");
					if(reply.owner.has(key)){
						JsonObject report=reply.owner.getObject(key);
						if(report!=null){
							VillageEntryState next=new VillageEntryState();
							GameState.getInstance();
							// One Text key is reused for every lookup by rewriting its value, so
							// each lookup must finish before the next assignment.
							key=new Text();
							key.value="Init";
							JsonObject initScores=report.getObject(key);
							key.value="A";
							JsonObject scoreA=initScores.getObject(key);
							key.value="B";
							JsonObject scoreB=initScores.getObject(key);
							key.value="uId";
							scoreA.getInt(key);
							key.value="uLv";
							int uLvA=scoreA.getInt(key);
							int uLvB=scoreB.getInt(key);
							key.value="uName";
							Text uNameA=scoreA.getText(key);
							Text uNameB=scoreB.getText(key);
							key.value="uAvatar";
							Text uAvatarA=scoreA.getText(key);
							if(GameState.isNullOrEmpty(uAvatarA))uAvatarA=new Text("noavatar");
							Text uAvatarB=scoreB.getText(key);
							if(GameState.isNullOrEmpty(uAvatarB))uAvatarB=new Text("noavatar");
							JsonObject result=report.getObject(PropKeys.result());
							boolean won=result.getBoolean(PropKeys.win());
							next.reward=new ResultData();
							Text prop=new Text();
							prop.value="money";
							// money and reputation are copied only when present, so absent fields
							// keep ResultData's defaults. score is read from the report, not from
							// the result.
							if(result.has(prop)) {
								next.reward.money=result.getInt(prop);
							}
							prop.value="reputation";
							if(result.has(prop)) {
								next.reward.reputation=result.getInt(prop);
							}
							prop.value="score";
							if(report.has(prop)) {
								next.score=report.getInt(prop);
							}
							// Side A fills name, level and avatar, side B fills caption, count and
							// subtitle, and the win flag becomes info.isOwn.
							next.name=uNameA;
							next.level=uLvA;
							next.caption=uNameB;
							next.count=uLvB;
							next.info=new MatchInfo();
							next.info.data=report;
							next.info.isOwn=won;
							next.avatar=uAvatarA;
							next.subtitle=uAvatarB;
							next.fromReport=true;
							BattleSimulator.dispatchEvent(next, null, true);
							// pendingSave is cleared only after a report has been dispatched.
							state.dragonData.pendingSave=false;
						}
					}
				}else{
					new MatchScreen().castSpell(response.message, 6, 1, null);
				}
				break;
			case 11204:
				owner.nextState=1;
				break;
		}
	}
}
