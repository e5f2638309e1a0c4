package com.evterel.utils.granter;

import android.support.annotation.NonNull;

/**
 * 权限申请的结果
 */
public interface PermissionListener {

	/** 申请的权限全部得到 */
	void permissionGranted(@NonNull String[] permission);

	/** 有权限被拒绝，参数为被拒绝的权限 */
	void permissionDenied(@NonNull String[] permission);
}
