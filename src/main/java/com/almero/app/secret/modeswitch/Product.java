/*
 * Identifies the device model once, during class initialization, and answers feature questions
 * from it. Init reads a product-name system property, upper-cases it and maps it through mModelMap
 * to an integer code. The code's tens part encodes the model family and its last digit the
 * variant. Every query method reads the cached mModelNumber, so the code stays UNKNOWN (-1) for
 * names that are not in the map.
 */
package com.almero.app.secret.modeswitch;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class Product {
	private static final String TAG = "FeatureConfig";
	
 	public static final int UNKNOWN = -1;    
    public static final int EF56S = 561;
    public static final int EF56Models = 560;
    public static final int EF59S = 591;
    public static final int EF59K = 592;
    public static final int EF59L = 593;
    public static final int EF59Models = 590;
    public static final int EF60Models = 600;
    public static final int EF60S = 601;
    public static final int EF61K = 602;
    public static final int EF62L = 603;
    public static final int EF63S = 631;
    public static final int EF63K = 632;
    public static final int EF63L = 633;
    public static final int EF63Models = 630;
    public static final int EF65S = 651;
    public static final int EF65Models = 650;
    
    /**
     * Keys are upper-case, which matches the upper-casing that Init applies before the lookup.
     */
    private static HashMap<String, Integer> mModelMap = new  HashMap<String, Integer>();; 
    static {   
        mModelMap.put("EF56S", EF56S);
        mModelMap.put("EF59S", EF59S);
        mModelMap.put("EF59K", EF59K);
        mModelMap.put("EF59L", EF59L);
        mModelMap.put("EF60S", EF60S);
        mModelMap.put("EF61K", EF61K);
        mModelMap.put("EF62L", EF62L);
        mModelMap.put("EF63S", EF63S);
        mModelMap.put("EF63K", EF63K);
        mModelMap.put("EF63L", EF63L);
        mModelMap.put("EF65S", EF65S);
    }
   
    /**
     * Static fields are initialized in textual order. The map is filled and mModelName set to null
     * before Init runs here, so moving this line above the map would leave every lookup failing.
     */
    private static String mModelName = null;
    private static int mModelNumber = Init();
    
   public static int Init(){
       mModelNumber = UNKNOWN;
       
       mModelName = SystemProperties.get("ro.product.sys_name");
       // Falls back to ro.product.device when ro.product.sys_name is empty or unset.
       if ( TextUtils.isEmpty(mModelName) ) {
           mModelName = SystemProperties.get("ro.product.device");
       }
       
       if (!TextUtils.isEmpty(mModelName)) {
           // Locale.ENGLISH keeps upper-casing independent of the device language, so a name such
           // as "ef59k" still matches the key "EF59K".
           mModelName = mModelName.toUpperCase(Locale.ENGLISH);
           // Goes through the gated Log.e with the tag "FeatureConfig", so it prints only when
           // logging is enabled.
           Log.e(TAG, "ro.product.sys_name : " + mModelName);
           if (mModelMap.containsKey(mModelName)) {
               mModelNumber = mModelMap.get(mModelName);
           }
       }
       return mModelNumber; 
   }

   
    public static boolean isEF56Models() {
        int modelsNumber = mModelNumber;
    	// Clears the last digit to get the family code. For example, EF59K 592 minus 2 gives 590.
    	// For UNKNOWN, -1 % 10 is -1 in Java, so the result is 0 and matches no family.
    	modelsNumber = modelsNumber - (modelsNumber % 10);
        return (EF56Models == modelsNumber) ? true : false;
    }

    public static boolean isEF60Models() {
        int modelsNumber = mModelNumber;
    	modelsNumber = modelsNumber - (modelsNumber % 10);
        return (EF60Models == modelsNumber) ? true : false;
    }    
    
    public static boolean isEF63Models() {
        int modelsNumber = mModelNumber;
    	modelsNumber = modelsNumber - (modelsNumber % 10);
        return (EF63Models == modelsNumber) ? true : false;
    }    
    
    public static boolean isEF65Models() {
    	int modelsNumber = mModelNumber;
    	modelsNumber = modelsNumber - (modelsNumber % 10);
        return (EF65Models == modelsNumber) ? true : false;
    }    
    
    public static boolean isAfterModel( int modelNumber ) {
    	// Compares raw codes, so variants count too. With an EF59K device (592),
    	// isAfterModel(EF56S = 561) is true, and on UNKNOWN (-1) every positive code gives false.
    	return (modelNumber <= mModelNumber) ? true : false;
    }

    public static boolean isBeforeModel( int modelNumber ) {
    	return (modelNumber >= mModelNumber) ? true : false; 
    }     
    
    public static boolean isLedAlarmModel() {
    	// True for every code outside the 560 family, including UNKNOWN.
    	return !isEF56Models();
    }
    
    public static boolean isSmartCoverModel() {
    	// True for any mapped model with a code of 561 or higher, which covers all entries in
    	// mModelMap and excludes UNKNOWN.
    	return isAfterModel(EF56S);
    }
    
    public static boolean isBumperModel() {
    	return isEF63Models();
    }
}
