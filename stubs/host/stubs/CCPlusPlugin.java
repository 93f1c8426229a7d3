/*
 * Stand-in for the CC Plus plugin app (com.fenvatia.ccplus), another program that logs users in.
 * Its service binder keeps the login a run sets; exitCCPlus logs out. install() puts the plugin's
 * package into Robolectric's package manager and registers this binder for the app's bind intent.
 * The plugin's own screens are not rebuilt: the app's intents to them are what a run reads.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fenvatia.ccplus.service.ICCPlusServiceBinder;

public class CCPlusPlugin extends ICCPlusServiceBinder.Stub {
	public static final String PACKAGE = "com.fenvatia.ccplus";

	private String[] loginInfo;

	public static CCPlusPlugin install(Application app, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionName = versionName;
		shadowOf(app.getPackageManager()).installPackage(info);
		CCPlusPlugin plugin = new CCPlusPlugin();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.fenvatia.ccplus.service").setPackage(PACKAGE),
				new ComponentName(PACKAGE, PACKAGE + ".service.CCPlusService"), plugin);
		return plugin;
	}

	/** login id, name, company as the plugin keeps them; none for logged out */
	public void setLoginInfo(String... loginInfo) {
		this.loginInfo = loginInfo.length == 0 ? null : loginInfo;
	}

	@Override
	public String[] getLastLoginInfo() {
		return loginInfo;
	}

	@Override
	public void exitCCPlus() {
		loginInfo = null;
	}
}
