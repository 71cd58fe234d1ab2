// Stand-in for IronSource's OMID constants (IronSource is not served by any registry).
package com.ironsource.sdk.analytics.omid

object OmidConsts {
    const val OMID_LIB_VERSION = "0.1.0-standin"
}
