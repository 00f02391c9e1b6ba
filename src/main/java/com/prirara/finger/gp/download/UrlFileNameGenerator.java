/*
 * Implements i by returning info.a() unchanged, adding nothing of its own.
 */
package com.prirara.finger.gp.download;

import com.h.a.i;

public class UrlFileNameGenerator implements i {
	@Override
	public String a(com.h.a.h info) {
		return info.a();
	}
}
