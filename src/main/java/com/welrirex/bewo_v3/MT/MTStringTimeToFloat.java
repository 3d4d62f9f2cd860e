package com.welrirex.bewo_v3.MT;

/**
 * The type Mt string time to float.
 */
public class MTStringTimeToFloat {

    /**
     * String to seconds float.
     *
     * @param info   the info
     * @param marker the marker
     * @return the float
     */
    public static float stringToSeconds(String info, String marker)
    {
        // Returns 0 when the marker is absent or fewer than three colon-separated parts follow it.
        float seconds = 0;
        int start = info.indexOf(marker);
        if(start>-1)
        {
            int offset = start+marker.length();
            String timeString = info.substring(offset);


            // Everything after the marker is split. "t=01:02:03.5" with marker "t=" gives
            // 3600+120+3.5 = 3723.5. A non-numeric part makes parseFloat throw.
            String[] parts = timeString.split(":");

            if(parts.length>2)
            {
                seconds += Float.parseFloat(parts[0])*60*60;
                seconds += Float.parseFloat(parts[1])*60;
                seconds += Float.parseFloat(parts[2]);
            }
        }
        return seconds;
    }
}
