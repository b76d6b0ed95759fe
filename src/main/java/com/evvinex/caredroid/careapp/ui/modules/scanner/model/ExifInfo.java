/*
 * Carries device and scan metadata that Gson serializes under the snake_case keys in the
 * annotations. The platform is fixed and the scan info object is created with the holder. Callers
 * set the version, user agent and device info, and fill the scan info through getScanInfo().
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.model;

import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.gson.annotations.SerializedName;

public class ExifInfo {

    @SerializedName("platform")
    public final String mPlatform = "android";
    @SerializedName("version")
    public int mVersion;
    @SerializedName("user_agent")
    public String mUserAgent;
    @SerializedName("device_info")
    public PlatformUtils.DeviceInfo mDeviceInfo;
    @SerializedName("scan_info")
    public final ExifScanInfo mScanInfo = new ExifScanInfo();

    public PlatformUtils.DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public ExifScanInfo getScanInfo() {
        return mScanInfo;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setDeviceInfo(PlatformUtils.DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setVersion(int version) {
        mVersion = version;
    }
}
