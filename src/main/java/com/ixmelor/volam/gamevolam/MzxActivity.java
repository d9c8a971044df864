/*
 * Hosts the game engine on Android in OpenGL mode, seeds script globals at start-up and turns
 * Android key, lifecycle and purchase callbacks into engine events or script resumes. Back goes
 * one of two ways: with a MIDP Form on screen the form's back command fires, otherwise the top
 * script UIs are gathered and either a quit dialog opens or scripts are asked to close them.
 * onResume overwrites the system screen-off timeout and onPause writes back the value held in
 * screenOffTimeout, so the two must stay paired. A launcher shortcut is requested once, tracked by
 * a flag in shared preferences.
 */
package com.ixmelor.volam.gamevolam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tordetix.android.GameActivity;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VM;
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.world.EventManager;
import com.tordetix.googleplay.IabHelperV3;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import kip.sprite.GameRole;
import kip.util.ConstEx;

public class MzxActivity extends GameActivity  {
	public static MzxActivity pipAct;
	IabHelperV3 iabHelperV3;
	
	public void onCreate(Bundle bundle) {
		Canvas.openglMode = true;
		Canvas.forceOpenGL = true;
		
		super.onCreate(bundle); //must at first

		defaultView = getLayoutInflater().inflate(R.layout.splash, null,false);
		setContentView(defaultView);

		init();
		iabHelperV3 = new IabHelperV3(this, null);
		iabHelperV3.init();
	}
	
	private void init() {
		// Any failure while reading the phone number is swallowed, and the global is set only for
		// a non-empty number, so scripts may find varPhoneNumber unset.
		try{				
			String phoneNo = getPhoneNumber();
			if (phoneNo != null && phoneNo.length() > 0)
				VMExcutor.setGlobalValue("varPhoneNumber", phoneNo);
		}catch (Exception e) {
		}

		screenOffTimeout = 0;
		// If the setting is missing, 0 stays in place and later serves as the default when
		// onResume reads the setting again.
		try {
			screenOffTimeout = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		// needCreateShortcut consults the preference flag first, then the launcher's favorites
		// table.
		if(needCreateShortcut())
			createShortcut();
		
		GLTextureManager.setTextureSize("map", 2048, 2048);
		GLGraphics.rectShrinkMode = false;
		VMExcutor.setGlobalValue(SPECIAL_GTL, "game_init,game_loading,ui_fubenStar,ui_reconnect,ui_relive");	//<QUIT GAME> UIs on which Back asks to quit the game
		VMExcutor.setGlobalValue(SPECIAL_GTL_CLOSE_UI_MAINTAG, "ui_skillTag");	//<QUIT GAME> UIs that widen the top UI lookup from 2 to 3 UIs
		VMExcutor.setGlobalValue("varMark", 1);
	}

	private int screenOffTimeout;	// System screen-off timeout, restored in onPause
	protected void onResume() {
		// This saves the system-wide setting, the player may have changed it while paused, and
		// overwrites it until onPause restores the saved value.
		screenOffTimeout = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 3600000); // keep the screen on for up to an hour while playing

		super.onResume();
	}
	
