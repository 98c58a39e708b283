// Stand-in for com.trycatch.mysnackbar's Prompt (JitPack only): the message bar's colour theme.
package com.trycatch.mysnackbar;

public enum Prompt {
    WARNING(0xFFFFA726);

    private final int backgroundColor;

    Prompt(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
