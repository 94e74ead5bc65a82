/*
 * Static helpers for an Android client: shutting down the app, resolving content URIs to file
 * paths, formatting epoch seconds, turning maps or object fields into HTTP request parameters,
 * checking connectivity, reading screen metrics, and deciding whether a tapped link opens inside
 * the app or in an external viewer. The methods keep no state of their own. Each one reads what it
 * needs from its arguments, system services, app resources, shared preferences or app config.
 * getAppWidthPx builds on getWidthPx, and getAppHeightPx falls back to getHeightPx.
 */
package com.torvivex.client.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.manager.ActivityManager;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.plugin.config.TorvivexConfig;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonUtil {



    /**
     * Closes the database and pops every tracked activity before the process is killed, so this
     * cleanup runs while the process is still alive.
     */
    public static void exitOS(Context context){
        AppConfig.getInstance().closeDB();
        ActivityManager.getInstance().popAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
	    System.exit(1);
    }



    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED. A read-only mount
     * reports a different state and gives false.
     */
    public static boolean hasSDCard(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * uri转换成路径
     */
    public static String uri2path(Context context, Uri uri) {
        String path = null;
        // A null URI, or one whose string form is empty, skips every branch, and the method
        // returns null.
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            // A file URI already carries the filesystem path, so no content query is needed.
            if (uri.getScheme().equals("file")) {
                path = uri.getPath();
            } else {
                Cursor cursor = null;
                try {
                    ContentResolver cr = context.getContentResolver();
                    // Only the MediaStore DATA column is requested. getColumnIndexOrThrow throws
                    // if the provider lacks that column, and the catch then leads to the getPath
                    // fallback.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    cursor = cr.query(uri, proj, null, null, null);
                    if (cursor != null) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                        // The finally block still closes the cursor on this early return.
                        return path;
                    }
                } catch (Exception e) {
                    // 查询失败时退回到uri自身的路径
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Reached when the query returned no cursor or threw. The URI's own path is
                // returned instead, which for a content URI is the provider path, not a file
                // location.
                path = uri.getPath();
            }
        }
        return path;
    }


    /**
     * 时间秒数转化成字符串时间
     */
    public static String _getNumToDateTime(String timeString) {
        // The input is epoch seconds, and multiplying by 1000 gives the milliseconds Date expects.
        // A non-numeric string makes Long.valueOf throw NumberFormatException to the caller.
        long time = Long.valueOf(timeString) * 1000;
        Date d = new Date(time);
        // The pattern puts two spaces between date and time and formats in the device's default
        // time zone. So "0" gives the epoch as local time, for example 1970-01-01  00:00 under
        // UTC.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        return sd.format(d);
    }


    public static List<NameValuePair> constructPostParams(HashMap<String,String> params){
        // Pairs come out in HashMap iteration order, not in the order the entries were put in.
        Iterator iterator = params.entrySet().iterator();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry)iterator.next();
            //将key与value添加到nameValuePairs中
            nameValuePairs.add(new BasicNameValuePair(entry.getKey().toString(),(String) entry.getValue()));
        }
        return nameValuePairs;
    }

    /**
     * Each declared field of the object's own class, not its superclasses, becomes a pair named
     * after the field. Values that are null, empty or the literal text "null" are skipped.
     */
    public static List<NameValuePair> getParams(Object obj){
        List<NameValuePair> params = null;
        try{
            params = new ArrayList<NameValuePair>();
            Class claz = obj.getClass();
            Field []fields = claz.getDeclaredFields();
            for (int i=0;i<fields.length;i++){
                Field f = fields[i];
                f.setAccessible(true);
                String fieldStr = f.getName();
                // The cast requires every declared field to hold a String. Any other type throws,
                // the catch sets params to null, and the caller gets null rather than a partial
                // list.
                String fieldValue = (String)f.get(obj);
                if (fieldValue!=null && !"".equals(fieldValue) && !"null".equals(fieldValue)){
                    params.add(new BasicNameValuePair(fieldStr, new String(fieldValue.getBytes("utf-8"))));
                }
            }
        }catch (Exception e){
            params = null;
        }
        return params;
    }

    public static String constructPostParams2Str(HashMap<String,String> params){
        StringBuffer sb = new StringBuffer();
        Iterator iterator = params.entrySet().iterator();
        // The flag puts an ampersand before every pair except the first. So {a=1, b=x y} gives
        // a=1&b=x+y or b=x+y&a=1, depending on HashMap order; URLEncoder turns a space into a
        // plus. An empty map gives an empty string.
        boolean isFrist = true;
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry)iterator.next();
            if (!isFrist){
                sb.append("&");
            }
            isFrist = false;
            try {
                sb.append(URLEncoder.encode(entry.getKey().toString(),"UTF-8")).append("=").append(URLEncoder.encode((String) entry.getValue(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }



    /**
     * 是否有网络
     */
    public static boolean _hasInternet(Context context) {
        // A null context, no active network, or an active network that reports itself unavailable
        // all give false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取默认userAgent
     */
    public static String _getDefaultUserAgent(Context context){
        // Returns the same fixed desktop browser string whatever context is passed in.
        return "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/534.3 (KHTML, like Gecko) Chrome/6.0.472.63 Safari/534.3";
    }

    public static String getDefaultWebViewUserAgent(){
        // A fixed mobile WebKit user agent string that does not depend on the device it runs on.
        String useAgent  =  "Mozilla/5.0 (Linux; U; Android 4.1.2; en-us; sdk Build/MASTER) " +
                            "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
        return useAgent;
    }

    /**
     * 获取像素密度比，这里除以160
     */
    public static float getDensityRatio(Activity activity){
        int dpi = getDensity(activity);
        // dpi / 160f is floating-point division, so 240 dpi gives 1.5 and the fraction is kept.
        float ratio = dpi / 160f;
        // The ratio is rounded to one decimal place: 1.0 stays 1.0, 1.33 becomes 1.3.
        ratio = Math.round(ratio*10)/10.f;
        return ratio;
    }

    public static int getDensity(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills a fresh DisplayMetrics from the default display. getWidthPx and
        // getHeightPx repeat this step to read their own field.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    public static int getWidthPx(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getHeightPx(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getAppWidthPx(Activity activity){
        // Twice the img_margin_w dimension is taken off the screen width, one margin per side. A
        // 720 px screen with a 16 px margin gives 688.
        int margins = activity.getResources().getDimensionPixelSize(R.dimen.img_margin_w) * 2;
        return getWidthPx(activity)     - margins;
    }

    public static int getAppHeightPx(Activity activity){
        // A height saved under torvivex_app/app_height takes priority. Zero or below means none
        // was stored, and the raw screen height is used instead. The title bar height is then
        // subtracted, so 1280 with a 96 px title gives 1184.
        int height = (Integer) SharedPreManager.getData(activity, "torvivex_app","app_height",Integer.class);
        if (height<=0) height = getHeightPx(activity);
		int titleHeight = activity.getResources().getDimensionPixelSize(R.dimen.title_height);
        return height - titleHeight;

    }

    public static String getMacAddress(Context context){
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Returns the MAC address from the connection info that WifiManager reports for Wi-Fi.
        return info.getMacAddress();
    }

    /**
     * 不同情况下处理点击url网址
     */
    public static boolean overrideUrlLoadType(Activity activity , String url, String titleName){
        // Every path returns true. A URL containing the configured web host opens in
        // ThreadDetailActivity. Anything else goes to the system via ACTION_VIEW, including the
        // case where the configured address can't be parsed.
        String baseUrl = TorvivexConfig.getWebUrl();
        try{
            // A scheme is added because URL rejects a string without one. Only the host part of
            // the parsed URL is used afterwards.
            if (!baseUrl.startsWith("http://"))
                baseUrl = "http://" + baseUrl;
            URL u = new URL(baseUrl);

            String base = u.getHost();//获取主机名
            // This is a plain substring test, so the host may appear anywhere in the URL,
            // including its path or query.
            if (url.indexOf(base)>-1){
                Intent intent = new Intent(activity,ThreadDetailActivity.class);
                ArrayList<String> urlsList = new ArrayList<String>();
                ArrayList<String> titleNameList = new ArrayList<String>();
                urlsList.add(url);
                titleNameList.add(titleName);
                // ThreadDetailActivity takes parallel lists of URLs and titles, so the single link
                // is wrapped as one-element lists under tids and titleNameList.
                intent.putStringArrayListExtra("tids", urlsList);
                intent.putStringArrayListExtra("titleNameList", titleNameList);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
                return true;
            }
        }catch(MalformedURLException e){
            e.printStackTrace();
        }

        // External fallback: the system picks an app able to view the parsed URI.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
        return true;
    }

}
