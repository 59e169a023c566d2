/*
 * Holds colour values in two forms: int fields chosen by getColor and six-digit hex Text fields.
 * getColorHex builds a hex string for a level instead. Both level lookups cover levels 1 to 5 and
 * fall back for anything else.
 */
package app.config;

import app.mathutil.Text;

public final class ColorPalette {
   public int primaryColor = -16731640;
   public int secondaryColor = -16750650;
   public int accentColor = -391502;
   /**
    * warningColor and dangerColor start with the same int, so getColor gives equal results for
    * levels 4 and 5 unless one of them is reassigned.
    */
   public int warningColor = -569080;
   public int dangerColor = -569080;
   public int grayColor = -11184811;
   public int blackColor = -16777216;
   public Text fillBlueColor = new Text("0000ff");
   public Text tipColor = new Text("ffff00");
   public Text hintColor = new Text("ffff00");
   public Text darkGreenColor = new Text("245000");
   public Text redColor = new Text("ff0000");
   // Name colours inside quest, goal and story texts: item names, map names, the player's name.
   public Text language = new Text("ffff00");
   public Text locale = new Text("ffff00");
   public Text context = new Text("ffff00");
   public Text userName = new Text("00ff00");
   public Text userInfo = new Text("00ff00");

   /**
    * Returns a new Text on each call. Levels 1 to 5 get distinct strings, and any other level,
    * zero and negatives included, gets "000000".
    */
   public static Text getColorHex(int level) {
      Text hex = new Text();
      switch(level) {
      case 1:
         hex.value = "00b208";
         break;
      case 2:
         hex.value = "0067c6";
         break;
      case 3:
         hex.value = "fa06b2";
         break;
      case 4:
         hex.value = "fa9354";
         break;
      case 5:
         hex.value = "ffff00";
         break;
      default:
         hex.value = "000000";
      }

      return hex;
   }

   /**
    * Reads the instance fields, so reassigning a field changes the result. The default branch also
    * returns dangerColor, so level 5 and every level outside 1 to 4 give the same value.
    */
   public final int getColor(int level) {
      int color;
      switch(level) {
      case 1:
         color = this.primaryColor;
         break;
      case 2:
         color = this.secondaryColor;
         break;
      case 3:
         color = this.accentColor;
         break;
      case 4:
         color = this.warningColor;
         break;
      case 5:
         color = this.dangerColor;
         break;
      default:
         color = this.dangerColor;
      }

      return color;
   }
}
