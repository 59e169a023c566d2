/*
 * Maps integer activity indices to internal names and to display text, and finds an index by its
 * name. It also holds a set of public boolean toggles and flags plus an ActivityState.
 * getActivityName and findActivityIndex are inverses over the indices that have a name, 1 through
 * 45 except 40. getActivityKey resolves display text through NameResolver for most of those
 * indices. The two static tables are separate switches, so adding an activity means editing both,
 * and the 46 bound in findActivityIndex when the top index grows.
 */
package app.village.data2;

import app.config.NameResolver;
import app.mathutil.Text;

public final class ActivityConfig
{
    /**
     * Twenty-six toggles named A to Z start false, the Java default, and this class never sets
     * them.
     */
    public boolean activityToggleA;
    public boolean activityToggleB;
    public boolean activityToggleC;
    public boolean activityToggleD;
    public boolean activityToggleE;
    public boolean activityToggleF;
    public boolean activityToggleG;
    public boolean activityToggleH;
    public boolean activityToggleI;
    public boolean activityToggleJ;
    public boolean activityToggleK;
    public boolean activityToggleL;
    public boolean activityToggleM;
    public boolean activityToggleN;
    public boolean activityToggleO;
    public boolean activityToggleP;
    public boolean activityToggleQ;
    public boolean activityToggleR;
    public boolean activityToggleS;
    public boolean activityToggleT;
    public boolean activityToggleU;
    public boolean activityToggleV;
    public boolean activityToggleW;
    public boolean activityToggleX;
    public boolean activityToggleY;
    public boolean activityToggleZ;
    /**
     * Eighteen flags named A to R also start false and are set only from outside this class.
     */
    public boolean activityFlagA;
    public boolean activityFlagB;
    public boolean activityFlagC;
    public boolean activityFlagD;
    public boolean activityFlagE;
    public boolean activityFlagF;
    public boolean activityFlagG;
    public boolean activityFlagH;
    public boolean activityFlagI;
    public boolean activityFlagJ;
    public boolean activityFlagK;
    public boolean activityFlagL;
    public boolean activityFlagM;
    public boolean activityFlagN;
    public boolean activityFlagO;
    public boolean activityFlagP;
    public boolean activityFlagQ;
    public boolean activityFlagR;
    /**
     * Created in the constructor, so it is never null on a new config.
     */
    public ActivityState activityState;

    public static Text getActivityName(int i)
    {
        // Starts empty and is returned unchanged for 0, 40, negative values and anything above 45.
        Text text = new Text();
        switch (i)
        {
        default:
            break;

        // Cases 1 through 39 run in order; the names are lowercase single words that
        // findActivityIndex compares against.
        case 1:
            text = new Text("train");
            break;

        case 2:
            text = new Text("hunt");
            break;

        case 3:
            text = new Text("gift");
            break;

        case 4:
            text = new Text("evolution");
            break;

        case 5:
            text = new Text("darkportal");
            break;

        case 6:
            text = new Text("trade");
            break;

        case 7:
            text = new Text("formation");
            break;

        case 8:
            text = new Text("arena");
            break;

        case 9:
            text = new Text("fusion");
            break;

        case 10:
            text = new Text("gemhunt");
            break;

        case 11:
            text = new Text("goldtrade");
            break;

        case 12:
            text = new Text("radarscanhighlevel");
            break;

        case 13:
            text = new Text("petdetail");
            break;

        case 14:
            text = new Text("bag");
            break;

        case 15:
            text = new Text("tech");
            break;

        case 16:
            text = new Text("extramana");
            break;

        case 17:
            text = new Text("dailytarget");
            break;

        case 18:
            text = new Text("flytreasurechest");
            break;

        case 19:
            text = new Text("monstertrade");
            break;

        case 20:
            text = new Text("escort");
            break;

        case 21:
            text = new Text("worship");
            break;

        case 22:
            text = new Text("succession");
            break;

        case 23:
            text = new Text("furnace");
            break;

        case 24:
            text = new Text("magicspace");
            break;

        case 25:
            text = new Text("treasure");
            break;

        case 26:
            text = new Text("contract");
            break;

        case 27:
            text = new Text("breed");
            break;

        case 28:
            text = new Text("meditation");
            break;

        case 29:
            text = new Text("artifacts");
            break;

        case 30:
            text = new Text("potions");
            break;

        case 31:
            text = new Text("mining");
            break;

        case 32:
            text = new Text("gemmachine");
            break;

        case 33:
            text = new Text("vipreward");
            break;

        case 34:
            text = new Text("bounty");
            break;

        case 35:
            text = new Text("rename");
            break;

        case 36:
            text = new Text("gacha");
            break;

        case 37:
            text = new Text("firstcharge");
            break;

        case 38:
            text = new Text("mcard");
            break;

        case 39:
            text = new Text("newgacha");
            break;

        // There is no case 40, so index 40 falls to the default and gets empty text.
        case 41:
            text = new Text("marry");
            break;

        case 42:
            text = new Text("securitycode");
            break;

        case 43:
            text = new Text("roleskill");
            break;

        case 44:
            text = new Text("gate");
            break;

        // 45 is the highest index with a name, which is why findActivityIndex stops before 46.
        case 45:
            text = new Text("sky");
            break;
        }
        return text;
    }

