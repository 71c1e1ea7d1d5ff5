package com.tortedex.beqbe.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tortedex.beqbe.HomeActivity;
import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.model.Device;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.GetUnreadNotificationsCountTask;
import com.tortedex.beqbe.task.UnregisterDeviceTask;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class UserController {

	private static UserController CONTROLLER;

	private long userId;
	private String token;
	public static final String EXTRA_MESSAGE = "message";


	AtomicInteger msgId = new AtomicInteger();
	String regid;
	GoogleCloudMessaging gcm;
	SharedPreferences prefs;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private int notificationCount;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	public void openSession(User user) {
		closeSession();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("user", user.getEmail());
		editor.putString("password", user.getPassword());
		editor.putLong("id_user", user.getId());
		editor.putString("auth_token", user.getAuth_token());
		editor.commit();

		userId = user.getId();
		token = user.getAuth_token();

		registerDeviceInBackground();
	}

	public void closeSessionData(){

		// unregister GCM
		String oldToken = getRegistrationId(MyApplication.getInstance().getCurrentActivity().getBaseContext());
		unregisterDeviceInBackground(oldToken);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("user", null);
		editor.putString("password", null);
		editor.putLong("id_user", -1);
		editor.putString("auth_token", null);
		editor.commit();

		userId = -1;
		token = null;

		// send analytics
		StatsHelper.sendEvent("user_interaction", "cerrar sesi\ufffdn", "cerrar sesi\ufffdn", null);
	}

	public void closeSession() {

		closeSessionData();

		Session session = Session.getActiveSession();
		if (session != null)
			session.closeAndClearTokenInformation();
	}

	public Boolean isUserLogued(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		final String token = prefs.getString("auth_token", null);
		return (token!=null ? true : false);
	}



	//obtenemos el idioma
	public String getLanguage(Context context) {
		String language = context.getResources().getConfiguration().locale.getLanguage();
		if (!language.equalsIgnoreCase("es") &&
				!language.equalsIgnoreCase("fr") &&
				!language.equalsIgnoreCase("en") &&
				!language.equalsIgnoreCase("ca"))
			language = "en";
		return language;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}


	//// Google Cloud Push Notifications ///////////////////////////////////////////////////////////

	public boolean checkPlayServices() {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MyApplication.getInstance().getCurrentActivity().getBaseContext());
		
		if (resultCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						MyApplication.getInstance().getCurrentActivity(),
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				System.out.println("This device is not supported.");
				MyApplication.getInstance().getCurrentActivity().finish();
			}
			return false;
		}
		return true;
	}

	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			System.out.println("Registration not found.");
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			System.out.println("App version changed.");
			unregisterDeviceInBackground(registrationId);
			registerDeviceInBackground();
			return "";
		}
		return registrationId;
	}

	public void registerDeviceIfNeeded(){
		Context context = MyApplication.getInstance().getCurrentActivity().getBaseContext();
		regid = getController().getRegistrationId(context);
		
		if (regid.equals(""))
			getController().registerDeviceInBackground();
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion() {
		try {
			Context context = MyApplication.getInstance().getCurrentActivity().getBaseContext();
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences() {

		Context context = MyApplication.getInstance().getCurrentActivity().getBaseContext();

		// This sample app persists the registration ID in shared preferences, but
		// how you store the regID in your app is up to you.
		return context.getSharedPreferences(HomeActivity.class.getSimpleName(), 0);
	}

	public void storeRegistrationId(String regId) {

		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		System.out.println("Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	public void registerDeviceInBackground() {
		if (getController().isUserLogued()){
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected void onPostExecute(Object result) {
					System.out.println((String)result);				
				}

				@Override
				protected Object doInBackground(Object... arg0) {
					String msg = "";
					try {
						if (gcm == null)						
							gcm = GoogleCloudMessaging.getInstance(MyApplication.getInstance().getCurrentActivity().getBaseContext());
						regid = gcm.register(SENDER_ID);
						System.out.println("Registering device");

						// You should send the registration ID to your server over HTTP,
						// so it can use GCM/HTTP or CCS to send messages to your app.
						// The request to your server should be authenticated if your app
						// is using accounts.
						storeRegistrationId(regid);
						WSController.getController().registerDevice(new Device(regid));
					} catch (IOException ex) {
						msg = "ERROR :" + ex.getMessage();  // TODO mostrar mensaje
					}
					return msg;
				}
			}.execute();
		}
	}

	public void unregisterDeviceInBackground(final String oldtoken) {

		if (getController().isUserLogued()){
			new UnregisterDeviceTask().execute(new Device(oldtoken));
			// clear registration token
			storeRegistrationId("");
		}
	}	
	
	public void checkForUnreadNotifications()
	{
		if (isUserLogued())
			new GetUnreadNotificationsCountTask() {
				@Override
				protected void onPostExecute(Integer result) {
					notificationCount = result;
					if (result != 0)
						BottomBarController.getController().showMessagesBubble(result);
					else
						BottomBarController.getController().hideMessagesBubble();
				};
			}.execute();
	}
	
	public int getNotificationCount() {
		return notificationCount;
	}

	public void setNotificationCount(final int notificationCount) {
		this.notificationCount = notificationCount;
	}
	
	
	public static UserController getController(){
		if (CONTROLLER == null){
			CONTROLLER = new UserController();

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

			CONTROLLER.token = pref.getString("auth_token", null);
			CONTROLLER.userId = pref.getLong("id_user", -1);
			CONTROLLER.gcm = GoogleCloudMessaging.getInstance(MyApplication.getAppContext());
		} 
		return CONTROLLER;
	}
}
