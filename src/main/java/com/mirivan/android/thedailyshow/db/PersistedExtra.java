package com.mirivan.android.thedailyshow.db;

/**
 * A row of the extras table: an extra's key and whether it is still new.
 */
public class PersistedExtra {

	/**
	 * 0 until set.
	 */
	private int mId;

	private String mKey;

	/**
	 * False by default, so a freshly built row is not new until setNew(true).
	 */
	private boolean mNew;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public boolean isNew() {
		return mNew;
	}

	public void setNew(boolean isNew) {
		this.mNew = isNew;
	}
}
