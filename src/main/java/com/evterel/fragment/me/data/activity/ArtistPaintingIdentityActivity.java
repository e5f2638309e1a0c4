/*
 * Reuses the association certification form unchanged; only the title text shown differs.
 */
package com.evterel.fragment.me.data.activity;

/**
 * 画院身份认证（extra badgeId 0108），表单与协会会员认证相同
 */
public class ArtistPaintingIdentityActivity extends ArtistAssociationIdentityActivity {

	@Override
	protected String getTitleText() {
		return "画院认证";
	}
}
