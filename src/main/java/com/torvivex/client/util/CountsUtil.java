/*
 * Converts between raw counts and short strings that use Chinese large-number units: 万 for ten
 * thousand, 百万 for a million, 千万 for ten million, 亿 for a hundred million. getWanCounts parses
 * such a string into a float, and getWanNumber formats a number string into one. Both are
 * stateless and independent of each other.
 */
package com.torvivex.client.util;

public class CountsUtil {

    /**
     * 将100,1000,1000,0,0,0等转化成数
     */
    public static float getWanCounts(String wanAndNumber){
        float wanNumber;
        try{
            // Units are tested from the largest down, with 千万 and 百万 before 万 because both contain
            // 万. Testing 万 first would leave 3千 as the prefix of 3千万, and that prefix fails to
            // parse.
            if (wanAndNumber.contains("亿")){
                wanNumber = 100000000f;
                int index = wanAndNumber.indexOf("亿");
                String wan_str = wanAndNumber.substring(0, index);
                Float wan_int = Float.parseFloat(wan_str);
                // The parsed prefix is multiplied by the unit: "2亿" gives 2 * 100000000.
                wanNumber =(wan_int  * wanNumber);
            }else if (wanAndNumber.contains("千万")){
                wanNumber = 10000000f;
                int index = wanAndNumber.indexOf("千万");
                String wan_str = wanAndNumber.substring(0, index);
                Float wan_int = Float.parseFloat(wan_str);
                wanNumber =(wan_int  * wanNumber);
            }else if (wanAndNumber.contains("百万")){
                wanNumber = 1000000.0f;
                int index = wanAndNumber.indexOf("百万");
                String wan_str = wanAndNumber.substring(0, index);
                Float wan_int = Float.parseFloat(wan_str);
                wanNumber =(wan_int  * wanNumber);
            }else if (wanAndNumber.contains("万")){
                wanNumber = 10000.0f;
                int index = wanAndNumber.indexOf("万");
                String wan_str = wanAndNumber.substring(0, index);
                Float wan_int = Float.parseFloat(wan_str);
                wanNumber =(wan_int  * wanNumber);
            }else{
                // A string with no unit is parsed as a plain number. So 1.5万 gives 15000, and 250
                // gives 250.
                wanNumber = Float.parseFloat(wanAndNumber);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Any string or prefix that fails to parse, such as 3千 with no recognized unit, gives
            // the fixed value 1000 instead of throwing.
            wanNumber = 1000.0f;
        }
        return wanNumber;
    }

    /**
     * 将1234433单位转换成只保留一位小数,以字符串形式输出(四舍五入)
     */
    public static String getWanNumber(String number){
        float wan = 0;
        try{
            wan = Float.parseFloat(number);
        }catch (Exception e){
            e.printStackTrace();
            // Input that can't be parsed returns an empty string.
            return "";
        }
        String wanStr = "";

        // The unit is chosen by magnitude and the quotient is rounded to one decimal. For example,
        // 1234433 gives 123.4433, round(1234.433) is 1234, so the result is 123.4万; 25000000 gives
        // 2.5千万. There is no 百万 tier here, so 5000000 becomes 500.0万.
        if (wan>=100000000f){
            float temp = (wan/100000000f);
            wanStr +=( Math.round(temp * 10)) / 10f + "亿";
        }else if (wan>=10000000f){
            float temp = (wan/10000000f);
            wanStr +=( Math.round(temp * 10)) / 10f + "千万";
        }else if (wan>=10000.0f){
            float temp = (wan/10000f);
            wanStr +=( Math.round(temp * 10)) / 10f + "万";
        }else{
            // Below ten thousand the value is truncated, not rounded, so 9999.7 prints as 9999.
            wanStr += (int)wan;
        }
        return wanStr;
    }
}
