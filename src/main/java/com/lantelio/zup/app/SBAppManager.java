/*
 * Holds app-wide settings and session state behind one lazily created shared instance. Persistent
 * values (login type, tokens, user ID and signature, radius, chosen location, phone-verification
 * and permission flags) go through private typed helpers into one private SharedPreferences file.
 * Transient values such as the profile, actual location, selected categories and date, and
 * notification counts live only in instance fields. A non-null Context must reach sharedmanager
 * before any persisted value can be read or written; until then the getters return their fallbacks
 * and the setters do nothing. Setters remove a key rather than store empty strings or non-positive
 * numbers, so reading it back yields the getter's default.
 */
package com.lantelio.zup.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.lantelio.zup.models.ZVUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class SBAppManager {
	/**
	 * Fallback radius, used both for the in-memory field set in the constructor and when getRadius
	 * finds no stored value.
	 */
	private static final float DEF_RADIUS = 0.2f;

	/**
     * LoginType indicate user login types
     */
    public class LoginType {
        /**
         * Integer codes exchanged with setLoginWithType and getLoginType; in preferences they are
         * stored as the words facebook, general and logout, not as these numbers.
         */
        public static final int LoginTypeUnkonw		= -1;
        public static final int LoginTypeGeneral	= 100;
        public static final int LoginTypeFacebook	= 101;
        public static final int Logout   = 102;
    }

    /**
     * Single shared instance, created on the first sharedmanager call and kept for the rest of the
     * process because it is static.
     */
    static private SBAppManager AppManager  = null;

    /**
     * Name of the private preferences file that holds every persisted key in this class.
     */
    private static final String MyPREFERENCES       = "MyPrefs" ;
    private static final String kLoginType          = "LoginType";
    private static final String kRadius             = "Radius";
    private static final String kFacebookToken      = "FacebookToken";
    private static final String kGeneralUserID      = "GeneralUserID";
    private static final String kGeneralUserSignature = "GeneralUserSignature";
    private static final String kMyUserID = "MyUserID";
    private static final String kMyUserSignature = "MyUserSignature";
    private static final String kMeetupAPIKey		= "MeetupAPIKey";
    private static final String kFacebookLogin 	    = "FacebookLogin";
    private static final String kPhoneVerification	= "PhoneVerification";
    private static final String kDidPhoneVerification	= "DidPhoneVerification";
    private static final String kPhoneNumber	    = "PhoneNumber";
    private static final String kVerificationCode	= "VerificationCode";
    private static final String kContactsPermission	= "ContactsPermission";

    /**
     * Each sharedmanager call with a non-null argument replaces this context. The preferences
     * handle, however, is built once from whichever context is present at the first read or write,
     * and then kept.
     */
    private static Context _context = null;
    private static SharedPreferences    _sharedPreferences = null;

    ZVUser myInformation;
    boolean isUseGPS;

    LatLng myLocation;
    String myLocationName;

    /**
     * Kept in memory only, unlike getMyLocation, which reads from preferences; the value is lost
     * when the process ends.
     */
    LatLng myActualLocation;
    String myActualLocationName;

    String fbTokenID;

    Integer userID;
    String userSignature;

    boolean isEnableGPS = false;
    boolean isInterestChanged;
    boolean isCategoriesChanged;

    /**
     * Filled with eight zeros by the constructor. The getter hands out this live list, so callers
     * that change it change the manager's copy; setSelectedCategory replaces the list object
     * itself.
     */
    ArrayList<Integer> selectedCategory = new ArrayList<>();

    Date selectedDate;

    Float radius;

    /**
     * This is Initialzier
     * @param context : application context.
     * @return initialized object.
     */

    public static SBAppManager sharedmanager(Context context) {
        // The first call creates the instance and later calls return the same one, so the
        // constructor defaults apply only once per process.
        if (AppManager == null) {
            AppManager = new SBAppManager();
        }

        // A null context keeps the earlier one, so callers without a Context may pass null once
        // another call has set it.
        if (context != null)
            set_context(context);

        return AppManager;
    }

    /**
     * Constructor of SBAPPManager
     */

    public SBAppManager() {
        // Eight zero entries, one per category slot, so indexes 0 to 7 can be read before any
        // selection is made.
        for (int i = 0 ; i < 8 ; i++)
            selectedCategory.add(0);

        selectedDate = new Date();

        radius = DEF_RADIUS;
    }

    /**
     * Set Login Type
     * @param loginType login type
     * @see LoginType
     */

    public void setLoginWithType(int loginType) {
    	
        // Codes outside the three known values write nothing, leaving the previously stored type
        // unchanged.
        switch (loginType) {
        
	        case LoginType.LoginTypeFacebook:
	            setStringValue(kLoginType, "facebook");
	            break;
	            
	        case LoginType.LoginTypeGeneral:
	            setStringValue(kLoginType, "general");
	            break;
	            
	        case LoginType.Logout:
	        	setStringValue(kLoginType, "logout");
	        	break;
	        default:
	    }
	}

    /**
     * Get Login type
     * @return login type
     * @see LoginType
     */
    
    public int getLoginType() {
    	
        // A missing key reads as the empty string, which matches none of the three words, so the
        // result is LoginTypeUnkonw.
        String loginType = getStringValue(kLoginType);
        
        if (loginType.equals("facebook")) {
            return LoginType.LoginTypeFacebook;
            
        } else if (loginType.equals("general")) {
            return LoginType.LoginTypeGeneral;
            
        } else if (loginType.equals("logout")) {
            return LoginType.Logout;
        
        } else {
            return LoginType.LoginTypeUnkonw;
        }
    }

   /**
    * get Value as a String
    */
    private String getStringValue(String key) {
    	
        // Returns null, not the empty string, when no context has been supplied yet; a missing key
        // gives the empty string, so callers that test for a value check both.
        if (get_sharedPreferences() == null) 
        	
        	return null;
        
        return get_sharedPreferences().getString(key, ""); 
    }
    
    /**
     * Remove Value
     */
    
    private void removeValue(String key) {
    	
    	if (get_sharedPreferences() == null) return;
    	
				// commit writes synchronously, so the caller waits until the preferences file has
				// been written.
				SharedPreferences.Editor editor = get_sharedPreferences().edit();
				editor.remove(key);
				editor.commit();
    }
    
    /**
     * Save Value as a String type
     */
    
    private void setStringValue(String key, String value) {
    	
        if (get_sharedPreferences() == null) return;

        // Null or empty input deletes the key instead of storing an empty string; a later read
        // gets the empty-string default either way.
        if (value == null || value.isEmpty()){

        	removeValue(key);
        	
        } else{
			
			SharedPreferences.Editor editor = get_sharedPreferences().edit();
			editor.putString(key, value);
			editor.commit();
        }
    }
    
    /**
     * Get Value as an Integer Type
     */
    
    private int getIntValue(String key) {
    	
        // -1 means both "no preferences yet" and "no stored value"; setIntValue never stores
        // values below 1, so -1 cannot be mistaken for a saved ID.
        if (get_sharedPreferences() == null) return -1;
        
        return get_sharedPreferences().getInt(key, -1); 
    }
    
    /**
     * Set Integer type Value
     */
    
    private void setIntValue(String key, int value) {   	
        
        if (get_sharedPreferences() == null) return;

        // Zero and negative values are removed, so storing 0 is the same as clearing the key.
        if(value <= 0){
        
        	removeValue(key);
        
        } else {
			
			SharedPreferences.Editor editor = get_sharedPreferences().edit();
			editor.putInt(key, value);
			editor.commit();
		}
    }
    
    /**
     * Get Boolean Type Value
     */
    private boolean getBooleanValue(String key) {
    	
        // A missing key and missing preferences both read as true, so isUseGPS reports true until
        // it is explicitly set to false.
        if (get_sharedPreferences() == null) return true;
        
        return get_sharedPreferences().getBoolean(key, true); 
    }
    
    /**
     * Set Boolean Value
     * 
     */
    private void setBooleanValue(String key, boolean value) {
    	
    	if (get_sharedPreferences() == null) return;
    	
			SharedPreferences.Editor editor = get_sharedPreferences().edit();
			editor.putBoolean(key, value);
			editor.commit();
    }
    
    /**
     * Get Float type Value
     */
    private float getFloatValue(String key) {
    	
        // Returns -1 when nothing is stored; getRadius relies on this negative value to fall back
        // to DEF_RADIUS.
        if (get_sharedPreferences() == null) return -1;
        
        return get_sharedPreferences().getFloat(key, -1); 
    }
    
    /**
     * Set Float Type Value
     */
    private void setFloatValue(String key, float value) {
    	
        if (get_sharedPreferences() == null) return;

        // Non-positive values delete the key: setRadius(0f) clears the radius, and getRadius then
        // returns 0.2.
        if(value <= 0){
        
        	removeValue(key);
        
        } else {
			
			SharedPreferences.Editor editor = get_sharedPreferences().edit();
			editor.putFloat(key, value);
			editor.commit();
		}
    }

    /**
     * get Information of my profile
     */
    public ZVUser getMyInformation() {
        return myInformation;
    }

    public void setMyInformation(ZVUser myInformation) {

        this.myInformation = myInformation;
    }


    /**
     * Get / Set Facebook token 
     */
    
    public String getFbTokenID() {
        return getStringValue(kFacebookToken);
    }

    public void setFbTokenID(String fbTokenID) {
        setStringValue(kFacebookToken, fbTokenID);
    }

    
    /** Get / Set Value of GeneralUserID */
    
    public Integer getUserID() {
    	// Returns -1, boxed, when no ID is stored or no context is available, rather than null.
    	return getIntValue(kGeneralUserID);
    }

    public void setUserID(Integer userID) {
    	setIntValue(kGeneralUserID, userID);
    }

    public String getUserSignature() {
        return getStringValue(kGeneralUserSignature);
    }

    public void setUserSignature(String userSignature) {
        setStringValue(kGeneralUserSignature, userSignature);
    }
    
    /** Get / Set Radius Value */
    public Float getRadius() {
    	// With nothing saved, getFloatValue gives -1, so 0.2 is returned; with 1.5 saved, 1.5
    	// comes back unchanged.
    	float val = getFloatValue(kRadius);
    	if (val < 0) {
    		return DEF_RADIUS;
    	}
    	
        return val;
    }
    
    public void setRadius(Float radius) {
		setFloatValue(kRadius, radius);
    }
    
    /** Get / Set Flag to use gps */
    
    public boolean isUseGPS() {
    	// The literal key isGPSEnabled is separate from the declared key constants, and this
    	// persisted flag is independent of the in-memory isEnableGPS field.
    	return getBooleanValue("isGPSEnabled");
    }
    
    public void setUseGPS(boolean isUseGPS) {
    	setBooleanValue("isGPSEnabled", isUseGPS);
    }
    
    
    /** Set / Get Location Name */
    
    public String getMyLocationName() {
        
    	// Falls back to a fixed default city name when nothing is stored or when no context is
    	// available (null).
    	String myLocationName = getStringValue("locationName");
    	
    	if (myLocationName == null || myLocationName.isEmpty()) {
    		
    		myLocationName = "Los Angeles, California";
    	}

        return myLocationName;
    }

    public void setMyLocationName(String myLocationName) {
        setStringValue("locationName", myLocationName);
    }
    
    /** Get / Set My Location */

    public LatLng getMyLocation() {
    	
    	String locationString = getStringValue("coordinates");
        
    	// The stored form is the "lat,lng" text written by setMyLocation; a missing value or a
    	// value without exactly two tokens yields the fixed default coordinates below.
    	if (locationString != null && locationString.isEmpty() == false) {
    		
    		StringTokenizer location = new StringTokenizer(locationString, ",");

    		// Exactly two comma-separated tokens are required: "34.05,-118.24" builds
    		// LatLng(34.05, -118.24).
    		if (location.countTokens() == 2)
    			return new LatLng(Double.parseDouble(location.nextToken()),
    							Double.parseDouble(location.nextToken()));
    	}
    	
        return new LatLng(34, -118.2);
    }

    public void setMyLocation(LatLng myLocation) {
        
    	String locationString = null;
    	
    	// Null and the point (0,0) are both treated as no location and clear the key, so the
    	// getter then returns its default.
    	if (myLocation != null && (myLocation.latitude != 0 || myLocation.longitude != 0))
    		locationString = myLocation.latitude + "," + myLocation.longitude;
    	
        setStringValue("coordinates", locationString);
    }
    
    
    /** Get / Set My Actual Location */

    public LatLng getMyActualLocation() {
        
    	return this.myActualLocation;
    }

    public void setMyActualLocation(LatLng location) {
       
    	this.myActualLocation = location;
    }
    
    /** Get / Set My Actual Location Name */

    public String getMyActualLocationName() {
        
    	return this.myActualLocationName;
    }

    public void setMyActualLocationName(String locationName) {
       
    	this.myActualLocationName = locationName;
    }

    
    /** Enable GPS */

    public boolean isEnableGPS() {
		return isEnableGPS;
	}

	public void setEnableGPS(boolean isEnableGPS) {
		this.isEnableGPS = isEnableGPS;
	}
	
    
    /** Get / Set Flag for changed interests */
    
    public boolean isInterestChanged() {
        return isInterestChanged;
    }

    public void setInterestChanged(boolean isChanged) {
        isInterestChanged = isChanged;
    }
    
    /** Get / Set Flag for changed categories */
    
    public boolean isCategoriesChanged() {
        return isCategoriesChanged;
    }

    public void setCategoriesChanged(boolean isChanged) {
        isCategoriesChanged = isChanged;
    }

    /** Get / Set Selected Category */
    
    public ArrayList<Integer> getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(ArrayList<Integer> selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    /** Get / Set Selected Date */
    
    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    /** Get / Set static variable "_context". */
    
    public static Context get_context() {
        return _context;
    }

    public static void set_context(Context context) {
        SBAppManager._context = context;
    }
    
    /** Get Shared Preference */
    
    public static SharedPreferences get_sharedPreferences() {
    
        // Built once from the first available context; later calls to set_context do not rebuild
        // it.
        if (_sharedPreferences == null) {
        	
        	if (_context == null) return null;
            _sharedPreferences = _context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        }

        return _sharedPreferences;
    }
    
    /** Get / Set Meetup API Key */

    public String getMeetupAPIKey() {
    
        return getStringValue(kMeetupAPIKey);
    }

    public void setMeetupAPIKey(String apiKey) {

    	setStringValue(kMeetupAPIKey, apiKey);
    }
    
    /** Get / Set Guest Login Enabled Flag (stored under the key "FacebookLogin") */

    public boolean isGuestLoginEnabled() {
    
    	// Unlike getBooleanValue, this flag and the phone-verification and contacts-permission
    	// flags below default to false when the key is absent or no context is set.
    	if (get_sharedPreferences() == null) return false;
        
        return get_sharedPreferences().getBoolean(kFacebookLogin, false); 
    }

    public void setGuestLoginEnabled(boolean isGuestLoginEnabled) {
        
    	setBooleanValue(kFacebookLogin, isGuestLoginEnabled);
    }

    /** Get / Set Flag to check if  Phone Verification Completed */

    public boolean isPhoneVerification() {
        
    	if (get_sharedPreferences() == null) return false;
        return get_sharedPreferences().getBoolean(kPhoneVerification, false); 
    }

    public void setPhoneVerification(boolean isPhoneVerification) {
        
    	setBooleanValue(kPhoneVerification, isPhoneVerification);
    }
    
    /** DidPhone Verification*/
    public boolean isDidPhoneVerification(){
    	
    	if(get_sharedPreferences()== null)return false;
    	
    	return get_sharedPreferences().getBoolean(kDidPhoneVerification, false);
    	
    }
    public void setDidPhoneVerification(boolean didiPhoneVerification){
    	
    	setBooleanValue(kDidPhoneVerification, didiPhoneVerification);
    }

    
    /** Get / Set Phone Number */

    public String getPhoneNumber() {
        return getStringValue(kPhoneNumber);
    }

    public void setPhoneNumber(String phoneNumber) {
    	setStringValue(kPhoneNumber, phoneNumber);
    }
    
    /** Get / Set Verification Code */

    public String getVerificationCode() {
        return getStringValue(kVerificationCode);
    }

    public void setVerificationCode(String verificationCode) {
    	setStringValue(kVerificationCode, verificationCode);
    }
    
    /** Check if Contacts Permission received */

    public boolean isDidSetContactsPermission() {
    	if (get_sharedPreferences() == null) return false;
    	return get_sharedPreferences().getBoolean(kContactsPermission, false); 
    }
    
    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public void setContactsPermission() {
    	setBooleanValue(kContactsPermission, true);
    }
    
    /**
     * The counters and the notification list are held in memory only, so a new process starts with
     * zero counts and a null list.
     */
    private int notificationCount = 0;
    private int unreadMessageCount = 0;
    
    public int getNotificationCount() {
		return notificationCount;
	}

	public void setNotificationCount(int notificationCount) {
		this.notificationCount = notificationCount;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	private ArrayList<?> notifications;

	public ArrayList<?> getNotifications() {
		return notifications;
	}

	public void setNotifications(ArrayList<?> notifications) {
		this.notifications = notifications;
	}
}
