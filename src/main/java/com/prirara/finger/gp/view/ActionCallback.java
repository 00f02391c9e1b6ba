/*
 * Single no-argument callback interface, invoked to respond to an event.
 */
package com.prirara.finger.gp.view;

/**
 * 接口回调，用于事件响应
 * 
 */
public interface ActionCallback {

    void onAction();
}
