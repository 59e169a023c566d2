/*
 * Holds one skill's parsed settings, which battle actions such as the deploy and clone steps read.
 * Most fields start at -1 or 0 to mark a missing key. parseInto overwrites only the fields whose
 * JSON keys are present, so a reused instance keeps earlier values for absent keys; hasRate is the
 * exception and is recomputed on every parse. loadFrom is the overridable entry point, and the has
 * checks test counts for nonzero.
 */
package battle.skill;

import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.pet.team.PropKeys;
import battle.buff.BuffValues;
import game.battle3.UnitConfig;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;

/**
 * configuration for a single skill
 */
public class SkillData extends Actor
{
	/**
	 * Filled by parseInto with one BuffValues per element of the fanJi array. The constructor
	 * replaces this null with an empty list.
	 */
	public ObjectList subEntries = null;

	/**
	 * -1 until parsed; 0 when the side text equals keyA, 1 for any other text.
	 */
	public int side = -1;

	/**
	 * Set from the qiShi key, which also sets hasLimit.
	 */
	public int limit = -1;

	/**
	 * Read from the index key. The deploy action uses it to pick the fighter from the reserve or
	 * dead list.
	 */
	public int extra = 0;

	/**
	 * Read from the hp key and given to the deployed fighter as its hp.
	 */
	public int rate = 0;

	/**
	 * Stays 0 unless the baoJi key is present; hasPierce tests it.
	 */
	public int pierce = 0;

	public int block = 0;

	public int dodge = 0;

	/**
	 * Set to 1 whenever the fanJi key is present, even for an empty array.
	 */
	public int split = 0;

	/**
	 * Taken from whichever stance key parseInto reads last, and stanceId records which one that
	 * was.
	 */
	public int formKind = -1;

	public int yueShi = -1;

	public int fangYu = -1;

	/**
	 * These state values start at -1 in the constructor and keep that value when their key is
	 * missing.
	 */
	public int shui;

	public int yun;

	public int zhongDu;

	public int maBi;

	public int id;

	public int huiFu;

	public int pgFg;

	public int kongZhi;

	public int silence;

	public int huDun;

	public int link;

	public int jF;

	public int jueDuiFangYu;

	public int yinShen;

	public int shiMing;

	public int shiHua;

	public int fenShenCount;

	public int shiFuHuDun;

	public int dong;

	public int slotA;

	public int slotB;

	public int slotC;

	public int slotD;

	public int slotE;

	public int slotF;

	/**
	 * Target slot index, 0 when the IndexTo key is missing. The deploy and clone steps place units
	 * at it.
	 */
	public int indexTo;

	/**
	 * Unlike the state fields above, these three stay 0 when absent, since the constructor leaves
	 * them unset.
	 */
	public int jiangFangYu;
	public int gongJi ;
	public int fengYin;

	/**
	 * parseInto only ever sets hasLimit to true, while it sets hasRate either way on every call.
	 */
	public boolean hasLimit;
	public boolean hasRate;

	/**
	 * 1 to 6 by stance key, in the order parseInto checks them; 0 on a fresh instance with none
	 * present.
	 */
	public int stanceId;
	// 0 drops the fighter's head effect after its hit, and restarts its animation
	public int mValue;
	public int nValue;

	/** clone data for spawning duplicate fighter */
	public UnitConfig fenShen;

	public SkillData()
	{
		this.subEntries = new ObjectList();
		this.shui = -1;
		this.yun = -1;
		this.zhongDu = -1;
		this.maBi = -1;
		this.id = -1;
		this.huiFu = -1;
		this.pgFg = -1;
		this.kongZhi = -1;
		this.silence = -1;
		this.huDun = -1;
		this.link = -1;
		this.jF = -1;
		this.jueDuiFangYu = -1;
		this.yinShen = -1;
		this.shiMing = -1;
		this.shiHua = -1;
		this.fenShenCount = -1;
		this.shiFuHuDun = -1;
		this.dong = -1;
		this.slotA = -1;
		this.slotB = -1;
		this.slotC = -1;
		this.slotD = -1;
		this.slotE = -1;
		this.slotF = -1;
		this.hasLimit = false;
	}

