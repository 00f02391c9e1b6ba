/*
 * Declares one method, refresh(), with no arguments and no result, for implementers to supply.
 */
package com.prirara.finger.gp.data;

public interface Refreshable {
    void refresh();
}