    /**
     * Index of the activity whose name matches the given text, or 0 if none does.
     */
    public static int findActivityIndex(Text text)
    {
        // The scan starts at 0 even though 0 has no case, and returns the first index whose name
        // matches.
        int i = 0;
        do
        {
            // 46 covers the indices 0 through 45. For example, "sky" is found at 45, but an index
            // 46 name would never be reached.
            if (i >= 46)
            {
                // A text that matches no name gives 0, for example "xyz" after all 46 tries.
                return 0;
            }
            // Each try builds a new name Text. Example: "escort" fails for indices 0 through 19
            // and returns 20 on the 21st try.
            if (text.matches(getActivityName(i)))
            {
                return i;
            }
            i++;
        } while (true);
    }

    /**
     * Display text for the activity with the given index; empty text for indices without an entry.
     */
    public static Text getActivityKey(int activityCode)
    {
        // Stays empty for indices without a case, including 40 and 44, and for anything outside 1
        // to 45.
        Text activityKey = new Text();

        // The indices follow getActivityName, so case 20 here is the display text for the activity
        // named "escort".
        switch (activityCode)
        {
            case 1:
                activityKey = NameResolver.nameOf(22067);
                break;
            case 2:
                activityKey = NameResolver.nameOf(22034);
                break;
            case 3:
                activityKey = NameResolver.nameOf(22002);
                break;
            case 4:
                activityKey = NameResolver.nameOf(22124);
                break;
            case 5:
                activityKey = NameResolver.nameOf(22116);
                break;
            case 6:
                activityKey = NameResolver.nameOf(22028);
                break;
            case 7:
                activityKey = NameResolver.nameOf(22061);
                break;
            case 8:
                activityKey = NameResolver.nameOf(22020);
                break;
            case 9:
                activityKey = NameResolver.nameOf(22027);
                break;
            case 10:
                activityKey = NameResolver.nameOf(22053);
                break;
            case 11:
                activityKey = NameResolver.nameOf(22045);
                break;
            case 12:
                activityKey = NameResolver.nameOf(22111);
                break;
            case 13:
                activityKey = NameResolver.nameOf(22051);
                break;
            case 14:
                activityKey = NameResolver.nameOf(22023);
                break;
            case 15:
                activityKey = NameResolver.nameOf(22024);
                break;
            case 16:
                activityKey = NameResolver.nameOf(22037);
                break;
            case 17:
                activityKey = NameResolver.nameOf(22108);
                break;
            case 18:
                activityKey = NameResolver.nameOf(22029);
                break;
            case 19:
                activityKey = NameResolver.nameOf(22030);
                break;
            case 20:
                activityKey = NameResolver.nameOf(22054);
                break;
            case 21:
                activityKey = NameResolver.nameOf(22086);
                break;
            case 22:
                activityKey = NameResolver.nameOf(22042);
                break;
            case 23:
                activityKey = NameResolver.nameOf(22107);
                break;
            case 24:
                activityKey = NameResolver.nameOf(22065);
                break;
            case 25:
                activityKey = NameResolver.nameOf(22022);
                break;
            case 26:
                activityKey = NameResolver.nameOf(22125);
                break;
            case 27:
                activityKey = NameResolver.nameOf(22120);
                break;
            case 28:
                activityKey = NameResolver.nameOf(22087);
                break;
            case 29:
                activityKey = NameResolver.nameOf(22049);
                break;
            case 30:
                activityKey = NameResolver.nameOf(22079);
                break;
            case 31:
                activityKey = NameResolver.nameOf(22105);
                break;
            case 32:
                activityKey = NameResolver.nameOf(22059);
                break;
            case 33:
                activityKey = NameResolver.nameOf(22064);
                break;
            case 34:
                activityKey = NameResolver.nameOf(22052);
                break;
            case 35:
                activityKey = NameResolver.nameOf(22031);
                break;
            case 36:
                activityKey = NameResolver.nameOf(22072);
                break;
            case 37:
                activityKey = NameResolver.nameOf(22085);
                break;
            case 38:
                activityKey = NameResolver.nameOf(22033);
                break;
            case 39:
                activityKey = NameResolver.nameOf(22102);
                break;
            case 41:
                activityKey = NameResolver.nameOf(22047);
                break;
            case 42:
                activityKey = NameResolver.nameOf(22062);
                break;
            case 43:
                activityKey = NameResolver.nameOf(22141);
                break;
            // Case 44 is absent here although getActivityName has a name for 44, so 44 has a name
            // but empty display text.
            case 45:
                activityKey = NameResolver.nameOf(22145);
                break;
            default:
                break;
        }
        return activityKey;
    }

    /**
     * Only activityState is built; all toggles and flags keep their false default.
     */
    public ActivityConfig()
    {
        activityState = new ActivityState();
    }
}
