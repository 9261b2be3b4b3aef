// Stand-in for Brigadier's CommandDispatcher (the host is not available here): the command tree and
// `execute`, which parses one input line against it and runs the command it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // When a literal is registered twice, this returns the node already in the tree, merged
        // with the new one. Brigadier returns the newly built node instead.
        return root.getChild(command.getLiteral());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses the line (words separated by one space) and runs the command it names. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        CommandNode<S> end = input.isEmpty() ? null : parse(root, reader, source, arguments, errors);
        if (end == null || end.getCommand() == null) {
            if (end == null && !errors.isEmpty()) {
                throw errors.get(errors.size() - 1);
            }
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return end.getCommand().run(new CommandContext<>(source, arguments));
    }

    // Literals are tried before arguments; a branch that does not reach the end of the line is undone.
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source,
                                 Map<String, Object> arguments, List<CommandSyntaxException> errors) {
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>();
        node.getChildren().stream().filter(CommandNode::isLiteral).forEach(children::add);
        node.getChildren().stream().filter(c -> !c.isLiteral()).forEach(children::add);
        // Every literal child is tried, then every argument child, even after a literal matched
        // the word. Brigadier tries only the matching literal, and tries the arguments only when
        // no literal matches.
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Object value = null;
            try {
                if (child.isLiteral()) {
                    if (!reader.readUnquotedString().equals(child.getName())) {
                        continue;
                    }
                } else {
                    value = child.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument",
                                reader.getString(), reader.getCursor());
                    }
                    arguments.put(child.getName(), value);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (!reader.canRead()) {
                return child;
            }
            reader.skip();
            CommandNode<S> end = parse(child, reader, source, arguments, errors);
            if (end != null) {
                return end;
            }
            if (errors.isEmpty()) {
                errors.add(new CommandSyntaxException("Incorrect argument for command",
                        reader.getString(), reader.getCursor()));
            }
            if (value != null) {
                arguments.remove(child.getName());
            }
        }
        return null;
    }
}
