package com.ring3.util;

/**
 * One ring of the list: its file name, path, icon path, size in bytes, and whether it is idle
 * (false while it is the one marked as playing).
 */
public class RingInfo {
	public String strTitle;
	public String strDir;
	public String strImgIcon;
	public long lFilesize;
	public boolean bNormal;

	public RingInfo() {
	}
}
