// Stand-in for an outside class whose name is obfuscated: only the members that the app calls, which
// keep the values they are given and do nothing else.
package com.b.a.a;

import android.content.Context;

public class g {
    private final Context context;
    private int firstNumber, secondNumber;
    private boolean firstFlag, secondFlag, thirdFlag, fourthFlag;

    private g(Context context) {
        this.context = context;
    }

    public static g a(Context context) {
        return new g(context);
    }

    public g a(int value) {
        firstNumber = value;
        return this;
    }

    public g b(int value) {
        secondNumber = value;
        return this;
    }

    public g a(boolean value) {
        firstFlag = value;
        return this;
    }

    public g b(boolean value) {
        secondFlag = value;
        return this;
    }

    public g c(boolean value) {
        thirdFlag = value;
        return this;
    }

    public g d(boolean value) {
        fourthFlag = value;
        return this;
    }

    public void a() {
    }
}
