// Stand-in for Huawei HMS's open device id result (not served by any registry).
package com.huawei.hms.support.api.opendevice

class OdidResult(val id: String?)
