/*
 * Holds one list of store items and a more flag for a further page.
 */
package com.prirara.finger.gp.bean;

import java.util.List;

public class EffectStroeResultInfo {

	public List<EffectStroeInfo> data;
	public boolean more;
}
