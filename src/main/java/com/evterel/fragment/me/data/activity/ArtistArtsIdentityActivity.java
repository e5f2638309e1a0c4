/*
 * Reuses the association certification form and changes only the title.
 */
package com.evterel.fragment.me.data.activity;

/**
 * 美院身份认证（extra badgeId 0107），表单与协会会员认证相同
 */
public class ArtistArtsIdentityActivity extends ArtistAssociationIdentityActivity {

	@Override
	protected String getTitleText() {
		return "美院认证";
	}
}