	protected void onPause() {
		Settings.System.putInt(getContentResolver(),
			Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout); // restore the system setting

		// Hide the soft keyboard
		InputMethodManager  imm = (InputMethodManager ) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// The window token comes from the focused view, so the keyboard is hidden only when an
		// input method is active and some view has focus.
		if (imm.isActive() && focus != null) {
		    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		super.onPause(); 
    }
	
	protected void activeStateChanged(boolean isActive) {}

	/**
	 * The check uses substring matching on the comma list, so a top UI of "ui_relive" opens the
	 * quit dialog. An empty UI list does too. Back is always consumed.
	 */
	protected boolean onKeyBackDown() {
		String[] uis= getTopUI();
		if (uis.length == 0 || VMExcutor.getGlobalString(SPECIAL_GTL).contains(uis[0]))	//<QUIT GAME>
			quitGame(uis);
		else
			// let the scripts close the top UIs
			EventManager.addEvent(ConstEx.EVENT_ON_KEY_BACK_NEW, VM.realize(null, uis), true);
		
		return true;
	}
	
	/**
	 * Consumed here, but onKeyDown ignores this result and still passes Menu to super.
	 */
	protected boolean onKeyMenuDown() {
		return true;
	}

	protected boolean onKeyVolumeDown() {
		return false;
	}

	protected boolean onKeyVolumeUp() {
		return false;
	}

	@Override
	protected Class<?> getLayoutClass() {
		return R.class;
	}
	
	/**
	 * With no role yet, both coordinates read as 0.
	 */
	public int getRoleX() {
		return GameRole.role == null ? 0 : GameRole.role.getX();
	}
	
	public int getRoleY() {
		return GameRole.role == null ? 0 : GameRole.role.getY();
	}
	
	public int getSysVolume() {
		return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	private static final String SPECIAL_GTL = "SPECIAL_GTL";	//<QUIT GAME>
	private static final String SPECIAL_GTL_CLOSE_UI_MAINTAG = "SPECIAL_GTL_CLOSE_UI_MAINTAG";	//<QUIT GAME>
	static final String TAG = "MzxActivity";
	/**
	 * Collects up to two UI ids, or three if any opened GTL's vmId appears within the
	 * SPECIAL_GTL_CLOSE_UI_MAINTAG string. The end of openedGTLs.values() is treated as the top.
	 */
	private String[] getTopUI() {
		Object[] objs = GTLManager.openedGTLs.values();
		int size = 2;	// Normally the top two UIs are taken
		String specKey = VMExcutor.getGlobalString(SPECIAL_GTL_CLOSE_UI_MAINTAG);		
		for (final Object object : objs) {
			GTL gtl = ((GTL) object);
			if(specKey.contains(gtl.vmId)) {
				size = 3;
				break;
			}
		}
		
		List<String> uis = new ArrayList<String>(size);
		// Only UI-type entries count; the scan stops as soon as the wanted number is collected.
		for (int i = objs.length - 1; i >= 0; i--) {
			GTL gtl = ((GTL) objs[i]);
			if (gtl.getType() == GTL.VM_TYPE_UI) {
				uis.add(gtl.vmId);
				if (uis.size() == size)
					break;
			}
		}

		// The last collected id survives only if it is ui_mainTag. Example: [ui_bag, ui_mainTag]
		// stays whole, while [ui_bag, ui_shop] becomes [ui_bag]. With size 3, [a, b, c] becomes
		// [a, b].
		if (uis.size() > 1 && !"ui_mainTag".equals(uis.get(uis.size() - 1)))
			uis.remove(uis.size() - 1);	// keep the last one only if it is ui_mainTag
		String[] uisAry = new String[uis.size()];
		uis.toArray(uisAry);
		return uisAry;
	}
	
	private void quitGame(final String[] uis) {
		// Since && binds tighter than ||, step is 1 when no VM games are open or the top UI is
		// game_init, and 0 otherwise.
		quitGame(GTLManager.getVMGames().size() == 0 || uis.length > 0 && "game_init".equals(uis[0]) ? 1 : 0);
	}
	
	/**
	 * Asks the player to confirm quitting the game.
	 * @param step 0 to send the quit event, otherwise finish the activity
	 */
	public void quitGame(final int step) {
		// The builder is set up on the calling thread; only create and show are deferred through
		// invoke.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Gợi ý");
		builder.setMessage("Xác nhận thoát game?");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int i) {
				// On confirmation exit runs before the dialog is dismissed; Cancel only dismisses.
				exit(step);
				di.dismiss();
			}
		});
		builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int i) {
				di.dismiss();
			}
		});
		
		invoke(new Runnable() {
			public void run() {
				builder.create().show();
			}
		});
	}
	
	private void accessWeb(String url) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(myIntent);
	}
	
	
	private void exit(int step) {
		// Step 0 hands quitting to the scripts by posting EVENT_ON_KEY_BACK with value 1; any
		// other step ends the activity directly.
		if (step == 0) {
			EventManager.addEvent(ConstEx.EVENT_ON_KEY_BACK, 1, false);
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back returns early; the menu and volume results are ignored and the event still goes
		// to super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The first command whose label starts or ends with "返回" is fired through the form's
			// own listener. Returning true keeps the key from super.
			if(curDisplay instanceof Form) {
				Form midpForm = (Form) curDisplay;
				boolean done = false;
				for(Command command : midpForm.getCommands()) {
					String commandName = command.getLabel();
					if(commandName.startsWith("返回") || commandName.endsWith("返回")){
						midpForm.getCommandListener().commandAction(command, midpForm);
						done = true;
						break;
					}
				}
				
				// No back command on the form: send one anyway
				if(!done){
					// The synthesized command carries the same label, so the listener must handle
					// a command it never added.
					Command command = new Command("返回", 0, 0);
					midpForm.getCommandListener().commandAction(command, midpForm);
				}
				
				return true;
			} else
				return onKeyBackDown(); 
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			onKeyMenuDown();
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			onKeyVolumeDown();
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			onKeyVolumeUp();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// This runs on Back release, in addition to the press handling in onKeyDown, and the event
		// always continues to super.
		if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(curDisplay instanceof Form) {
				EventManager.addEvent(ConstEx.EVENT_ON_KEY_BACK_WHEN_FORM_SHOW, 0, false);
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	
	private static final String DB_NAME = "com.tordetix.android.mzx.db";
	private static final String DB_KEY_SHORTCUT_EXIST = "mzx_shortcut_exist";
	private void createShortcut() {
		// The flag is committed before the broadcast, so a launcher that ignores the request will
		// not be asked again on later starts.
		SharedPreferences sp = getSharedPreferences(DB_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(DB_KEY_SHORTCUT_EXIST, true);
		editor.commit();
		
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutintent.putExtra("duplicate", false);// no duplicate shortcuts
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
		getString(R.string.app_name));// shortcut title
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
		R.drawable.icon);// shortcut icon
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// The shortcut relaunches this activity as a main launcher entry in a new task.
		Intent intent = new Intent(this, MzxActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setAction(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// activity launched by the shortcut
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcutintent);
	}
	
	/**
	 * Once the flag is true the launcher is never queried. Otherwise a shortcut is needed when
	 * neither favorites provider answers, or when no favorite carries the app name as its title.
	 */
	private boolean needCreateShortcut() {
		boolean needCreate = false;
		
		SharedPreferences sp = getSharedPreferences(DB_NAME, Activity.MODE_PRIVATE);
		boolean shortcutExist = sp.getBoolean(DB_KEY_SHORTCUT_EXIST, false);
		if (!shortcutExist) {
			String uriStr = "content://com.android.launcher.settings/favorites?notify=true";
			Uri contentUri = Uri.parse(uriStr);
			
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(contentUri, new String[] { "title" },"title=?", new String[] { getString(R.string.app_name) }, null);
			// A null cursor from the first provider triggers one retry against the launcher2
			// provider.
			if (cursor == null) {
				// content://com.android.launcher2.settings
				uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
				contentUri = Uri.parse(uriStr);
				cursor = resolver.query(contentUri, new String[] { "title" }, "title=?", new String[] { getString(R.string.app_name) }, null);
			}
			if (cursor == null || cursor.getCount() <= 0)
				needCreate = true;
			if (cursor != null)
				cursor.close();
		}
		
		return needCreate;
	}
	
	public int playSoundEffect(String location) {
		return 0;
	}

	public void createSoundEffect(String name) {

	}

	/**
	 * Resource bytes come straight from the engine's resource manager.
	 */
	public byte[] findResource(String file) {
		return GameMain.resourceManager.findResource(file);
	}

	public int playSoundEffect(int soundType) {
		return 0;
	}

	public void createSoundEffect(int soundType) {

	}
	
	public boolean isServiceRunning(String serviceName) {
		return false;
	}
	
    public void startAPNS() {

	}

	public void stopAPNS() {

	}
	
	public void openWebView(String url) {
		// WebActivity receives the address in the "url" extra.
		Intent intent  = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	@Override
	public void onPurchaseSuccess(String product_id, String receipt) {
		// The waiting ui_recharge script resumes with 1. If that UI is not open, the result has no
		// effect.
		GTL vmg = GTLManager.getVMGame("ui_recharge");
		if (vmg != null) {
			vmg.gtvm.continueProcess(1);
		}
	}
	
	@Override
	public void onPurchaseError(int responseCode, String receipt) {
		GTL vmg = GTLManager.getVMGame("ui_recharge");
		if (vmg != null) {
			// The response code is stored before the script resumes with 0, so the script can read
			// google_play_error. Nothing is logged when ui_recharge is closed.
			VMExcutor.setGlobalValue("google_play_error", responseCode);
			Log.e(receipt, String.valueOf(responseCode));
			vmg.gtvm.continueProcess(0);
		}
	}

}
