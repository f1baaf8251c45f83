package com.yarolegovich.mp.a;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the material preference library's saved-state helper (obfuscated name, used by the
 * callers): a(Bundle) saves the screen's state and b(Bundle) restores it across a rotation. Every
 * preference writes its value to its storage module at once and reads it back when it is bound,
 * so the stand-in's screen holds no other state and both do nothing.
 */
public class a_2 {

    public static a_2 b(Context context) {
        return new a_2();
    }

    public void a(Bundle outState) {
    }

    public void b(Bundle savedInstanceState) {
    }
}
