/*
 * One platform variant of an application, holding its version, release text, free and paid links
 * and banner image address.
 */
package com.mirivan.android.cst.base.bo;

import com.mirivan.android.common.util.StringUtil;

public class Platform {

	private String mName;
	private String mVersion;
	private String mReleased;
	private String mFree;
	private String mPaid;
	private String mImage;
	
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getVersion() {
		return mVersion;
	}
	public void setVersion(String version) {
		this.mVersion = version;
	}
	public String getReleased() {
		return mReleased;
	}
	public void setReleased(String released) {
		this.mReleased = released;
	}
	public String getFree() {
		return mFree;
	}
	
	public String getUrl() {
		// The paid link wins whenever it is non-empty; otherwise the free link is returned. For
		// example, with paid "" and free set, the free link is used; with both empty, the result
		// is the free value.
		return StringUtil.isEmpty(mPaid) ? mFree : mPaid;
	}
	
	public void setFree(String free) {
		this.mFree = free;
	}
	public String getPaid() {
		return mPaid;
	}
	public void setPaid(String paid) {
		this.mPaid = paid;
	}
	public String getImage() {
		return mImage;
	}
	public void setImage(String image) {
		this.mImage = image;
	}
}