	/**
	 * parse shared JSON fields into a SkillData instance
	 */
	public static void parseInto(SkillData target, JsonObject source)
	{
		final Text sideKey = PropKeys.side();
		if (source.has(sideKey)) {
			Text side = source.getText(sideKey);
			if (side.equals(PropKeys.keyA())) {
				target.side = 0;
			} else {
				target.side = 1;
			}
		}
		final Text limitKey = PropKeys.qiShi();
		if (source.has(limitKey)) {
			target.limit = source.getInt(limitKey);
			target.hasLimit = true;
		}
		final Text extraKey = PropKeys.index();
		if (source.has(extraKey)) {
			target.extra = source.getInt(extraKey);
		}
		final Text rateKey = PropKeys.hp();
		if (source.has(rateKey)) {
			target.rate = source.getInt(rateKey);
			target.hasRate = true;
		} else {
			// Clearing the flag here stops a reused target from reporting an hp value left over
			// from an earlier parse.
			target.hasRate = false;
		}
		final Text pierceKey = PropKeys.baoJi();
		if (source.has(pierceKey)) {
			target.pierce = source.getInt(pierceKey);
		}
		final Text blockKey = PropKeys.shanBi();
		if (source.has(blockKey)) {
			target.block = source.getInt(blockKey);
		}
		final Text dodgeKey = PropKeys.gedang();
		if (source.has(dodgeKey)) {
			target.dodge = source.getInt(dodgeKey);
		}
		final Text splitKey = PropKeys.fanJi();
		if (source.has(splitKey)) {
			target.split = 1;
			// Each array element becomes a BuffValues: type from its side text, count from index,
			// cap from hp, and bonus from yun, which stays 0 if missing.
			JsonArray files = source.getArray(splitKey);
			int fileCount = files.items.size();
			int k = 0;
			while (k < fileCount) {
				JsonObject entryJson = files.getObject(k);
				BuffValues entry = new BuffValues();
				final Text entrySideKey = PropKeys.side();
				if (entryJson.has(entrySideKey)) {
					Text side2 = entryJson.getText(entrySideKey);
					if (side2.equals(PropKeys.keyA())) {
						entry.type = 0;
					} else {
						entry.type = 1;
					}
				}
				entry.count = entryJson.getInt(PropKeys.index());
				entry.cap = entryJson.getInt(PropKeys.hp());
				final Text bonusKey = PropKeys.yun();
				if (entryJson.has(bonusKey)) {
					entry.bonus = entryJson.getInt(bonusKey);
				}
				target.subEntries.add(entry);
				k++;
			}
		}
		final Text detailKey = PropKeys.state();
		if (source.has(detailKey)) {
			// Every key in the state object is optional and overrides its default only when
			// present.
			JsonObject stateJson = source.getObject(detailKey);
			final Text shuiKey = PropKeys.shui();
			if (stateJson.has(shuiKey)) {
				target.shui = stateJson.getInt(shuiKey);
			}
			final Text maBiKey = new Text("MaBi");
			if (stateJson.has(maBiKey)) {
				target.maBi = stateJson.getInt(maBiKey);
			}
			final Text yunKey = PropKeys.yun();
			if (stateJson.has(yunKey)) {
				target.yun = stateJson.getInt(yunKey);
			}
			final Text zhongDuKey = PropKeys.zhongDu();
			if (stateJson.has(zhongDuKey)) {
				target.zhongDu = stateJson.getInt(zhongDuKey);
			}
			final Text yueShiKey = new Text("YueShi");
			if (stateJson.has(yueShiKey)) {
				target.yueShi = stateJson.getInt(yueShiKey);
			}
			final Text fangYuKey = new Text("FangYu");
			if (stateJson.has(fangYuKey)) {
				target.fangYu = stateJson.getInt(fangYuKey);
			}
			final Text jiangFangYuKey = new Text("JiangFangYu");
			if (stateJson.has(jiangFangYuKey)) {
				target.jiangFangYu = stateJson.getInt(jiangFangYuKey);
			}
			final Text gongJiKey = new Text("GongJi");
			if (stateJson.has(gongJiKey)) {
				target.gongJi = stateJson.getInt(gongJiKey);
			}
			final Text fengYinKey = new Text("FengYin");
			if (stateJson.has(fengYinKey)) {
				target.fengYin = stateJson.getInt(fengYinKey);
			}
			final Text shiFuHuDunKey = new Text("ShiFuHuDun");
			if (stateJson.has(shiFuHuDunKey)) {
				target.shiFuHuDun = stateJson.getInt(shiFuHuDunKey);
			}
			// The six stance keys are read in turn, so a later one wins. An object with both
			// wuZhiBaTi and tianLei ends with tianLei's value and stanceId 5.
			final Text wuZhiBaTiKey = PropKeys.wuZhiBaTi();
			if (stateJson.has(wuZhiBaTiKey)) {
				target.formKind = stateJson.getInt(wuZhiBaTiKey);
				target.stanceId = 1;
			}
			final Text yingZhiBaTiKey = PropKeys.yingZhiBaTi();
			if (stateJson.has(yingZhiBaTiKey)) {
				target.formKind = stateJson.getInt(yingZhiBaTiKey);
				target.stanceId = 2;
			}
			final Text liZhiBaTiKey = PropKeys.liZhiBaTi();
			if (stateJson.has(liZhiBaTiKey)) {
				target.formKind = stateJson.getInt(liZhiBaTiKey);
				target.stanceId = 3;
			}
			final Text tianZhiBaTiKey = PropKeys.tianZhiBaTi();
			if (stateJson.has(tianZhiBaTiKey)) {
				target.formKind = stateJson.getInt(tianZhiBaTiKey);
				target.stanceId = 4;
			}
			final Text tianLeiKey = PropKeys.tianLei();
			if (stateJson.has(tianLeiKey)) {
				target.formKind = stateJson.getInt(tianLeiKey);
				target.stanceId = 5;
			}
			final Text jiFengKey = PropKeys.jiFeng();
			if (stateJson.has(jiFengKey)) {
				target.formKind = stateJson.getInt(jiFengKey);
				target.stanceId = 6;
			}
			final Text huiFuKey = new Text("HuiFu");
			if (stateJson.has(huiFuKey)) {
				target.huiFu = stateJson.getInt(huiFuKey);
			}
			final Text pgFgKey = new Text("PGFG");
			if (stateJson.has(pgFgKey)) {
				target.pgFg = stateJson.getInt(pgFgKey);
			}
			final Text kongZhiKey = PropKeys.kongZhi();
			if (stateJson.has(kongZhiKey)) {
				target.kongZhi = stateJson.getInt(kongZhiKey);
			}
			final Text huDunKey = new Text("HuDun");
			if (stateJson.has(huDunKey)) {
				target.huDun = stateJson.getInt(huDunKey);
			}
			// PTHuDun writes the same field as HuDun and, being read second, wins when both are
			// present.
			final Text ptHuDunKey = new Text("PTHuDun");
			if (stateJson.has(ptHuDunKey)) {
				target.huDun = stateJson.getInt(ptHuDunKey);
			}
			final Text linkKey = new Text("Link");
			if (stateJson.has(linkKey)) {
				target.link = stateJson.getInt(linkKey);
			}
			final Text jfKey = new Text("JF");
			if (stateJson.has(jfKey)) {
				target.jF = stateJson.getInt(jfKey);
			}
			final Text jueDuiFangYuKey = PropKeys.jueDuiFangYu();
			if (stateJson.has(jueDuiFangYuKey)) {
				target.jueDuiFangYu = stateJson.getInt(jueDuiFangYuKey);
			}
			final Text yinShenKey = PropKeys.yinShen();
			if (stateJson.has(yinShenKey)) {
				target.yinShen = stateJson.getInt(yinShenKey);
			}
			final Text dongKey = new Text("Dong");
			if (stateJson.has(dongKey)) {
				target.dong = stateJson.getInt(dongKey);
			}
			final Text shiMingKey = new Text("ShiMing");
			if (stateJson.has(shiMingKey)) {
				target.shiMing = stateJson.getInt(shiMingKey);
			}
			final Text shiHuaKey = new Text("ShiHua");
			if (stateJson.has(shiHuaKey)) {
				target.shiHua = stateJson.getInt(shiHuaKey);
			}
		}
		final Text idKey = PropKeys.id();
		if (source.has(idKey)) {
			target.id = source.getInt(idKey);
		}
		final Text silenceKey = PropKeys.silence();
		if (source.has(silenceKey)) {
			target.silence = source.getInt(silenceKey);
		}
		final Text indexToKey = new Text("IndexTo");
		if (source.has(indexToKey)) {
			target.indexTo = source.getInt(indexToKey);
		}
		// A FenShen key brings a clone count and a clone config loaded from the same object. side
		// is then mapped again in the same way.
		final Text fenShenKey = new Text("FenShen");
		if (source.has(fenShenKey)) {
			target.fenShenCount = source.getInt(fenShenKey);
			target.fenShen = new UnitConfig();
			target.fenShen.load(source);
			final Text lateSideKey = PropKeys.side();
			if (source.has(lateSideKey)) {
				Text side3 = source.getText(lateSideKey);
				if (side3.equals(PropKeys.keyA())) {
					target.side = 0;
				} else {
					target.side = 1;
				}
			}
		}
	}

	/**
	 * Instance entry point. The advanced subclass overrides it to run parseInto and then always
	 * build its clone config.
	 */
	public void loadFrom(JsonObject source)
	{
		parseInto(this, source);
	}

	/**
	 * Any nonzero count counts as present, negative ones included.
	 */
	public boolean hasPierce()
	{
		return this.pierce != 0;
	}

	public boolean hasBlock()
	{
		return this.block != 0;
	}

	public boolean hasDodge()
	{
		return this.dodge != 0;
	}

	public boolean hasSplit()
	{
		return this.split != 0;
	}
}
