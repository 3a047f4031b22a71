/*
 * Checks for a newer release on a background thread and reports to the caller's Handler. release
 * stores versionCode and starts fetchTask. fetchTask reads the version XML, compares its
 * version_code, keeps the market and direct URLs, and picks a change log for the device's country,
 * falling back to us. The outcome arrives as a Message whose obj carries the log, the version name
 * and the chosen URL, or as a bare failure message. cancel needs release to have run first, since
 * it uses updateThread.
 */
package com.cydalin.utils.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;

import com.dortera.starvideo.small.resources.ResourcePaths;
import com.cydalin.filmorago.caption.ExportInfo;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.log.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionChecker {
	private static final String TAG = VersionChecker.class.getSimpleName(); 
	
	Context context = null;
	Thread updateThread = null;
	int versionCode = 0;
	/**
	 * fetchTask sets these before it posts, so once the message arrives getUpdateUrl and changeLog
	 * reflect the fetch.
	 */
	String marketUrl = null;
	String directUrl = null;
	Handler handler = null;
	String changeLog;
	
	private HashMap<String, String> extras = new HashMap<String, String>();
	
	public VersionChecker(Context aContext, Handler handler) {
		this.context = aContext;
		this.handler = handler;
	}
	
	/**
	 * 获取版本信息文件的 url
	 * @return
	 */
	public static String getBaseUrl(){
		AppLog.info(TAG, "releaseMODE!baseUrl is filmorago");
		return "http://download.example/version.xml";
	}
	
	/**
	 * Starts the check against the installed version; its result reaches the handler.
	 */
	public void release() {
		versionCode = ScreenUtils.getAppVersionCode(context);
		updateThread = new Thread(fetchTask);
		updateThread.start();
	}
	
	public void cancel(){
		// fetchTask checks this flag before posting its result, and before the failure message on
		// the exception path, so a cancelled check sends neither.
		updateThread.interrupt();
	}
	
	public String getUpdateUrl() {
		// The market URL wins only when that package is installed and the URL is not blank;
		// directUrl stays null if no newer version was found.
		if (isMarketAppInstalled(context)) {
			return marketUrl!=null && !"".equals(marketUrl.trim()) ? marketUrl : directUrl;
        } else {
        	return directUrl;
        }
	}
	
	private boolean isMarketAppInstalled(Context context) {
        PackageManager pkManager = context.getPackageManager();
        try {
        	ApplicationInfo info = pkManager.getApplicationInfo("com.android.vending1", 0);
            return info!=null;
        } catch (NameNotFoundException ex) {
        	return false;
        }
	}
	
	// 检查新版本，并按当前国家选取更新日志
	private Runnable fetchTask = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream in = null;
		
			try {
				boolean hasMoreInfo = false;
				
				conn = (HttpURLConnection) new URL(getBaseUrl()).openConnection();
				
				if (conn!=null && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					//Ready to extract info from the XML document.
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setValidating(false);
					XmlPullParser xpp = factory.newPullParser();
					in = conn.getInputStream();
					xpp.setInput(in, null);
					String country_code;
					int target_lang_flag = 0x00;  // 1: matches the current country, 2: matches "us"
					Locale locale = context.getResources().getConfiguration().locale;
					// The country is lowercased, so 'DE' becomes 'de', to compare exactly with
					// country_code; the us fallback ignores case instead.
					country_code = locale.getCountry().toLowerCase();
					
					int eventType = xpp.getEventType();
					int newApkVersion = 0; 
					String name = null;
					changeLog = null;
					while (eventType != XmlPullParser.END_DOCUMENT) { 
					     if(eventType == XmlPullParser.START_TAG) {
					    	 String elmName = xpp.getName();
					    	 // Only a version newer than versionCode sets the URLs and
					    	 // hasMoreInfo, and change_log elements count only after that. name
					    	 // and newApkVersion take each version element's values either way.
					    	 if (elmName.equals("version")) {
					    		 String newVersionCode = xpp.getAttributeValue(null, "version_code");
					    		 name = xpp.getAttributeValue(null, "version_name");
					    		 newApkVersion = ResourcePaths.parseVersion(newVersionCode);
					    		 if (newApkVersion > versionCode) {
					    			 marketUrl = xpp.getAttributeValue(null, "url_market");
					    			 directUrl = xpp.getAttributeValue(null, "url_direct");
					    			 hasMoreInfo = true;
					    		 }
					    	 } else if (hasMoreInfo && elmName.equals("change_log")) {
						    	 String _country_code = xpp.getAttributeValue(null, "country_code");
							    		 if (_country_code.equals(country_code)) {
							    			 target_lang_flag = 0x01;
							    		 }
							    		 else if (_country_code.equalsIgnoreCase("us")) {
							    			 target_lang_flag = 0x02;
						    			 }
					    	 }
					     } 
					     else if(eventType == XmlPullParser.CDSECT) {
					    	 // Take a 'cn' device with a us log before a cn log: changeLog first
					    	 // holds the us text, then the cn text replaces it and parsing stops.
					    	 if(target_lang_flag == 0x01){
					    		 changeLog = xpp.getText();
					    		 break;  // log for the current country found, stop parsing.
					    		 
					    	 }else if(target_lang_flag == 0x02){
					    		 changeLog = xpp.getText();
					    		 target_lang_flag = 0x00; // keep the "us" log as fallback and go on.
					    		 
					    	 }
					     }
					     eventType = xpp.nextToken();
					}
					
					if (!updateThread.isInterrupted())
					{
						Message msg = new Message();
						// what separates a newer release from none, and arg1 is the last parsed
						// version. ExportInfo carries the result: format holds the change log,
						// name the version name and path the update URL.
						msg.what = hasMoreInfo ? 0x1020 : 0x1021;
						msg.arg1 = newApkVersion;
						
						ExportInfo value = new ExportInfo();
						value.format = changeLog;
						value.name = name;
						value.path = getUpdateUrl();
						
						msg.obj = value;
						
						handler.sendMessage(msg);						
					}
				}
				else {
					handler.sendEmptyMessage(0x1022);
				}
			}
			catch(Exception e) {
				if (!updateThread.isInterrupted())
				{
					handler.sendEmptyMessage(0x1022);
				}
			}
			finally {
				if (in!=null) {
					try {
						in.close();
					} catch (IOException e) {
						
					}
				}
				if (conn!=null) {
					conn.disconnect();
				}
			}
		}
	};
}
