package net.rim.ecmascript.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.rim.device.api.script.ScriptableFunction;
import net.rim.ecmascript.engine.ECMAScriptEngine;

/**
 * The host's part, and no more: creates an engine, adds a <code>print</code> extension and
 * runs each script file named on the command line (standard input when none), printing the
 * value each script gives, or the error's message with exit status 1.
 */
public class RunScript extends ECMAScriptEngine {

    /** Writes its arguments to standard output, separated by spaces. */
    static class Print extends ScriptableFunction {
        @Override
        public Object invoke(Object thisObj, Object[] args) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < args.length; i++)
                line.append(i == 0 ? "" : " ").append(args[i]);
            System.out.println(line);
            return UNDEFINED;
        }
    }

    public static void main(String[] args) throws Exception {
        RunScript host = new RunScript();
        host.create();
        host.addExtension("print", new Print());
        if (args.length == 0) {
            System.exit(host.run(System.in.readAllBytes()));
        }
        for (String file : args) {
            int status = host.run(Files.readAllBytes(Paths.get(file)));
            if (status != 0)
                System.exit(status);
        }
    }

    private int run(byte[] text) {
        try {
            System.out.println(executeScript(new String(text, StandardCharsets.UTF_8), null));
            return 0;
        } catch (RuntimeException e) {
            System.out.println(e.getMessage());
            return 1;
        }
    }
}
