package com.netease.betasdk.aas;

import com.unity3d.player.UnityPlayer;

/**
 * Hands each message to Unity; the game names the receiving object and method in
 * strGameObject and strMethod before InitServerInfo(1, ...).
 */
public class NtAasUnityDelegate implements NtAasDelegate {
	public static String strGameObject = "NtAasSDK";
	public static String strMethod = "HandlerMessage";

	@Override
	public void HandlerMessage(String strMsg) {
		UnityPlayer.UnitySendMessage(strGameObject, strMethod, strMsg);
	}
}
