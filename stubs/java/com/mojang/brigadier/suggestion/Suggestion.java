// Plain stand-in for brigadier's Suggestion: only the members this mod calls.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) { this.text = text; }

    @Override public String toString() { return text; }
}
