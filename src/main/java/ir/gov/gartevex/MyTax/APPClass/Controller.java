/*
 * Sets up the app's local SQLite store (Notify and ReportServer tables) and two preference files
 * when the process starts, then offers static helpers to the rest of the app. The helpers cover
 * font sizing, device-info JSON building, SOAP calls with a 30-minute in-memory reply cache,
 * seen/delete reporting for notifications, message dialogs, digit conversion and the unread badge.
 * They share static state: context, database and SHP are set in onCreate, activity and RootView
 * are set by callers. onCreate must therefore run first, and showMessage and setBadge need
 * activity to be set. DeviceInfo reads followCode, Index, appStatus and nReport, so callers set
 * these before a request.
 */
package ir.gov.gartevex.MyTax.APPClass;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Controller extends Application {

	public static boolean RegApp = false;

	public static Context context;
	public static Activity activity;
	public static View RootView;

	public static SQLiteDatabase database;
	public static SharedPreferences SHP, SHPSession;

	/**
	 * The three lists form one cache keyed by position: entry i of CacheCMD, CacheJson and
	 * CacheExpiryJson all describe the same command, so they are added to, set and cleared
	 * together.
	 */
	private static ArrayList<String> CacheCMD = new ArrayList<String>();
	private static ArrayList<String> CacheJson = new ArrayList<String>();
	private static ArrayList<Date> CacheExpiryJson = new ArrayList<Date>();
	/**
	 * Set by CallSoapOrCache for its cache lookup. GetDataFromServer looks up its own command's
	 * entry instead, as tabs on other threads set this field too.
	 */
	private static int positionCache = -1;

	/**
	 * DeviceInfo sends this as the Index field; NotifyStatus overwrites it with its argument
	 * before each call.
	 */
	public static String Index;

	public static String appStatus = "appStatus";

	/**
	 * DeviceInfo sends this as the Report field. ReportSeenDelete stores its built report here and
	 * puts back the text "nReport" once the service call returns without throwing.
	 */
	public static String nReport = "nReport";

	public static String followCode;

	public static String userName;
	public static String password;

	public static String ActiveActivity;

	public static boolean isNetworkAvailable;

	public static boolean isInternetAvailable;
	public static String DOMAIN_Available = "app-server.example";

	public static String isNetworkAvailableMode;

	private static TextView txtTitle;
	private static TextView btnPositive, btnNegative;
	private static JustifiedTextView txtMsg;

	public static boolean getDataPeyment = true;

	public static boolean isReport = true;

	/**
	 * Runs before any activity, so the static database and preferences are ready when screens use
	 * the helpers; CREATE TABLE IF NOT EXISTS keeps existing rows across launches.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/IRANSansWeb.ttf");
		database = openOrCreateDatabase("TaxGovIr", MODE_PRIVATE, null);
		// setBadge counts the rows of this table whose IsSeen is 0.
		database.execSQL("CREATE TABLE IF NOT EXISTS `Notify` ("
				+ "`Title` TEXT NOT NULL, "
				+ "`Message` TEXT NOT NULL, "
				+ "`SeverityType` INTEGER NOT NULL,"
				+ "`IsSeen` INTEGER NOT NULL,"
				+ "`CreateDate` TEXT NOT NULL, "
				+ "`index` INTEGER PRIMARY KEY);");
		// One row per notification index records whether a seen or delete happened locally and
		// whether the server was told. ReportSeenDelete reads columns by position (0 index, 1
		// SeenDate, 4 DeleteDate), so the column order matters.
		database.execSQL("CREATE TABLE IF NOT EXISTS `ReportServer` ("
				+ "`index` INTEGER PRIMARY KEY, "
				+ "`SeenDate` TEXT, "
				+ "`LocalSeen` INTEGER DEFAULT 0, "
				+ "`ServerSeen` INTEGER DEFAULT 0,"
				+ "`DeleteDate` TEXT, "
				+ "`LocalDelete` INTEGER DEFAULT 0, "
				+ "`ServerDelete` INTEGER DEFAULT 0);");
		context = getApplicationContext();
		SHP = getSharedPreferences("Tax.gov.ir", MODE_PRIVATE);
		SHPSession = getSharedPreferences("TaxSession", MODE_PRIVATE);
	}

	/**
	 * تغییر سایز متن بر اساس تنظیمات فونت برنامه
	 */
	public static void setTextSize(TextView txt) {
		// ActiveFont picks the case, but every case reads the same sFont key and only the default
		// differs. If sFont is stored, that size applies whatever ActiveFont is; if it is absent,
		// 1→14, 2→16 and 3→20 sp. Any other ActiveFont value leaves the size as it was.
		switch (SHP.getInt("ActiveFont", 1)) {
			case 1: //small
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, SHP.getInt("sFont", 14));
				break;
			case 2: //normal
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, SHP.getInt("sFont", 16));
				break;
			case 3: //large
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, SHP.getInt("sFont", 20));
				break;
		}
	}

	/**
	 * تغییر سایز متن بر اساس تنظیمات فونت برنامه
	 */
	public static void setTextSize(JustifiedTextView txt) {
		// Same choice as the TextView overload, applied through JustifiedTextView's own
		// setTextSize.
		switch (SHP.getInt("ActiveFont", 1)) {
			case 1: //small
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, SHP.getInt("sFont", 14));
				break;
			case 2: //normal
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, SHP.getInt("sFont", 16));
				break;
			case 3: //large
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, SHP.getInt("sFont", 20));
				break;
		}
	}

	public static void AppExceptionHandler(Exception ex, String Title) {
		Log.i(Controller.class.getSimpleName(), Title);
	}

	/**
	 * Wraps S in double quotes without altering it; a null S becomes the word null inside quotes.
	 */
	public static String QS(String S) {
		return "\"" + S + "\"";
	}

	/**
	 * Builds a JSON object string of device identifiers, the SHPSession session (the text NULL if
	 * unset) and the shared followCode, Index, appStatus and nReport fields. Without
	 * READ_PHONE_STATE it returns an empty string, which callers then send as is.
	 */
	public static String DeviceInfo() {

		String TheDeviceInfo = "";

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (ActivityCompat.checkSelfPermission(context, permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return TheDeviceInfo;
		} else {
			TheDeviceInfo = "{"
					+ QS("DeviceId") + ":" + QS(tm.getDeviceId())
					+ "," + QS("SerialNumber") + ":" + QS(tm.getSimSerialNumber())
					+ "," + QS("AndroidID") + ":" + QS(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
					+ "," + QS("Model") + ":" + QS(Build.MODEL)
					+ "," + QS("Version") + ":" + QS(String.valueOf(Build.VERSION.SDK_INT))
					+ "," + QS("SessionID") + ":" + QS(SHPSession.getString("Session", "NULL"))
					+ "," + QS("Follow") + ":" + QS(followCode)
					+ "," + QS("Index") + ":" + QS(Index)
					+ "," + QS("AppStatus") + ":" + QS(appStatus)
					+ "," + QS("Report") + ":" + QS(nReport)
					+ "}";
			return TheDeviceInfo;
		}
	}

	/**
	 * Same object as DeviceInfo(), plus a Deactivate field holding MainData, placed before Report.
	 */
	public static String DeviceInfo(String MainData) {

		String TheDeviceInfo = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (ActivityCompat.checkSelfPermission(context, permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return TheDeviceInfo;
		} else {
			TheDeviceInfo = "{"
					+ QS("DeviceId") + ":" + QS(tm.getDeviceId())
					+ "," + QS("SerialNumber") + ":" + QS(tm.getSimSerialNumber())
					+ "," + QS("AndroidID") + ":" + QS(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
					+ "," + QS("Model") + ":" + QS(Build.MODEL)
					+ "," + QS("Version") + ":" + QS(String.valueOf(Build.VERSION.SDK_INT))
					+ "," + QS("SessionID") + ":" + QS(SHPSession.getString("Session", "NULL"))
					+ "," + QS("Follow") + ":" + QS(followCode)
					+ "," + QS("Index") + ":" + QS(Index)
					+ "," + QS("AppStatus") + ":" + QS(appStatus)
					+ "," + QS("Deactivate") + ":" + QS(MainData)
					+ "," + QS("Report") + ":" + QS(nReport)
					+ "}";
			return TheDeviceInfo;
		}

	}

	/**
	 * نوتیفیکیشن‌هایی که توسط کاربر دیده شده‌اند اما یا
	 * توسط کاربر پاک شده اند یا به سرور گزارش داده نشده اند را پیدا کرده و مجدد به سرور گزارش می نماید
	 */
	public static void ReportSeenDelete() {
		Cursor Seens = database.rawQuery("SELECT * FROM ReportServer WHERE LocalSeen=1 AND ServerSeen=0 ", null);
		String SeenIndexString = "";
		String Report = "{0QQ0Seen0QQ0:[{";

		if (Seens.moveToFirst()) {
			do {
				SeenIndexString += "," + Seens.getString(0);
				// Each seen entry is keyed by SeenDate with the row index as its value. Every
				// entry and every index starts with a comma: indexes 7 and 9 give SeenIndexString
				// ",7,9".
				Report += ",0QQ0" + Seens.getString(1) + "0QQ0:0QQ0" + Seens.getString(0) + "0QQ0";
			} while (Seens.moveToNext());
		}

		Report += "}],0QQ0Delete0QQ0:[{";

		String DeletedIndexString = "";

		Cursor Deleteds = database.rawQuery("SELECT * FROM ReportServer WHERE LocalDelete=1 AND ServerDelete=0 ", null);
		if (Deleteds.moveToFirst()) {
			do {
				DeletedIndexString += "," + Deleteds.getString(0);
				// Delete entries are keyed by DeleteDate (column 4) with the index as the value.
				Report += ",0QQ0" + Deleteds.getString(4) + "0QQ0:0QQ0" + Deleteds.getString(0) + "0QQ0";
			} while (Deleteds.moveToNext());
		}

		Report += "}]}";
		// Drops the comma that follows each opening brace, so the first entry of each array has no
		// leading comma.
		Report = Report.replace("{,", "{");

		Seens.close();
		Deleteds.close();
		// Must be set before the thread calls DeviceInfo, which reads nReport.
		nReport = Report;

		//Call SOAP Service
		final String finalIndexSeen = SeenIndexString;
		final String finalIndexDelete = DeletedIndexString;
		// Nothing is sent when both lists are empty or isInternetAvailable is false; nReport still
		// holds the report built above.
		if ((finalIndexSeen.length() != 0 || finalIndexDelete.length() != 0) && isInternetAvailable) {
			new Thread(new Runnable() {
				public void run() {
					try {
						CallSOAP ws = new CallSOAP();
						ws.Call("NotifyReport", DeviceInfo());
						// Reached only if Call did not throw. On an exception, nReport keeps the
						// report and no flags change, so the same rows are sent on the next run.
						nReport = "nReport";
						//Update Database Seen !!!
						if (finalIndexSeen.length() != 0) {
							// substring(1) strips the leading comma, turning ",7,9" into the IN
							// list 7,9.
							database.execSQL("UPDATE [ReportServer] SET [ServerSeen]=1 "
									+ "WHERE ([index] IN ("
									+ finalIndexSeen.substring(1, finalIndexSeen.length()) + "))");
						}
						//Delete reported rows
						if (finalIndexDelete.length() != 0) {
							database.execSQL("DELETE FROM [ReportServer] "
									+ "WHERE ([index] IN ("
									+ finalIndexDelete.substring(1, finalIndexDelete.length()) + "))");
						}
					} catch (Exception ex) {
						ReportException("Controller > ReportSeenDelete > " + ex.getMessage());
					}
				}
			}).start();
		}
	}

	/**
	 * مدیریت و گزارش دهی نوتیفیکیشن‌ها بعد از بازگشت
	 * نوتیفیکیشن
	 */
	public static String NotifyStatus(String Condition, String Index) {
		// Stored in the shared field so DeviceInfo sends it. Result stays null when neither branch
		// matches or the call throws.
		Controller.Index = Index;
		String Result = null;
		try {
			CallSOAP ws = new CallSOAP();
			if (Condition == "Notify") {
				Result = ws.Call("Notify", DeviceInfo());
			} else if (Condition == "NotifyDelivered") {
				Result = ws.Call("NotifyDelivered", DeviceInfo());
			}
		} catch (Exception ex) {
			Controller.ReportException("Controller > NotifyStatus > " + ex.getMessage());
		}
		return Result;
	}

	//کنترل دسترسی‌های اپلیکیشن
	public static boolean CheckPermisstion() {
		// True below API 23, where runtime permission requests do not apply. Otherwise true only
		// when Permissions.Check returns false, the opposite of the case in which the overload
		// below makes a request.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Permissions.Check(Controller.context));
	}

	/**
	 * کنترل دسترسی‌های اپلیکیشن
	 */
	public static void CheckPermisstion(Context context, Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Permissions.Check(context)) {
			new Permissions(context, activity).requestMissingPermissions();
		}
	}

	//کنترل دسترسی اپلیکیشن به LOCATION
	public static boolean CheckPermisstionLocation() {
		// Location counterpart of CheckPermisstion(), using Permissions.CheckLocation.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Permissions.CheckLocation(Controller.context));
	}

	/**
	 * کنترل دسترسی اپلیکیشن به LOCATION
	 */
	public static void CheckPermisstionLocation(Context context, Activity activity) {
		// Still calls the general requestMissingPermissions, only the check is location-specific.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Permissions.CheckLocation(context)) {
			new Permissions(context, activity).requestMissingPermissions();
		}
	}

	/**
	 * Maps ActiveFont to the default sp sizes used by setTextSize and ignores any stored sFont;
	 * values outside 1..3 give 0.
	 */
	public static int sizeFont() {
		switch (SHP.getInt("ActiveFont", 1)) {
			case 1: //small
				return 14;
			case 2: //normal
				return 16;
			case 3: //large
				return 20;
		}
		return 0;
	}

	/**
	 * The cached reply is returned only when checkCache is true and its expiry is still ahead.
	 * Otherwise the command is fetched again, which also refreshes the cache on success. Example:
	 * a reply cached at 10:00 is served until 10:30, then the server is called.
	 */
	public static String CallSoapOrCache(String CMD, Boolean checkCache) {
		positionCache = CacheCMD.indexOf(CMD);
		if (checkCache && positionCache != -1) {
			if (CacheExpiryJson.get(positionCache).after(new Date()))
				return CacheJson.get(positionCache);
			else
				return GetDataFromServer(CMD, RootView);
		} else {
			return GetDataFromServer(CMD, RootView);
		}
	}

	public static String GetDataFromServer(String Data, View view) {
		String Result = null;
		try {
			CallSOAP ws = new CallSOAP();
			// A Data made only of digits is sent as the FollowDataDetails command, but Data itself
			// is still the cache key, so each number gets its own entry.
			if (!NumberUtils.isDigits(Data))
				Result = ws.Call(Data, DeviceInfo());
			else
				Result = ws.Call("FollowDataDetails", DeviceInfo());
			// A null or non-JSON Result throws here and skips caching; that Result is still
			// returned after the catch.
			JSONObject jsonObject = new JSONObject(Result);
			// Only replies whose Type text parses as true are cached, for 30 minutes. An existing
			// entry is updated at the same position, which keeps the three lists aligned.
			if (Boolean.valueOf(jsonObject.getString("Type"))) {
				int position = CacheCMD.indexOf(Data);
				if (position != -1) {
					CacheExpiryJson.set(position, DateUtils.addMinutes(new Date(), 30));
					CacheJson.set(position, Result);
				} else {
					//Add Cache
					CacheCMD.add(Data);
					CacheJson.add(Result);
					CacheExpiryJson.add(DateUtils.addMinutes(new Date(), 30));
				}
			} else if (jsonObject.getString("PayloadClass").equals("Date Expiration")) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SHPSession.edit().clear().commit();
						ClearCach();
						Controller.showMessage("زمان استفاده از نرم افزار به پایان رسیده است. جهت استفاده عملیات فعال سازی را انجام دهید.", "هشدار", "بستن");
					}
				});
			}
		} catch (Exception ex) {
			// The report goes out on another thread; the method then returns Result, which may be
			// null.
			ReportException("Controller > GetDataFromServer > " + ex.getMessage());
		}
		return Result;
	}

	public static void showMessage(String Msg, String Title, String Btn) {
		final MaterialDialog msgDialog = new MaterialDialog.Builder(activity)
				.customView(R.layout.app_message, false)
				.backgroundColor(Color.WHITE)
				.build();

		// The views are held in static fields, so each call rebinds them to the newest dialog.
		txtTitle = (TextView) msgDialog.getCustomView().findViewById(R.id.text_title);
		txtMsg = (JustifiedTextView) msgDialog.getCustomView().findViewById(R.id.text_message);
		txtMsg.setTypeFace(Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSansWeb.ttf"));
		txtMsg.setLineSpacing(45);
		// The message uses a fixed 13 dip size, not the user's font setting.
		txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		btnPositive = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Positive);
		btnNegative = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Negative);

		txtTitle.setText(Title);
		txtMsg.setText(Msg);
		btnPositive.setText(Btn);
		btnNegative.setText("بستن");

		// When Btn is the same string object as the negative button's literal, only the negative
		// button shows; otherwise only the positive button shows. The negative button closes every
		// activity in the task through finishAffinity, while the positive one only hides the
		// dialog.
		if (Btn == "بستن") {
			btnPositive.setVisibility(View.INVISIBLE);
		} else {
			btnNegative.setVisibility(View.INVISIBLE);
		}

		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgDialog.hide();
			}
		});

		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finishAffinity();
				msgDialog.hide();
			}
		});

		msgDialog.show();
	}

	/**
	 * Clears all three lists together so their positions stay aligned; GetDataFromServer calls
	 * this when the session expires.
	 */
	public static void ClearCach() {
		CacheCMD.clear();
		CacheJson.clear();
		CacheExpiryJson.clear();
	}

	/**
	 * With AE "p", each ASCII digit is replaced by the PS entry at the same position; with "e",
	 * the reverse happens; any other AE returns Num unchanged. Non-digit characters, such as the
	 * spaces setBadge adds, are kept.
	 */
	public static String NumTabdil(String Num, String AE) {
		String[] PS={"۰","۱","۲","۳","۴","۵","۶","۷","۸","۹"};
		String[] EN={"0","1","2","3","4","5","6","7","8","9"};
		if (AE=="p") {
			for(int i=0;i<10;i++){
				Num = Num.replace(EN[i],PS[i]);
			}
			return Num;
		}
		else if (AE=="e") {
			for(int i=0;i<10;i++){
				Num = Num.replace(PS[i],EN[i]);
			}
			return Num;
		}
		else {
			return Num;
		}
	}

	/**
	 * Sends the text on a new thread so callers on the UI thread are not blocked, with CR and LF
	 * each turned into <br>. A JSONException from the call is dropped.
	 */
	public static void ReportException(final String Ex) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CallSOAP ws = new CallSOAP();
				try {
					ws.Call("AppException", QS("Report") + ":" + QS(Ex.replaceAll("\\r|\\n", "<br>")));
				} catch (JSONException e) {
				}

			}
		}).start();

	}

	/**
	 * Groups digits by three using the locale's grouping separator and rounds to a whole number;
	 * 1234567 gives 1,234,567 in an English locale.
	 */
	public static String addComma(Number num) {
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		return formatter.format(num);
	}

	/**
	 * True if any network known to ConnectivityManager has the VPN transport. Below API 21 no
	 * check is made and the result is false.
	 */
	public static boolean checkVPN(){
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] networks = cm.getAllNetworks();
			for (int i = 0; i < networks.length; i++) {
				NetworkCapabilities caps = cm.getNetworkCapabilities(networks[i]);
				if(caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static void setBadge(){

		// COUNT(*) yields a single row, so the loop reads one value, the number of unseen
		// notifications.
		Cursor count = database.rawQuery("SELECT COUNT(*) FROM Notify WHERE IsSeen = 0", null);
		if (count.getCount() != 0) {

			String TheCount = "";
			if (count.moveToFirst()) {
				do {
					TheCount = "" + count.getString(0);
				} while (count.moveToNext());
			}
			else
				TheCount = "0";

			TextView BadgeText=(TextView)activity.findViewById(R.id.badge);
			// A nonzero count is shown, padded with spaces and converted by NumTabdil; zero hides
			// the badge. Requires activity's layout to contain R.id.badge.
			if(!TheCount.equals("0")){
				BadgeText.setText(NumTabdil(" " + TheCount +" ", "p"));
				BadgeText.setVisibility(View.VISIBLE);
			}
			else {
				BadgeText.setText(NumTabdil(" " + "0" +" ", "p"));
				BadgeText.setVisibility(View.INVISIBLE);
			}
		}
		count.close();
	}
}
