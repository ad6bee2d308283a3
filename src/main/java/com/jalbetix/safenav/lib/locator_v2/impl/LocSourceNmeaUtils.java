/*
 * Parses NMEA sentences one line at a time and records, in a shared LocSourceGPSHealthImpl, the
 * elapsed-realtime of the latest message and of the latest GGA fix rated as none, medium or good.
 * processNmeaLine wraps the work so that any parse error or checksum mismatch is logged and
 * swallowed. processNmeaLineImpl filters for GGA lines and checks their framing and checksum, then
 * processNmeaMessage splits the fields and rates the fix by quality and horizontal DOP. All stamps
 * use SystemClock.elapsedRealtime, not wall-clock time.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import android.os.SystemClock;

import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;

class LocSourceNmeaUtils {

  /**
   * Catches Throwable, so malformed input is never thrown to the caller. Even a null line reaches
   * processNmeaLineImpl, stamps the message time, then fails on startsWith and is only logged.
   */
  static public void processNmeaLine(LocSourceGPSHealthImpl stats, String nmeaLine) {
    try {
      processNmeaLineImpl(stats, nmeaLine);
    } catch (Throwable x) {
      L.warn("x in processNmeaLine [" + nmeaLine + "] x: " + x);
    }
  }

  private static void processNmeaLineImpl(LocSourceGPSHealthImpl stats, String nmeaLine) {
    // Stamped before the prefix filter, so any NMEA line, not just GGA, counts as a received
    // message. GGA comes from any talker: GP (GPS), GN (several constellations), GL, GA, GB.
    stats.lastNmeaMessageRealtime = SystemClock.elapsedRealtime();
    // The filter runs on the untrimmed line and needs '$' at index 0 and "GGA" at index 3. For
    // example "$GPGGA,..." passes, while "$GPRMC,..." or a line with leading spaces returns after
    // the stamp above.
    if (!nmeaLine.startsWith("$") || !nmeaLine.startsWith("GGA", 3)) return;

    // Trimming removes trailing CR/LF so that the '*' and the two hex checksum digits are found by
    // counting from the real end of the sentence.
    String s = nmeaLine.trim();

    if(s.length() < 4) {
      throw new RuntimeException("(nmeaLine.length() < 4)");
    }

    if( s.charAt(0) != '$') {
      throw new RuntimeException("(nmeaLine.charAt(0) != '$')");
    }

    if (s.charAt(s.length() - 3) != '*') {
      if ( !s.startsWith("$PGLOR")) {
        throw new RuntimeException("(nmeaLine.charAt(nmeaLine.length() - 3) != '*')");
      }
      return;
    }

    // The checksum is the XOR of every character between '$' and '*', compared with the two hex
    // digits after '*'. For example a body whose XOR is 0x4F must end in "*4F". Non-hex digits
    // make parseInt throw, which processNmeaLine catches.
    String nmeaMessage = s.substring(1, s.length() - 3);
    int checksum = Integer.parseInt( s.substring(s.length() - 2), 16 );
    int xor = 0;
    for(int i = 0; i < nmeaMessage.length(); i++) {
      xor ^= nmeaMessage.charAt(i);
    }
    if(xor != checksum) {
      throw new RuntimeException("(xor != checksum) ["+xor + " / "+checksum+"]");
    }
    processNmeaMessage(stats, nmeaMessage);
  }

  private static void processNmeaMessage(LocSourceGPSHealthImpl stats, String nmeaMessage) {
    // A limit of -1 keeps trailing empty fields, so a no-fix sentence such as
    // "GPGGA,,,,,,0,,,,,,," still yields every field position.
    String [] tokens = nmeaMessage.split(",", -1);

    if(tokens.length < 1) {
      throw new RuntimeException("(tokens < 1)");
    }

    stats.lastNmeaMessageRealtime = SystemClock.elapsedRealtime();

    // Token 0 is the two-letter talker plus "GGA", for example "GNGGA", so any constellation's GGA
    // is handled here.
    if(tokens[0].length() == 5 && tokens[0].endsWith("GGA")) {
      // At least 9 tokens are needed because the highest index read below is 8, the horizontal
      // DOP.
      if(tokens.length < 9) {
        throw new RuntimeException("[GPGGA] (tokens.length < 9) [nmeaMessage: "+nmeaMessage+"] [len: "+tokens.length+"]");
      }
      /*
             1    = UTC of Position
             2    = Latitude
             3    = N or S
             4    = Longitude
             5    = E or W
             6    = GPS quality indicator (0=invalid; 1=GPS fix; 2=Diff. GPS fix)
             7    = Number of satellites in use [not those in view]
             8    = Horizontal dilution of position
             9    = Antenna altitude above/below mean sea level (geoid)
             10   = Meters  (Antenna height unit)
             11   = Geoidal separation (Diff. between WGS-84 earth ellipsoid and
                           mean sea level.  -=geoid is below WGS-84 ellipsoid)
             12   = Meters  (Units of geoidal separation)
             13   = Age in seconds since last update from diff. reference station
             14   = Diff. reference station ID#
             15   = Checksum
       */

      String stStamp = tokens[1]; boolean hasStamp = (stStamp.length() > 0);
      String stLatitude1 = tokens[2]; boolean hasLatitude = (stLatitude1.length() > 0);
      String stLatitude2 = tokens[3];
      String stLongitude1 = tokens[4]; boolean hasLongitude = (stLongitude1.length() > 0);
      String stLongitude2 = tokens[5];
      String stFixQuality = tokens[6];

      String stHorizontalDOP = tokens[8];

      // An empty latitude means no fix. In that case the longitude must also be empty, the quality
      // must be exactly "0", and a timestamp, if present, must be numeric. Otherwise the sentence
      // is treated as malformed.
      boolean hasData = hasLatitude;

      if( !hasData ) {
        if(hasLongitude) throw new RuntimeException("(!hasData) (stLongitude1.length() > 0)");
        if(!stFixQuality.equals("0")) throw new RuntimeException("(!hasData) (!stFixQuality.equals('0'))");
        if(hasStamp) {
          try {
            Double.parseDouble(stStamp);
          } catch (Throwable e) {
            throw new RuntimeException("(!hasData) Double.parseDouble(stStamp)");
          }
        }
        if(DevConstants.dumpNmeaCoordsStatusLog) {
          L.log("[processNmeaLine] null coords");
        }
        stats.lastNmeaNullCoordsRealtime = SystemClock.elapsedRealtime();
      } else {
        // With coordinates present, quality 0 still counts as null coords. Any other quality
        // requires a numeric time, latitude, longitude and HDOP, plus N/S and E/W hemisphere
        // letters.
        int quality; try { quality = Integer.parseInt(stFixQuality); } catch (Throwable e) { throw new RuntimeException("Integer.parseInt(stFixQuality)"); }
        if(quality == 0) {
          if(DevConstants.dumpNmeaCoordsStatusLog) {
            L.log("[processNmeaLine] null coords");
          }
          stats.lastNmeaNullCoordsRealtime = SystemClock.elapsedRealtime();
        } else {
          try { Double.parseDouble(stStamp); } catch (Throwable e) { throw new RuntimeException("Double.parseDouble(stStamp)"); }

          double latitude_h; try { latitude_h = Double.parseDouble(stLatitude1); } catch (Throwable e) { throw new RuntimeException("Double.parseDouble(stLatitude1)"); }
          double longitude_h; try { longitude_h = Double.parseDouble(stLongitude1); } catch (Throwable e) { throw new RuntimeException("Double.parseDouble(stLongitude1)"); }

          double horizontalDOP; try { horizontalDOP = Double.parseDouble(stHorizontalDOP); } catch (Throwable e) { throw new RuntimeException("Double.parseDouble(stHorizontalDOP)"); }

          if( !("N".equals(stLatitude2) || "S".equals(stLatitude2)) ) throw new RuntimeException("unexpected stLatitude2");
          if( !("W".equals(stLongitude2) || "E".equals(stLongitude2)) ) throw new RuntimeException("unexpected stLongitude2");
          double latitude = convertLoc(latitude_h, stLatitude2);
          double longitude = convertLoc(longitude_h, stLongitude2);

          // The threshold is strict, so HDOP 5.0 still counts as good. For example 1.2 sets the
          // good stamp and 7.5 sets the medium stamp.
          if(horizontalDOP > 5) {
            if(DevConstants.dumpNmeaCoordsStatusLog) {
              L.log("[processNmeaLine] coords medium [" + latitude + ", " + longitude + "], horizontalDOP: " + horizontalDOP);
            }
            stats.lastNmeaMediumCoordsRealtime = SystemClock.elapsedRealtime();
          } else {
            if(DevConstants.dumpNmeaCoordsStatusLog) {
              L.log("[processNmeaLine] coords good [" + latitude + ", " + longitude + "], horizontalDOP: " + horizontalDOP);
            }
            stats.lastNmeaGoodCoordsRealtime = SystemClock.elapsedRealtime();
          }
        }
      }
    }
  }

  // converts NMEA "ddmm.mmmm" into signed decimal degrees
  private static double convertLoc(double locH, String locType) {
    int sign = (locType.equals("W") || locType.equals("S") ) ? -1 : 1;
    // Example: 4807.038 with "S" gives degrees 48 and minutes 7.038, so the result is (48 +
    // 7.038/60) * -1 = -48.1173.
    int degrees = (int)(locH / 100);
    double minutes = (locH - degrees * 100);
    double res = (degrees + minutes / 60) * sign;
    return res;
  }

}
