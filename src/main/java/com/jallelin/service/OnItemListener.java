/*
 * Declares one hook for handing a sticker string to a listener.
 */
package com.jallelin.service;

public interface OnItemListener {
	public void SendSticker(String sticker);
}
