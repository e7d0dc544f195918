// Plain stand-in for brigadier's Message: only the members this mod calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
