/*
 * Creates one Huawei wrapper from the given Context when the repository is constructed.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.eltenix.huawei.Huawei

internal class HuaweiRepository(context: Context) {

    val huawei = Huawei(context)
}
