package com.ironsource.version

import com.ironsource.sdk.analytics.omid.OmidConsts
import com.ironsource.sdk.utils.SDKUtils

/**
 * Version Info class for IronSource Mobile SDK to provide information about different SDK versions.
 */
object VersionInfo {

    /**
     * Returns the current SDK version.
     *
     * @return String representing the SDK version.
     */
    @JvmStatic
    fun getSdkVersion(): String = SDKUtils.getSDKVersion()

    /**
     * Returns the company's used Omid Version.
     *
     * @return String representing the IronSource Omid version.
     */
    @JvmStatic
    fun getOmidVersion(): String = OmidConsts.OMID_LIB_VERSION

    /**
     * Returns the company's used Protocol Version.
     *
     * @return String representing the IronSource Protocol version.
     */
    @JvmStatic
    fun getProtocolVersion(): String = "7"
}
