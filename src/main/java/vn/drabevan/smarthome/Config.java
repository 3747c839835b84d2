/*
 * Holds app-wide constants and a language switch. configLanguage maps a language code to a Locale,
 * makes it the JVM default, and pushes it into the context's resource configuration so that later
 * resource lookups use that language.
 */
package vn.drabevan.smarthome;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class Config {
	
	//Config for Language
	public static final int LANGUAGE_VIETNAM = 2;
	public static final int LANGUAGE_ENGLISH = 3;
	
	public static final boolean DEBUG = true;
	public static final String DATABASE_NAME = "smarthome";
	public static boolean isVibrate = false;
	
	public static void configLanguage(Context mContext,int language){
		Locale locale;
		 // Any code other than LANGUAGE_VIETNAM falls back to English, including LANGUAGE_ENGLISH
		 // and any unknown number.
		 if(language ==LANGUAGE_VIETNAM ){
			 locale = new Locale("vi"); 
		 }else{
		
			 locale = new Locale("en");
		 }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
	}
}
