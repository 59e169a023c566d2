/*
 * Holds a signed span in seconds and splits it into days, hours and minutes, or formats it as a
 * clock string.
 */
package app.battle2;

import engine.Actor;
import app.mathutil.Text;

public final class TimeSpan extends Actor {
   public int seconds;

   /**
    * Subtracts time2 from time1, so between(100, 40) holds 60 seconds.
    */
   public static TimeSpan between(int time1, int time2) {
      TimeSpan span= new TimeSpan();
      int diff= time1 - time2;
      span.seconds= diff;
      return span;
   }

   public final int getHours() {
      return this.seconds / 60 / 60 % 24;
   }

   public final int getMinutes() {
      return this.seconds / 60 % 60;
   }

   /**
    * Pads each part below 10 with a zero. Hours are not wrapped at 24, and without hours the
    * minutes are not wrapped at 60, so 3725 seconds gives 01:02:05 or 62:05.
    */
   public final Text format(boolean indicateHour) {
      Text result= new Text();
      boolean hourPrinted= false;
      int hour;
      if(indicateHour) {
         hour= this.seconds / 60 / 60;
         if(hour < 10) {
            result= result.append(0);
         }

         result= result.append(hour);
         hourPrinted= true;
      }

      if(hourPrinted) {
         result= result.append(":");
      }

      if(indicateHour) {
         hour= this.getMinutes();
      } else {
         hour= this.seconds / 60;
      }

      if(hour < 10) {
         result= result.append(0);
      }

      result= result.append(hour);
      result= result.append(":");
      hour= this.seconds % 60;
      if(hour < 10) {
         result= result.append(0);
      }

      result= result.append(hour);
      return result;
   }

   public final int getDays() {
      return this.seconds / 60 / 60 / 24;
   }
}
