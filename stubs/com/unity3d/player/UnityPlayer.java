// Stand-in for the Unity engine's UnityPlayer (the host is not rebuilt): instead of reaching a C#
// script, each message is printed on one line, so that a run and a test can see what reached the game.
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
