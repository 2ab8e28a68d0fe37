/*
 * Stores app settings in one SharedPreferences file, opened through an inner helper, with a getter
 * and a setter for each value. Many keys start with accountPrefix(), which comes from the bound
 * phone number, so each bound number keeps its own set of those values; the other keys are shared
 * by every account on the device. Getters return a fixed fallback when a key is absent. Setters
 * write through an Editor, mostly with commit but in a few places with apply. The location-rule
 * methods parse a stored JSON rule, then overwrite its daily start, end and interval from today's
 * exception entry or, failing that, from today's weekday entry.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.receiver.LocationRule;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class PreferencesManager {
	/**
	 * Helper built in the constructor; its getPreferences result is cached in the preferences
	 * field.
	 */
	public PreferencesHelper h;
	/**
	 * Null until the constructor assigns it, and every accessor dereferences it, so no accessor
	 * works before construction finishes.
	 */
	public SharedPreferences preferences = null;
	/**
	 * Key for the face-registration flag, used exactly as written, leading space included; it has
	 * no account prefix, so one flag covers all accounts on the device.
	 */
	public String registerFaceKey = " IsRegisterFace";
	/**
	 * Fixes the file name and version for this manager and overrides the create and upgrade hooks
	 * of BasePreferencesHelper.
	 */
	public class PreferencesHelper extends BasePreferencesHelper
	{		
		public PreferencesHelper(Context context) {
			// Every manager built through this constructor opens the file onloc.pref at version 1.
			this(context,"onloc.pref",1);
		}

		public PreferencesHelper(Context context, String name, int version) {
			super(context, name, version);
		}

		@Override
		public void onCreate(SharedPreferences preferences) {
			// Marks the file as installed; commit writes synchronously, so the flag is stored
			// before the hook returns.
			preferences.edit().putBoolean("installation",true).commit();
		}

		@Override
		public void onUpgrade(SharedPreferences preferences, int oldVersion,
				int newVersion) {
			// An upgrade does no migration of its own; it only repeats the create step, so
			// existing keys are left untouched and the installation flag is set again.
			onCreate(preferences);
		}
	}
	
	public PreferencesManager(Context context) {
		// The helper has to exist before its preferences can be read, which fixes the order of
		// these two steps.
		h = new PreferencesHelper(context);
		preferences = h.getPreferences();
	}

	// Key prefix of the bound account, encoded when the app config asks for it
	public static String accountPrefix(){	
		// The normalized bound phone number is the base of every account-scoped key here, so
		// binding a different number makes all those getters read a separate set of values.
		String pix = StringUtil.normalize(AccountData.getInstance().getBindphonenumber());
		// With encoding on, the prefix is the encoded form of the number's bytes in the platform
		// default charset, so values written with encoding off are not found with it on, and the
		// reverse.
		if(AppConfig.ENCODE_ACCOUNT_PREFIX){
			return EncodeUtil.encodeToString(pix.getBytes());
		}else{
			return pix;
		}
	}
	
	public void setAppStartupTime() {
		// apply updates memory at once and writes to disk in the background.
		Editor e = preferences.edit();
		e.putString("appStartupTime", DateFormatUtil
                .getNowDateTime("-", ":")).apply();
		
	}
	public void setJxWorkName(String jxWorkName) {
		Editor e = preferences.edit();
		e.putString("jxWorkName", jxWorkName).commit();
		
	}
	
	public String getAppStartupTime() {
		// The fallback is the current time, so a call made before any startup time was stored
		// returns the moment of the call instead of an empty string.
		return preferences.getString("appStartupTime", DateFormatUtil
				.getNowDateTime("-", ":"));
	}

	public void setBgFileName(String bgFileName) {
		Editor e = preferences.edit();
		e.putString("bgFileName", bgFileName).commit();
		
	}
	
	public String getBgFileName() {
		return preferences.getString("bgFileName", "");
		
	}
	
	public  String getSkin(){
		// The key is prefix + ':' + name; with prefix P this reads P:skin. setSkin and setSkinTime
		// build their keys the same way.
		return preferences.getString(accountPrefix() + ':' + "skin", "");
	}
	
	public  void setSkin(String skin){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + "skin", skin);
		e.commit();
	}
	
	public  void setSkinTime(String skinTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + "skinTime", skinTime);
		e.commit();
	}
	
	public String getStorage(){
		return preferences.getString(accountPrefix() + ':' + "storage", "");
	}
	
	public void setStorage(String storage){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + "storage", storage);
		e.commit();
	}
	
	public String getJumpUrl(){
		return preferences.getString("jumpUrl", "");
	}
	
	public void setJumpUrl(String jumpUrl){
		Editor e = preferences.edit();
		e.putString("jumpUrl", jumpUrl);
		e.commit();
	}
	
	
	/**
	 * Names of per-account refresh timestamps; each is joined to accountPrefix() before use, and
	 * every getter falls back to an empty string.
	 */
	private static final String FRESH_ALL_SERVICE_TIME = "freshAllServiceTime";
	
	private static final String FRESH_SERVICE_TIME = "freshServiceTime";
	
	private static final String FRESH_EPAD_TIME = "freshEpAdTime";
	
	private static final String FRESH_APP_TIME = "freshAppTime";
	
	private static final String FRESH_WEB_APP_TIME = "freshWebAppTime";
	
	private static final String FRESH_PUBLIC_ACCOUNT_TIME = "freshPublicAccountTime";
	
	private static final String FRESH_MAIN_RECOMMEND_SERVICE_TIME = "freshMainRecommendServiceTime";

	private static final String FRESH_EPTOPIC_TIME = "freshEpTopicTime";

	public String getFreshServiceTime(){
		return preferences.getString(accountPrefix() + ':' + FRESH_SERVICE_TIME, "");
	}
	
	public String getFreshAllServiceTime(){
		return preferences.getString(accountPrefix() + ':' + FRESH_ALL_SERVICE_TIME, "");
	}
	
	public String getFreshEpAdTime(){
		return preferences.getString(accountPrefix() + ':' + FRESH_EPAD_TIME, "");
	}
	public String getFreshEpTopicTime(){
		return preferences.getString(accountPrefix() + ':' + FRESH_EPTOPIC_TIME, "");
	}
	
	
	public String getFreshAppTime(String busId){
		// Per-business key: with prefix P and busId 7 this reads P_7:freshAppTime, an underscore
		// placing the business id between prefix and name.
		return preferences.getString(accountPrefix() + "_" + busId + ":" + FRESH_APP_TIME, "");
	}
	
	public String getFreshWebAppTime(String busId){
		return preferences.getString(accountPrefix() + "_" + busId + ":" + FRESH_WEB_APP_TIME, "");
	}
	
	public String getFreshPublicAccountTime(){
		return preferences.getString(accountPrefix() + ':' + FRESH_PUBLIC_ACCOUNT_TIME, "");
	}
	
	public String getFreshMainRecommendServiceTime(){
		return preferences.getString(accountPrefix() + ':' + FRESH_MAIN_RECOMMEND_SERVICE_TIME, "");
	}
	
	public void setFreshServiceTime(String freshServiceTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + FRESH_SERVICE_TIME, freshServiceTime);
		e.commit();
	}
	
	public void setFreshAllServiceTime(String freshAllServiceTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + FRESH_ALL_SERVICE_TIME, freshAllServiceTime);
		e.commit();
	}
	public void setFreshEpAdTime(String freshEpAdTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + FRESH_EPAD_TIME, freshEpAdTime);
		e.commit();
	}
	
	public void setFreshEpTopicTime(String freshTopicTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + FRESH_EPTOPIC_TIME, freshTopicTime);
		e.commit();
	}
	
	
	public void setFreshAppTime(String busId,  String freshAppTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + "_" + busId + ":" + FRESH_APP_TIME, freshAppTime);
		e.commit();
	}
	
	public void setFreshWebAppTime(String busId, String freshWebAppTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + "_" + busId + ":" + FRESH_WEB_APP_TIME, freshWebAppTime);
		e.commit();
	}
	
	public void setFreshPublicAccountTime(String freshPublicAccountTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + FRESH_PUBLIC_ACCOUNT_TIME, freshPublicAccountTime);
		e.commit();
	}
	
	public void setFreshMainRecommendServiceTime(String freshMainRecommendServiceTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + FRESH_MAIN_RECOMMEND_SERVICE_TIME, freshMainRecommendServiceTime);
		e.commit();
	}
	
	public String getAttentionTime(String busId) {
		// Keyed only by business id, with no account prefix, so all accounts share it; string
		// concatenation turns a null busId into the key AttentionTime_null.
		return preferences.getString("AttentionTime_" + busId, "");
		
	}
	public void setAttentionTime(String busId, String time) {
		Editor e = preferences.edit();
		e.putString("AttentionTime_" + busId, time);
		e.commit();
		
	}
	
	private static final String CONTACTS_UPDATE_VERSION = "ContactsUpdateVersion";
	
	
	public long getSynContactsLastTime() {
		// The name is appended with no ':' separator, giving prefix P the key
		// PsynContactsLastTime; the value is 0 when nothing is stored.
		return preferences.getLong(accountPrefix() + "synContactsLastTime", 0);
	}
	
	public void setSynContactsLastTime(long lastTime) {
		Editor e = preferences.edit();
		e.putLong(accountPrefix() + "synContactsLastTime", lastTime);
		e.commit();
	}
	
	
	public long getSynCompanyLastTime() {
		// Same form as the contacts timestamp: prefix and name joined directly, 0 when absent.
		return preferences.getLong(accountPrefix() + "synCompanyLastTime", 0);
	}
	
	public void setSynCompanyLastTime(long lastTime) {
		Editor e = preferences.edit();
		e.putLong(accountPrefix() + "synCompanyLastTime", lastTime);
		e.commit();
	}
	
	public void setdefaultLanguage(String defaultLanguage){
		Editor e = preferences.edit();
		e.putString("defaultLanguage", defaultLanguage);
		e.commit();
	}
	public String getDefaultLanguage(){
		// The fallback depends on the language mode: en-US when only English is allowed, otherwise
		// Default. A stored value always takes precedence over either fallback.
		if(LanguageConfig.languageMode.equals(LanguageConfig.LanguageMode.ENGLISH_ONLY)){
			return preferences.getString("defaultLanguage", "en-US");
		}else{
			return preferences.getString("defaultLanguage", "Default");
		}
	}
	
	public void setSystemLanguage(String systemLanguage){
		Editor e = preferences.edit();
		e.putString("systemLanguage", systemLanguage);
		e.commit();
	}
	public String getSystemLanguage(){
		return preferences.getString("systemLanguage", "");
	}
	
	private static final String IS_SHOW_HOMEPAGE_TAB = "isShowHomepageTab";
	private static final String SHOW_HOMEPAGE_TAB_TIME= "showHomepageTabTime";
	
	public String getIsShowHomepageTab(){
		// This flag is kept as a string with fallback "0", not as a boolean, so callers compare
		// text.
		return preferences.getString(accountPrefix()+':'+IS_SHOW_HOMEPAGE_TAB, "0");
	}
	
	public String getShowHomepageTabTime(){
		return preferences.getString(accountPrefix()+':'+SHOW_HOMEPAGE_TAB_TIME, "");
	}
	
	public void setIsShowHomepageTab(String isShow){
		Editor e = preferences.edit();
		e.putString(accountPrefix()+':'+IS_SHOW_HOMEPAGE_TAB, isShow);
		e.commit();
	}
	
	public void setShowHomepageTabTime(String showTime){
		Editor e = preferences.edit();
		e.putString(accountPrefix()+':'+SHOW_HOMEPAGE_TAB_TIME, showTime);
		e.commit();
	}
	
	private static final String ENTER_CODE = "enter_code";
	private static final String EMP_ID = "emp_id";
	
	private static final String ENTER_NAME = "enter_name";
	
	
	public String getEnterCode(){
		// Falls back to 9999 when no code is stored. getEnterCodeRaw reads the same key but falls
		// back to empty, which lets callers tell an absent code from a stored 9999.
		return preferences.getString(accountPrefix()+':'+ENTER_CODE, "9999");
	}
	public String getEnterCodeRaw(){
		return preferences.getString(accountPrefix()+':'+ENTER_CODE, "");
	}
	public String getEmpId(){
		return preferences.getString(accountPrefix()+':'+EMP_ID, "");
	}
	
	public void setEmpId(String empId){
		Editor e = preferences.edit();
		e.putString(accountPrefix()+':'+EMP_ID, empId);
		e.commit();
	}
	
	public String getEnterName(){
		return preferences.getString(accountPrefix()+':'+ENTER_NAME, "");
	}
	
	public void setEnterName(String enterName){
		Editor e = preferences.edit();
		e.putString(accountPrefix()+':'+ENTER_NAME, enterName);
		e.commit();
	}
	
	public void setEnterCode(String enterCode){
		
		// Compares against getEnterCode, which already yields 9999 when unset. So setting 9999 on
		// an account with no stored code writes nothing and sends no broadcast, and repeating the
		// current value does nothing.
		if(!getEnterCode().equals(enterCode)){
			// Switching to 9999 clears this account's hasShowEnterReg flag before the new code is
			// stored.
			if("9999".equals(enterCode) ){
				setHasShowEnterReg(false);
			}
			
			Editor e = preferences.edit();
			// A new code also changes the keys that isEnterOpen and isEnterCallOpen read, since
			// both embed getEnterCode; flags set under the old code stay stored but are no longer
			// read.
			e.putString(accountPrefix()+':'+ENTER_CODE, enterCode);
			e.commit();
			// After the write, the new code is passed to the error reporter and a local broadcast
			// tells listeners in the app that the code changed.
			ErrorReporter.setEnterCode(enterCode);
			Intent intent = new Intent("ONCON_MYENTER_CHANGEED");
			AppLifecycleHelper.broadcastLocalIntent(intent);
		}
	}
	
	private static final String FRESH_MAIL_INVITE_TEMPLATE_TIME= "mailInviteTemplateTime";
	
	public Long getMailInviteTemplateTime(){
		// Per-account template timestamp, 0 when unset.
		return preferences.getLong(accountPrefix()+':'+FRESH_MAIL_INVITE_TEMPLATE_TIME, 0);
	}

	public void setMailInviteTemplateTime(Long date){
		Editor e = preferences.edit();
		// The Long argument is unboxed for putLong, so passing null throws NullPointerException;
		// the SMS template time setter behaves the same.
		e.putLong(accountPrefix()+':'+FRESH_MAIL_INVITE_TEMPLATE_TIME,date);
		e.commit();
	}
	
	private static final String MAIL_INVITE_TEMPLATE= "mailInviteTemplate";

	private static final String SMS_INVITE_TEMPLATE_TIME= "smsInviteTemplateTime";

	private static final String SMS_INVITE_TEMPLATE= "smsInviteTemplate";

	public Long getSmsInviteTemplateTime(){
		return preferences.getLong(accountPrefix()+':'+SMS_INVITE_TEMPLATE_TIME, 0);
	}

	public void setSmsInviteTemplateTime(Long date){
		Editor e = preferences.edit();
		e.putLong(accountPrefix()+':'+SMS_INVITE_TEMPLATE_TIME,date);
		e.commit();
	}

	public String getSmsInviteTemplate(){
		return preferences.getString(accountPrefix()+':'+SMS_INVITE_TEMPLATE, "");
	}

	public void setSmsInviteTemplate(String date){
		Editor e = preferences.edit();
		e.putString(accountPrefix()+':'+SMS_INVITE_TEMPLATE,date);
		e.commit();
	}
	
	public String getMailInviteTemplate(){
		return preferences.getString(accountPrefix()+':'+MAIL_INVITE_TEMPLATE, "");
	}
	
	public void setMailInviteTemplate(String date){
		Editor e = preferences.edit();
		e.putString(accountPrefix()+':'+MAIL_INVITE_TEMPLATE,date);
		e.commit();
	}
	
	
	
	private static final String IS_FIRST_REG = "isFirstReg";
	
	public boolean isFirstReg(){
		// Defaults to false per account until setFirstReg stores a value.
		return preferences.getBoolean(accountPrefix()+':'+IS_FIRST_REG, false);
	}
	
	public void setFirstReg(boolean isFirstReg){
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix()+':'+IS_FIRST_REG, isFirstReg);
		e.commit();
	}
	
	private static final String IS_ENTER_OPEN = "isEnterOpen";
	
	public boolean isEnterOpen(){
		// The key holds both the account prefix and the current enter code, for example
		// P:9999:isEnterOpen when no code is stored, so each enter code keeps its own flag for
		// each account.
		return preferences.getBoolean(accountPrefix()+':'+getEnterCode()+':'+IS_ENTER_OPEN, false);
	}
	
		private static final String IS_ENTER_CALL_OPEN = "isEnterCallOpen";
		
		public boolean isEnterCallOpen(){
			return preferences.getBoolean(accountPrefix()+':'+getEnterCode()+':'+IS_ENTER_CALL_OPEN, false);
		}
		
		
	
	public void setEnterOpen(boolean isEnterOpen){
		Editor e = preferences.edit();
		// Written under whatever getEnterCode returns now, so a later setEnterCode moves reads
		// away from this value.
		e.putBoolean(accountPrefix()+':'+getEnterCode()+':'+IS_ENTER_OPEN, isEnterOpen);
		e.commit();
	}
	
	public void setEnterCallOpen(boolean isEnterOpen){
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix()+':'+getEnterCode()+':'+IS_ENTER_CALL_OPEN, isEnterOpen);
		e.commit();
	}
	
	private static final String LOC_QRY_GUIDE = "locQryGuide";
	
	public boolean isLocQryGuide(){
		// Guide flags are per account and read false until set.
		return preferences.getBoolean(accountPrefix()+':'+LOC_QRY_GUIDE, false);
	}
	
	public void setLocQryGuide(boolean isGuide){
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix()+':'+LOC_QRY_GUIDE, isGuide);
		e.commit();
	}
	
		private static final String TRACE_QRY_GUIDE = "traceQryGuide";
		
		public boolean isTraceQryGuide(){
			return preferences.getBoolean(accountPrefix()+':'+TRACE_QRY_GUIDE, false);
		}
		
		public void setTraceQryGuide(boolean isGuide){
			Editor e = preferences.edit();
			e.putBoolean(accountPrefix()+':'+TRACE_QRY_GUIDE, isGuide);
			e.commit();
		}
	
	/**
	 * The do-not-disturb, hand-lock and timing keys below are used bare, without accountPrefix(),
	 * so one value covers every account on the device.
	 */
	private static final String IS_OPEN_DISTURB_MODEL = "isOpenDisturbModel";

	private static final String DISTURB_START_TIME = "disturbStartTime";
	private static final String DISTURB_END_TIME = "disturbEndTime";
	
	
	private static final String IS_OPEN_HANDLOCK_MODEL = "isOpenHandLockModel";
	private static final String IS_LOCK_SHOW = "isLockShow";
	private static final String IS_NEED_LOCK = "isNeedLock";
	private static final String TIME = "time";
	private static final String TAKE_TIME = "takeTime";
	
	
	public int getHandLockType(){
		// Hand-lock type falls back to 0 when unset.
		return preferences.getInt("handLockType", 0);
	}
	
	public String getTime(){
		return preferences.getString(TIME, "");
	}
		public String getTakeTime(){
			// Falls back to the string "1", whereas getTime falls back to an empty string.
			return preferences.getString(TAKE_TIME, "1");
		}
		
		public void setTakeTime(String time){
			Editor e = preferences.edit();
			e.putString(TAKE_TIME, time);
			e.commit();
		}
	public void setTime(String time){
		Editor e = preferences.edit();
		e.putString(TIME, time);
		e.commit();
	}
	public void setLockShow(boolean isNeedLock){
		Editor e = preferences.edit();
		e.putBoolean(IS_LOCK_SHOW, isNeedLock);
		e.commit();
	}
	public void setNeedLock(boolean isNeedLock){
		Editor e = preferences.edit();
		e.putBoolean(IS_NEED_LOCK, isNeedLock);
		e.commit();
	}
	
	public void setHandLockType(int type){
		Editor e = preferences.edit();
		e.putInt("handLockType", type);
		e.commit();
	}
	
	public void setOpenDisturbModel(boolean isOpenDisturbModel){
		Editor e = preferences.edit();
		e.putBoolean(IS_OPEN_DISTURB_MODEL, isOpenDisturbModel);
		e.commit();
	}
	
	public boolean isOpenDisturbModel(){
		// Device-wide flag, false until set.
		return preferences.getBoolean(IS_OPEN_DISTURB_MODEL, false);
	}
	
	
	public String getDisturbStartTime() {
		return preferences.getString(DISTURB_START_TIME, "");
	}
	
	public void setDisturbStartTime(String disturbStartTime){
		Editor e = preferences.edit();
		e.putString(DISTURB_START_TIME, disturbStartTime);
		e.commit();
	}
	
	public String getDisturbEndTime() {
		return preferences.getString(DISTURB_END_TIME, "");
	}
	
	public void setDisturbEndTime(String disturbEndTime){
		Editor e = preferences.edit();
		e.putString(DISTURB_END_TIME, disturbEndTime);
		e.commit();
	}
	
	public void setOpenHandLockModel(boolean isOpenHandLockModel){
		Editor e = preferences.edit();
		e.putBoolean(IS_OPEN_HANDLOCK_MODEL, isOpenHandLockModel);
		e.commit();
	}
	
	public boolean isOpenHandLockModel(){
		return preferences.getBoolean(IS_OPEN_HANDLOCK_MODEL, false);
	}
	private static final String IS_AUTO_PLAY_VIDEO = "autoPlayVideo";
	public void setAutoPlayVideo(boolean isAutoPlay) {
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix() + ':' +IS_AUTO_PLAY_VIDEO, isAutoPlay);
		e.commit();
	}
	public boolean isAutoPlayVideo() {
		// Defaults to true, so autoplay is on for each account until it is turned off.
		return preferences.getBoolean(accountPrefix() + ':' +IS_AUTO_PLAY_VIDEO, true);
	}
	
	public void setIsRegisterFace(boolean isRegisterFace){
		Editor e = preferences.edit();
		e.putBoolean(registerFaceKey, isRegisterFace);
		e.commit();
	}
		public boolean isRegisterFace(){
			return preferences.getBoolean(registerFaceKey, false);
		}
	
	private static final String IMMERSIVE = "Immersive";
	public void setImmersive(boolean isImmersive) {
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix() + ':' +IMMERSIVE, isImmersive);
		e.commit();
	}
	public boolean isImmersive() {
		// Per account and off by default.
		return preferences.getBoolean(accountPrefix() + ':' +IMMERSIVE, false);
	}
	
	private static final String ROTATE_ABLE = "RotateAble";

	public void setRotateAble(boolean logSwitch){
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix()+':'+ROTATE_ABLE,logSwitch);
		e.commit();
	}
	private static final String FC_TYPE = "fcType";
	
	public void setFcType(int fcType){
		Editor e = preferences.edit();
		// Stored device-wide under fcType, with no account prefix.
		e.putInt(FC_TYPE,fcType);
		e.commit();
	}
	
	public int getKeyboardHeight(){
		// Returns 0 until a positive height has been stored.
		return preferences.getInt("keyboardHeight", 0);
	}
	
	public void setKeyboardHeight(int height){
		// Non-positive heights are ignored, so a measurement of 0 or less keeps the last stored
		// height instead of replacing it.
		if(height <= 0){
			return;
		}
		Editor e = preferences.edit();
		e.putInt("keyboardHeight", height);
		e.commit();
	}
	
	public String getContactsUpdateVersion(){
		return preferences.getString(accountPrefix() + ':' + CONTACTS_UPDATE_VERSION, "");
	}
	
	public void setContactsUpdateVersion(String updateVersion){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + CONTACTS_UPDATE_VERSION, updateVersion);
		// apply makes the version visible in this process at once and writes it to disk later.
		e.apply();
	}
	

	public void setValidateEName(String name, String serverCode){
		Editor e = preferences.edit();
		// serverCode is appended with no separator and no account prefix, so every account with
		// the same server code shares these values.
		e.putString("key_ValidateEName"+serverCode, name);
		e.commit();
	}

	public String getValidateEName(String serverCode){
		return preferences.getString("key_ValidateEName"+serverCode, "");
	}

	
	public void setValidateEType(String type, String serverCode){
		Editor e = preferences.edit();
		e.putString("key_ValidateEType"+serverCode, type);
		e.commit();
	}

	public String getValidateEType(String serverCode){
		// Type and area fall back to "0"; name, licence and the last field fall back to an empty
		// string.
		return preferences.getString("key_ValidateEType"+serverCode, "0");
	}
	public void setValidateEArea(String area, String serverCode){
		Editor e = preferences.edit();
		e.putString("key_ValidateEArea"+serverCode, area);
		e.commit();
	}

	public String getValidateEArea(String serverCode){
		return preferences.getString("key_ValidateEArea"+serverCode, "0");
	}
	public void setValidateELicence(String Licence, String serverCode){
		Editor e = preferences.edit();
		e.putString("key_ValidateELicence"+serverCode, Licence);
		e.commit();
	}

	public String getValidateELicence(String serverCode){
		return preferences.getString("key_ValidateELicence"+serverCode, "");
	}
	public void setValidateEPwd(String pwd, String serverCode){
		Editor e = preferences.edit();
		e.putString("key_ValidateEPwd"+serverCode, pwd);
		e.commit();
	}

	public String getValidateEPwd(String serverCode){
		return preferences.getString("key_ValidateEPwd"+serverCode, "");
	}
	
	public String getSipServerRoute(){
		// Per-account route, empty when none is stored.
		return preferences.getString(accountPrefix()+":SipServerRoute","");
	}

	public void setSipServerRoute(String route){
		// Logs the route at error level on every call, then stores it with apply.
		Log.e("PreferencesMan","setSipServerRoute:"+route);
		Editor e = preferences.edit();
		e.putString(accountPrefix()+":SipServerRoute",route);
		e.apply();
	}


	public long getRefreshSipServerRouteTime(){
		// The getter returns 0 when no refresh time is stored for the account.
		return preferences.getLong(accountPrefix()+":RefreshSipServerRouteTime",0);
	}

	public void setRefreshSipServerRouteTime(long second){
		Editor e = preferences.edit();
		e.putLong(accountPrefix()+":RefreshSipServerRouteTime",second);
		e.apply();
	}
	
	public String getLocationDelayTime(){
		return preferences.getString("locationDelayTime", "");
	}
	
	public String refreshLocationDelayTime(){
		// Takes the current time once, stores it and returns the same string, so the caller and
		// later getLocationDelayTime calls see identical text.
		String time = DateFormatUtil.getNowDateTime("-",":");
		Editor e = preferences.edit();
		e.putString("locationDelayTime", time);
		e.commit();
		return time;
	}
	
	
	public void setLocationRuleStr(String str){
		Editor e = preferences.edit();
		e.putString("locationRuleStr", str);
		e.commit();
	}
	
	public String getLocationRuleStr(){
		return preferences.getString("locationRuleStr", "");
	}
	
	// Loads the stored rule and, when today is inside its period, applies today's exception or weekday settings
	public LocationRule getLocationRule(){
		// Reads the key locationRule, which is separate from the text kept under locationRuleStr;
		// a missing or empty value yields null.
		String ruleStr = preferences.getString("locationRule", "");
		
		LocationRule rule = null;
		if(!"".equals(ruleStr)){
			rule = new LocationRule();
			rule.parseFromJsonStr(ruleStr);
		}

		if (null != rule) {
			// Adjustments apply only inside the rule's date window; outside it the parsed rule
			// comes back as stored. An exception entry for today takes precedence, and the weekday
			// table is consulted only when no exception matched.
			if (this.isInRuleTime(rule)) {
				if (false == this.applyExceptionRule(rule)) {
					this.applyWeekdayRule(rule);
				}
			}
		}
		
		// The daily fields changed above exist only on this returned object; nothing is written
		// back, so each call starts again from the stored JSON.
		return rule;
	}
	
	public void setLocationRule(LocationRule rule){
		Editor e = preferences.edit();
		// A null rule stores an empty string rather than removing the key; getLocationRule treats
		// that as absent and returns null.
		if(null == rule){
			e.putString("locationRule", "").commit();
			return;
		}else{
			String str = rule.toJsonString();
			// Logs the full serialized rule under the location tag before storing it.
			Log.d(AppConfig.LOCATION_LOG_TAG, "LocationRule:"+str);
			e.putString("locationRule", str).commit();
		}
	}
	
	public void clearLocationRule(){
		Editor e = preferences.edit();
		// Removes the key entirely; getLocationRule also returns null afterwards.
		e.remove("locationRule");
		e.commit();
	}
	
	public final boolean isInRuleTime(LocationRule rule) {	
		// Dates are compared as strings, so today, start and end must share the same text form
		// with fixed-width fields for string order to match date order; both ends count as inside.
		String nowTime = DateFormatUtil.getNowDate("-");
						
		// Start and end must be non-null, since String.compareTo throws on a null argument.
		if (nowTime.compareTo(rule.getRuleStartTime()) < 0
				|| nowTime.compareTo(rule.getRuleEndTime()) > 0) {
			return false;
		}
			
		return true;
	}
	
	public final boolean applyExceptionRule(LocationRule rule) {
		String nowTime = DateFormatUtil.getNowDate("-");									
						
		// Entries are raw maps; the first entry whose exceptionTime equals today ends the search.
		List exceptionRule = rule.getExceptionRule();
						
		if (exceptionRule != null) {
			for (int i = 0; i < exceptionRule.size(); i++) {
				Map excepMap = (Map) exceptionRule.get(i);
				if (excepMap != null) {
					// Each non-null entry must contain exceptionTime and exceptionType, because
					// toString is called on their values directly.
					if (nowTime.compareTo(excepMap.get("exceptionTime")
							.toString().trim()) == 0) {
						// Only type "1" replaces the day start, end and interval. Any other type
						// still counts as a match: it leaves the rule's own daily settings and
						// stops the weekday lookup.
						if ("1".equals(excepMap.get("exceptionType")
								.toString().trim())) {
							rule.setDayStartTime((String) excepMap
									.get("dayStartTime"));
							rule.setDayEndTime((String) excepMap
									.get("dayEndTime"));
							rule.setInteval((String) excepMap.get("interval"));
						}
						return true;
					}
				}
			}
		}
		
		// A null list, an empty list or no entry for today returns false, which sends
		// getLocationRule on to the weekday table.
		return false;
						
	}
	
	public final boolean applyWeekdayRule(LocationRule rule) {
		// Today's weekday text is matched against each entry's trimmed weekday, and the first
		// match wins.
		String nowWeekday = DateFormatUtil.getNowWeekday();
						
		List weekPurchase = rule.getWeekPurchase();
		if (weekPurchase != null) {
			for (int i = 0; i < weekPurchase.size(); i++) {
				Map temp = (Map) weekPurchase.get(i);
				if (temp != null) {
					if (nowWeekday.compareTo(temp.get("weekday").toString()
							.trim()) == 0) {
						// The casts require these values to be strings; any other type throws
						// ClassCastException.
						rule.setDayStartTime((String) temp.get("dayStartTime"));
						rule.setDayEndTime((String) temp.get("dayEndTime"));
						rule.setInteval((String) temp.get("interval"));
						return true;
					}
				}
			}
		}
		
		// False when there is no table or no entry for today, which leaves the rule's stored daily
		// fields in force.
		return false;
						
	}

	public long getSyncOnconMeAppTime() {
		return preferences.getLong("SyncOnconMeAppTime", 0);
	}
	
	public void setSyncOnconMeAppTime(long lastTime) {
		Editor e = preferences.edit();
		e.putLong("SyncOnconMeAppTime", lastTime);
		e.commit();
	}

	public static final String QQ_ID = "qq_id";
	
	public void setQqId(String id){
		Editor e = preferences.edit();
		e.putString(QQ_ID, id);
		e.commit();
	}
	
	public String getQqId(){
		// Returns null, not an empty string, when no id is stored; the other id getters below do
		// the same.
		return preferences.getString(QQ_ID,null);
	}
	
	public static final String WEIBO_TECENT_ID = "weibo_tecent_id";
	
	public void setWeiboTecentId(String id){
		Editor e = preferences.edit();
		e.putString(WEIBO_TECENT_ID, id);
		e.commit();
	}
	
	public String getWeiboTecentId(){
		return preferences.getString(WEIBO_TECENT_ID,null);
	}
	
	public static final String WEIBO_SINA_ID = "weibo_sina_id";
	
	public void setWeiboSinaId(String id){
		Editor e = preferences.edit();
		e.putString(WEIBO_SINA_ID, id);
		e.commit();
	}
	
	public String getWeiboSinaId(){
		return preferences.getString(WEIBO_SINA_ID,null);
	}
	
	public static final String WECHAT_ID = "wechat_id";
	
	public void setWechatId(String id){
		Editor e = preferences.edit();
		e.putString(WECHAT_ID, id);
		e.commit();
	}
	
	public static final String SINA_ATED = "sina_ated";
	
	public void setSinaAted(String string){
		Editor e = preferences.edit();
		// Stored per account, unlike the device-wide social ids above.
		e.putString(accountPrefix() + ':' + SINA_ATED, string);
		e.commit();
	}
	
	public static final String TECENT_ATED = "tencent_ated";
	
	public void setTencentAted(String string){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + TECENT_ATED, string);
		e.commit();
	}
	
	public static final String TECENT_REAL_ATED = "tencent_real_ated";
	
	public void setTencentRealAted(String string){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + TECENT_REAL_ATED, string);
		e.commit();
	}
	
	private static final String IS_SHOW_REG = "showReg";

	public boolean isShowReg(){
		// The fallback comes from AppConfig, so the build decides the answer until a value is
		// stored under showReg.
		return preferences.getBoolean(IS_SHOW_REG, AppConfig.DEFAULT_SHOW_REG);
	}
	
	
	public static final String CREATE_GROUP = "create_group";
	
	public void setCreateGroup(Boolean isLogined){
		Editor e = preferences.edit();
		e.putBoolean(CREATE_GROUP, isLogined);
		// Uses apply rather than commit; the value is readable at once, but the disk write happens
		// later.
		e.apply();
	} 
	
	public Boolean isCreateGroup(){
		return preferences.getBoolean(CREATE_GROUP, true);
	}
	
	private static final String BE_LOGINED = "logined";
	
	public void setLogined(Boolean isLogined){
		Editor e = preferences.edit();
		e.putBoolean(BE_LOGINED, isLogined);
		e.commit();
	}
	
	public Boolean isLogined(){
		// Reads true before anything has been stored.
		return preferences.getBoolean(BE_LOGINED, true);
	}
	
	private static final String IS_SHOW_FIND_PWD = "showFindPwd";
	
	
	public boolean isShowFindPwd(){
		return preferences.getBoolean(IS_SHOW_FIND_PWD, AppConfig.DEFAULT_SHOW_FIND_PWD);
	}
	
	private static final String LOGIN_ACTION_TYPE = "LoginActionType";
	
	public void setLoginActionType(int actionType){
		Editor e = preferences.edit();
		e.putInt(accountPrefix() + ':' + LOGIN_ACTION_TYPE, actionType);
		e.commit();
	}
	
	public int getLoginActionType(){
		// Per-account action type, falling back to 1.
		return preferences.getInt(accountPrefix() + ':' + LOGIN_ACTION_TYPE, 1);
	}
	
	public long getLoginLiveTime(){
		// Per-account value that falls back to 43200 when unset.
		return preferences.getLong(accountPrefix() + ':' + "LoginLiveTime", 43200L);
	}
	
	public void setLoginLiveTime(long liveTime){
		Editor e = preferences.edit();
		e.putLong(accountPrefix() + ':' + "LoginLiveTime", liveTime);
		e.commit();
	}
	
	public boolean isConfMicOpen() {
		
		return preferences.getBoolean(accountPrefix() + ':' + "ConfMicOpen", false);
	}

	public void setConfMicOpen(boolean open) {
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix() + ':' + "ConfMicOpen", open);
		e.commit();
	}
	
	public boolean isConfSipOpen() {
		
		// Conference SIP defaults to on, while microphone and camera default to off.
		return preferences.getBoolean(accountPrefix() + ':' + "ConfSipOpen", true);
	}

	public void setConfSipOpen(boolean open) {
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix() + ':' + "ConfSipOpen", open);
		e.commit();
	}
	
	public boolean isNoRtpTransmit() {
		
		// Stored under NoRtpTransmit; isNortpTransmit further down reads the key NortpTransmit,
		// which differs in case, so the two pairs hold independent values.
		return preferences.getBoolean(accountPrefix() + ':' + "NoRtpTransmit", false);
	}

	public void setNoRtpTransmit(boolean open) {
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix() + ':' + "NoRtpTransmit", open);
		e.commit();
	}
	
	public int getConfSipCodec() {
		
		// Falls back to the codec chosen in AppConfig.
		return preferences.getInt(accountPrefix() + ':' + "ConfSipCodec", AppConfig.DEFAULT_CONF_SIP_CODEC);
	}

	public void setConfSipCodec(int open) {
		Editor e = preferences.edit();
		e.putInt(accountPrefix() + ':' + "ConfSipCodec", open);
		e.commit();
	}
	
	public boolean isConfCameraOpen() {
		
		return preferences.getBoolean(accountPrefix() + ':' + "ConfCameraOpen", false);
	}

	public void setConfCameraOpen(boolean open) {
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix() + ':' + "ConfCameraOpen", open);
		e.commit();
	}
	
	public int getConfFilterType() {
		
		return preferences.getInt(accountPrefix() + ':' + "ConfFilterType", 0);
	}

	public void setConfFilterType(int type) {
		Editor e = preferences.edit();
		e.putInt(accountPrefix() + ':' + "ConfFilterType", type);
		e.apply();
	}
	
	public boolean isHideVoiceMember() {
		
		return preferences.getBoolean(accountPrefix() + ':' + "HideVoiceMember", false);
	}

	public void setHideVoiceMember(boolean hide) {
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix() + ':' + "HideVoiceMember", hide);
		e.commit();
	}

	public boolean isPrivacyRead(String peopleId) {
		// Keyed by the given person id rather than the account prefix; a null id gives the key
		// null:HasReadPrivacy.
		return preferences.getBoolean(peopleId+":HasReadPrivacy", false);
	}

	public void setPrivacyRead(String peopleId, boolean read) {
		Editor e = preferences.edit();
		e.putBoolean(peopleId+":HasReadPrivacy", read);
		e.commit();
	}

	public boolean isReadPrivacy() {
		return preferences.getBoolean("ReadPrivacy", false);
	}

	public void setReadPrivacy(boolean readPrivacy) {
		Editor e = preferences.edit();
		e.putBoolean("ReadPrivacy", readPrivacy);
		e.commit();
	}

	public boolean isHasCheckNotiPermission() {
		// The key joins the account prefix, an AppConfig part and a fixed name; if that config
		// part changes, reads use a new key and return false until set again.
		return preferences.getBoolean(accountPrefix() + ':' +AppConfig.NOTI_PERMISSION_KEY_PART + ":hasCheckNotiPermission", false);
	}

	public void setHasCheckNotiPermission(boolean hasCheckNotiPermission) {
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix() + ':' +AppConfig.NOTI_PERMISSION_KEY_PART + ":hasCheckNotiPermission", hasCheckNotiPermission);
		e.commit();
	}


	public long getInstallApkFileSize(String id) {
		// Per-id cached size, 0 when nothing is stored.
		return preferences.getLong("installApkFileSize_"+id,0);
	}

	public void setInstallApkFileSize(String id,long fileSize) {
		Editor e = preferences.edit();
		e.putLong("installApkFileSize_"+id,fileSize);
		e.commit();
	}

	public boolean isHasShowRightNoti() {
		return preferences.getBoolean("HasShowRightNoti", false);
	}

	public void setHasShowRightNoti(boolean hasShowRightNoti) {
		Editor e = preferences.edit();
		e.putBoolean("HasShowRightNoti", hasShowRightNoti);
		e.commit();
	}

	public long getFreshUserFriendTime(){
		return preferences.getLong(accountPrefix()+':'+"FreshUserFriendTime",0);
	}
	
	public void setFreshUserFriendTime(Date date){
		Editor e = preferences.edit();
		// Only the date's millisecond value is stored; a null Date throws NullPointerException.
		// setFreshLoginLiveTime behaves the same way.
		e.putLong(accountPrefix()+':'+"FreshUserFriendTime", date.getTime());
		e.commit();
	}
	public long getFreshBusiCardTime(){
		return preferences.getLong(accountPrefix()+':'+"FreshBusiCardTime",0);
	}
	
	public long getFreshLoginLiveTime(){
		return preferences.getLong(accountPrefix()+':'+"FreshLoginLiveTime",0);
	}
	
	public void setFreshLoginLiveTime(Date date) {
		Editor e = preferences.edit();
		e.putLong(accountPrefix()+':'+"FreshLoginLiveTime", date.getTime());
		e.commit();
	}

	public boolean isAutoLogin() {
		return preferences.getBoolean("autoLogin", false);
	}

	public void setAutoLogin(boolean hasShowRightNoti) {
		Editor e = preferences.edit();
		e.putBoolean("autoLogin", hasShowRightNoti);
		e.commit();
	}

	public String getCwtData() {
		return preferences.getString("CwtData", "");
	}

	public String getLockPattern() {
		// The stored text passes through LockPatternCodec in both directions, so callers should
		// use these two methods rather than the raw key.
		return LockPatternCodec.decode(preferences.getString(accountPrefix()+':'+"LockPattern", ""));
	}

	public void setLockPattern(String lockPattern) {
		Editor e = preferences.edit();
		e.putString(accountPrefix()+':'+"LockPattern", LockPatternCodec.encode(lockPattern));
		e.commit();
	}
	public long getBeTopTime() {
		return preferences.getLong(accountPrefix() + ":BeTopTime", 0);
	}

	public void setBeTopTime(long lastTime) {
		Editor e = preferences.edit();
		e.putLong(accountPrefix() + ":BeTopTime", lastTime);
		e.commit();
	}

	public long getBgLastTime() {
		// Device-wide timestamp, 0 when unset.
		return preferences.getLong("bgLastTime", 0);
	}

	public void setBgLastTime(long lastTime) {
		Editor e = preferences.edit();
		e.putLong("bgLastTime", lastTime);
		e.commit();
	}

	public boolean isManageTeam() {
		// Both permission checks fall back to AppConfig defaults until a stored value exists.
		return preferences.getBoolean("isManageTeam", AppConfig.DEFAULT_MANAGE_TEAM);
	}

	public boolean isCanChangeMobile() {
		return preferences.getBoolean("canChangeMobile",AppConfig.DEFAULT_CAN_CHANGE_MOBILE);
	}

    public int getVersionCode() {
        // Returns the constant 1 without reading preferences.
        return 1;
    }

	public boolean isNoNewMsgNotiSoundInConf() {
		// Per account and on by default; the setter uses apply.
		return preferences.getBoolean(accountPrefix()+":NoNewMsgNotiSoundInConf", true);
	}

	public void setNoNewMsgNotiSoundInConf(boolean flag) {
		Editor e = preferences.edit();
		e.putBoolean(accountPrefix()+":NoNewMsgNotiSoundInConf", flag);
		e.apply();
	}

    public long getMsgMoreFuncUpdTime() {
		return preferences.getLong(accountPrefix() + ":MsgMoreFuncUpdTime", 0);
    }

	public void setMsgMoreFuncUpdTime(long time) {
		Editor e = preferences.edit();
		e.putLong(accountPrefix()+":MsgMoreFuncUpdTime", time);
		e.commit();
	}

	public boolean getBoolean(String key){
		// Generic accessor: any key that is not present reads as true, a different fallback from
		// most typed getters here.
		return preferences.getBoolean(key,true);
	}


	public void setBoolean(String key,boolean value) {
		Editor e = preferences.edit();
		e.putBoolean(key, value);
		e.commit();
	}
	public boolean isAutoUpdate() {
		// Auto update is on until turned off.
		return preferences.getBoolean("autoUpdate", true);
	}
	
	public void setAutoUpdate(boolean autoUpdate){
		Editor e = preferences.edit();
		e.putBoolean("autoUpdate", autoUpdate);
		e.commit();
	}

	public long getShowEnterRegPWTime(){
		return preferences.getLong(accountPrefix() + ':' + "ShowEnterRegPWTime", 0);
	}
	
	public void setShowEnterRegPWTime(long lastTime) {
		Editor e = preferences.edit();
		e.putLong(accountPrefix() + ':' + "ShowEnterRegPWTime", lastTime);
		e.commit();
	}
	
	public void setGLiveRight(String userId, String liveRight){
		Editor e = preferences.edit();
		e.putString(accountPrefix() + ':' + userId + ":liveRight", liveRight);
		e.commit();
	}
	
	public String getGLiveRight(String userId){
		// Per account and per user id, with key P:userId:liveRight and fallback "1".
		return preferences.getString(accountPrefix() + ':' + userId + ":liveRight", "1");
	}
	
	public void setAlipayUserId(String alipayUserId){
		// The key itself goes through encodeBytes and then encodeToString, so the stored key is
		// not the plain text. getAlipayUserId rebuilds it by the same steps, and any change here
		// must be made there too.
		String key = accountPrefix() + ':' + "alipayUserId";
		key = EncodeUtil.encodeToString(EncodeUtil.encodeBytes(key.getBytes()));
		// Only non-empty ids are encrypted. An empty string is stored as is, and null goes to
		// putString, which removes the key.
		if (!TextUtils.isEmpty(alipayUserId))
			alipayUserId = QrCodec.encrypt(alipayUserId, AppConfig.ALIPAY_USER_ID_KEY);
		
		Editor editor = preferences.edit();
		editor.putString(key, alipayUserId);
		editor.commit();
	}
	
	public String getAlipayUserId(){
		String key = accountPrefix() + ':' + "alipayUserId";
		key = EncodeUtil.encodeToString(EncodeUtil.encodeBytes(key.getBytes()));
		String val = preferences.getString(key, "");
		// An empty value, whether absent or stored empty, is returned without decryption.
		if (!TextUtils.isEmpty(val))
			return QrCodec.decrypt(val, AppConfig.ALIPAY_USER_ID_KEY);
		else
			return val;
	}
	
	public void setHasShowEnterReg(boolean hasShowEnterReg){
		Editor editor = preferences.edit();
		editor.putBoolean(accountPrefix() + ':'+"hasShowEnterReg", hasShowEnterReg);
		editor.commit();
	}

    public void setHasShowCreateGroupPW(boolean hasShowCreateGroupPW){
    	Editor editior = preferences.edit();
    	editior.putBoolean(accountPrefix()+':'+"HasShowCreateGroupPW", hasShowCreateGroupPW);
    	editior.commit();
    }
    
    public boolean isHasShowCreateGroupPW(){
    	return preferences.getBoolean(accountPrefix()+':'+"HasShowCreateGroupPW", false);
    }

	public boolean isMemberInOutToast() {
		return preferences.getBoolean(accountPrefix()+':'+"MemberInOutToast", false);
	}

	public void setMemberInOutToast(boolean b) {
		Editor editor = preferences.edit();
		editor.putBoolean(accountPrefix()+':'+"MemberInOutToast", b);
		editor.commit();
	}

	public Boolean isUnreadTip() {
		// Tips start enabled; disableUnreadTip and disableUrgeTip switch them off with apply, and
		// nothing in this class turns them back on.
		return preferences.getBoolean("unread_tip", true);
	}

	public void disableUnreadTip() {
		Editor editor = preferences.edit();
		editor.putBoolean("unread_tip", false);
		editor.apply();
	}

	public Boolean isUrgeTip() {
		return preferences.getBoolean("urge_tip", true);
	}

	public void disableUrgeTip() {
		Editor editor = preferences.edit();
		editor.putBoolean("urge_tip", false);
		editor.apply();
	}

	public String  getMsgRecordSwitch(){
		// Per-account switch kept as a string, falling back to "0".
		return preferences.getString(accountPrefix()+':'+"msg_record_switch", "0");
	}
	public void setMsgRecordSwitch(String value){
		Editor editor = preferences.edit();
		editor.putString(accountPrefix()+':'+"msg_record_switch", value);
		editor.commit();
	}
	
	
	public void setSyncPersonalContactLastTime(String lastTime){
		Editor editor = preferences.edit();
		editor.putString("sync_personalcontact_lasttime", lastTime);
		editor.commit();
	}

	public void setLoginState(String loginState){
		Editor editor = preferences.edit();
		editor.putString("loginState", loginState);
		editor.commit();
	}

	public int getLockTimeoutMinutes(){
		// Per account, falling back to 5 when unset.
		return preferences.getInt(accountPrefix()+':'+"lockTimeoutMinutes", 5);
	}

	public boolean isKeepLogin(){
		// Device-wide flags below fall back to false.
		return preferences.getBoolean("keepLogin", false);
	}

	public boolean isTbsAllowed(){
		return preferences.getBoolean("tbsAllowed", false);
	}

	public boolean useLiveUserCount(){
		return preferences.getBoolean("useLiveUserCount", false);
	}

	// conference
	public boolean isNortpTransmit() {
		// Separate from isNoRtpTransmit above; this pair uses the key NortpTransmit.
		return preferences.getBoolean(accountPrefix() + ':' + "NortpTransmit", false);
	}

	public void setNortpTransmit(boolean noRtp) {
		preferences.edit().putBoolean(accountPrefix() + ':' + "NortpTransmit", noRtp).commit();
	}

	public boolean isShowAllShareVideo() {
		return preferences.getBoolean(accountPrefix() + ':' + "ShowAllShareVideo", false);
	}

	public boolean isShowMyself() {
		// Shows the user's own view by default, while showing all shared video is off by default.
		return preferences.getBoolean(accountPrefix() + ':' + "ShowMyself", true);
	}

	/** The number the conference server shows when it calls members out: the signed-in one. */
	public String getCallerNumber() {
		// The fallback is read at each call, so when no number is stored the result follows
		// whichever phone number is bound at that moment.
		return preferences.getString(accountPrefix() + ':' + "CallerNumber", AccountData.getInstance().getBindphonenumber());
	}
}
