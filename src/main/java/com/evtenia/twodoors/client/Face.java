/*
 * Adjusts a bone's pose for speech and blinking: while talking the jaw is reset to its rest pose
 * and moved along z by speech, and eyes move along z by blink unless blinking is authored.
 */
package com.evtenia.twodoors.client;

import org.joml.Matrix4f;

final class Face {
    static void apply(Matrix4f pose, Matrix4f rest, String bone, boolean talking, float speech, float blink, boolean authoredBlink) {
        if (bone.equals("Jaw") && talking) { pose.set(rest).translate(0, 0, 25f * speech); }
        if (authoredBlink) { return; }
        if (bone.equals("Eye-1")) { pose.translate(0, 0, -6.25f * blink); }
        if (bone.equals("Eye-2")) { pose.translate(0, 0, -5.28125f * blink); }
    }
    private Face() {}
}
