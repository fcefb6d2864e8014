/*
 * Describes the running device for sign-in bodies. newInstance fills in the unique id, the fixed
 * Mobile kind, the channel and the app's version name, all read through the library's application
 * context.
 */
package com.bratarel.loginlib.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.enums.DeviceKind;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.util.ChannelUtil;
import com.bratarel.loginlib.util.DeviceUtil;

public class Device implements RequestModel {

	public String sn;
	public DeviceKind kind;
	public String channel;
    public String appVersion;

	public static Device newInstance() {
		Context app = LoginLibrary.getInstance().getApplicationContext();
		Device device = new Device();
		device.sn = DeviceUtil.getUniqueId();
		device.kind = DeviceKind.Mobile;
		device.channel = ChannelUtil.getChannel(app);
        // If the package lookup fails, appVersion stays null and the device is still returned.
        try {
            PackageManager manager = app.getPackageManager();
            PackageInfo info = manager.getPackageInfo(app.getPackageName(), 0);
            device.appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		return device;
	}

	/**
	 * Private, so instances come only from newInstance.
	 */
	private Device() {

	}

}
