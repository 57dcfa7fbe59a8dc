/* Stand-in for HUAWEI update SDK's ApkUpgradeInfo: the upgrade an update check offers. */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
