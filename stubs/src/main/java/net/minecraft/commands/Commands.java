// Stand-in for Minecraft's Commands. No command is registered, so a command runs nothing here.
package net.minecraft.commands;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.context.CommandContextBuilder;

public class Commands {
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(new ParseResults<>(new CommandContextBuilder<>(source)), command);
    }

    /**
     * Does nothing here; Minecraft's executes the command through its dispatcher.
     */
    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {}
}
