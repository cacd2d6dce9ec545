// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which Unity supplies at run time; not shipped in the jar.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnityPlayer.UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
