// Stand-in for Brigadier's CommandSyntaxException (the host is not available here): only what the mod calls.
package com.mojang.brigadier.exceptions;

/** A line that does not parse (or a command that refuses it): the reason, the line and where. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, String input, int cursor) {
        super(input == null ? message : message + " at position " + cursor + ": " + input);
    }
}
