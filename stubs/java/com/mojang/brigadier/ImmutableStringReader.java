// Plain stand-in for brigadier's ImmutableStringReader: only the members this mod calls.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
    int getCursor();
    String getRemaining();
    boolean canRead();
    char peek();
}
