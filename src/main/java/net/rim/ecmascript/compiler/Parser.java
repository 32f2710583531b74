package net.rim.ecmascript.compiler;

import java.util.Hashtable;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.runtime.Names;
import net.rim.ecmascript.util.ESObjectCache;
import net.rim.ecmascript.util.Resources;

/**
 * Recursive-descent parser that reads tokens from a <code>Tokenizer</code> and emits bytecodes into
 * <code>CodeBuilder</code> functions.
 */
final class Parser implements OpcodeConstants
{
    /** The <code>Compiler</code> this uses. */
    private Compiler compiler;

    /** The <code>Tokenizer</code> this gets its tokens from. */
    private Tokenizer tokenizer;

    /** True if we are allowed to use the <code>in</code> operator. */
    private boolean allowIn = true;

    /** The function we're currently parsing. */
    private CodeBuilder function;

    /** True if the statement being parsed carries a label, so its scope has already been pushed. */
    private boolean labelled;

    /** The current scope. */
    private ScopeContext scope;

    /** Label names mapped to their scopes. */
    private Hashtable labels = new Hashtable();

    /** The runtime instruction for the equality operator. */
    private byte eqOpcode = 11;

    /** The runtime instruction for the inequality operator. */
    private byte neOpcode = 16;

    /** Cache of parse nodes, so we can reuse them instead of constantly creating new ones. */
    private ESObjectCache cache;

    /**
     * Creates a new Parser.
     */
    Parser(Compiler compiler, Tokenizer tokenizer)
        throws CompileError
    {
        this.compiler = compiler;
        this.tokenizer = tokenizer;

        // Under version 120, == and != use the same opcodes as === and !==.
        if (this.compiler.getVersion() == 120) {
            this.eqOpcode = 17;
            this.neOpcode = 18;
        }

        // Initialise the objects cache.
        this.cache = ESObjectCache.getInstance();
    }

    /**
     * Scans the rest of a regular expression literal.
     * @param startsWithAssign whether the literal's opening token was "/="
     * @return the token found
     */
    private int nextToken(boolean startsWithAssign)
        throws CompileError
    {
        return this.tokenizer.nextToken(startsWithAssign);
    }

    /**
     * Tests whether the next token matches <code>t</code>.
     * If it matches then the token is consumed. Otherwise, it's a no op.
     * @param t The token to be compared with the next one on the stream.
     * @return True if the token matched, false otherwise.
     */
    private boolean accept(int t)
        throws CompileError
    {
        // Only consume the next token if it is the correct one.
        if (this.tokenizer.peekToken() == t) {
            this.tokenizer.getToken();
            return true;
        }

        // Wrong token.
        return false;
    }

    /**
     * Parses the stream from the tokenizer and drives the actions.
     */
    final void parse()
        throws CompileError
    {
        // Create the global function context.
        this.function = new CodeBuilder(this.compiler, null, "[global code]", false);

        // Allocate the register that holds the result of the global code.
        LiteralNode label = newLabel();
        this.function.setRegisterCount(label.getId());

        // Emit code to initialise the result register.
        this.function.emit(111, -1);
        this.function.emit(122, label.getId());

        // This is the global function.
        this.compiler.addFunction(this.function);

        // In function mode the source is parsed as one function expression, and parsing stops
        // after its closing brace without reading further statements.
        if (this.compiler.isFunctionCode()) {
            parseFunctionDeclaration(true);
        }
        else {
            parseStatements(false);
        }

        this.function.setSourceRange(0, this.tokenizer.getPosition() + 1);

        // Load the result register and return it.
        this.function.emit(46, label.getId());
        this.function.finish(true);

        // Release nodes back to the cache.
        NodeFactory.release(this.cache, label);
    }

    /**
     * Accepts the token. If the next token in the stream doesn't identically match what is passed, then a
     * <code>CompileError</code> is thrown.
     * @param t The token we're expecting.
     */
    private void expect(int t)
        throws CompileError
    {
        // Get the next token from the stream and test it.
        expectMatch(t, this.tokenizer.getToken());
    }

    /**
     * Tests to see if the statement can be terminated here.
     * @return True if a line break (not followed by a semicolon), a closing brace or EOF is next on the stream.
     */
    private boolean canEndStatement()
        throws CompileError
    {
        int peek = this.tokenizer.peekToken();
        // A semicolon right after the line break is not treated as an ending here, so
        // consumeSemicolon still consumes it instead of leaving it to become an empty statement.
        if (this.tokenizer.hasLineBreak() && peek != 120) {
            return true;
        }
        if (peek == 130) {
            return true;
        }
        if (peek == 0) {
            return true;
        }
        return false;
    }

    /**
     * Accepts and consumes a semi-colon from the current file.
     * Throws a CompileError if the statement can't end here and the token isn't a semicolon.
     */
    private void consumeSemicolon()
        throws CompileError
    {
        // Can the statement end appropriately if no token?
        if (canEndStatement()) {
            return;
        }

        // Now expect that the token matches a semi-colon.
        expect(120);
    }

    /**
     * The method called by the Parser methods when the top token on the stream doesn't match the expected one.
     * @param expectedToken The token we thought we'd got.
     * @param actualToken Current token on the stream.
     */
    private void expectMatch(int expectedToken, int actualToken)
        throws CompileError
    {
        if (expectedToken != actualToken) {
            throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingToken), Tokenizer.tokenName(expectedToken),
                this.tokenizer.describeToken(actualToken));
        }
    }

    /**
     * Parses a sequence of statements and function declarations.
     * @param inBlock True if a closing brace ends the sequence.
     */
    private void parseStatements(boolean inBlock)
        throws CompileError
    {
        // While we haven't reached the end of the tokenizer's stream.
        for (;;) {
            switch (this.tokenizer.peekToken()) {
                case 0:
                    return;
                // Only here, directly in a statement list, is a function parsed as a declaration,
                // with its name added to the enclosing function. Elsewhere parseStatement treats
                // it as an expression.
                case 11:
                    parseFunctionDeclaration(false);
                    continue;
                // At top level a closing brace does not end the list. It reaches parseStatement,
                // where the expression parser rejects it as an unexpected token.
                case 130:
                    if (inBlock) {
                        return;
                    }
                    break;
                default:
                    break;
            }

            // Parse a statement.
            parseStatement();
        }
    }

    /**
     * Records the position of the next token.
     */
    private void recordPosition()
        throws CompileError
    {
        // Clip the stream index of the next token to a short value.
        int start = this.tokenizer.getLastPeekTokenStreamIndex();
        // An index of 70000 becomes 65535, so the shifted value stays within the upper sixteen
        // bits.
        if (start >= 0xFFFF) {
            start = 0xFFFF;
        }

        // Combine the index and the line number as one operand.
        this.function.emit(-117, (start << 16) + this.tokenizer.getLineNumber());
    }

    /**
     * Parses an ECMAScript <code>FunctionDeclaration</code> or <code>FunctionExpression</code>.
     * @param isExpression True if this is a function expression (name optional), otherwise it's a declaration.
     */
    private CodeBuilder parseFunctionDeclaration(boolean isExpression)
        throws CompileError
    {
        expect(11);
        return parseFunctionBody(isExpression);
    }

    /**
     * Parses the name, parameters and body of a function.
     * @param isExpression Whether this is a function expression or function declaration.
     */
    private CodeBuilder parseFunctionBody(boolean isExpression)
        throws CompileError
    {
        // Remember the start position of the function.
        int start = this.tokenizer.getPosition();

        // Get the function name, if it has one.
        int token = this.tokenizer.getToken();
        String name = null;
        if (token == 203) {
            name = this.tokenizer.getIdentifier();
            if (!isExpression) {
                // A declaration's name belongs to the enclosing function.
                this.function.addVariable(name);
            }

            // Look for the opening paren of the parameter list.
            expect(111);
        }
        else if (isExpression) {
            // An anonymous function expression.
            expectMatch(111, token);
            name = null;
        }
        else {
            // Declarations must have a name.
            expectMatch(203, token);
        }

        // Add this function to its parent code builder.
        CodeBuilder created = new CodeBuilder(this.compiler, this.function, name, isExpression);
        if (isExpression) {
            // The builder returned here becomes current, and getParent at the end of this method
            // leads back to the enclosing one.
            this.function = this.function.addFunctionExpression(created);
        }
        else {
            this.function = this.function.addDeclaredFunction(created);
        }

        // Fill in the parameters of the function.
        if (!accept(112)) {
            for (;;) {
                // We're expecting a parameter here.
                expect(203);
                this.function.addParameter(this.tokenizer.getIdentifier());

                // Each parameter must be separated by a comma.
                token = this.tokenizer.getToken();
                if (token == 112) {
                    break;
                }
                expectMatch(115, token);
            }
        }

        // A named function expression can refer to itself by name.
        if (isExpression && name != null) {
            this.function.addVariable(name);
        }

        // Break, continue and return inside the body must not see the enclosing function's loops,
        // with-scopes or finally blocks, so the scope chain and the label table start empty here
        // and are restored once the closing brace has been read.
        ScopeContext prevScope = this.scope;
        this.scope = null;
        Hashtable prevLabels = this.labels;
        this.labels = new Hashtable();

        // Parse the function's body.
        expect(126);
        parseStatements(true);
        expect(130);

        this.scope = prevScope;
        this.labels = prevLabels;

        // Under versions other than those listed, a function keyword directly after the closing
        // brace must be on a new line, because consumeSemicolon finds no semicolon there and
        // fails.
        switch (this.compiler.getVersion()) {
            case 0:
            case 100:
            case 110:
                break;
            default:
                if (this.tokenizer.peekToken() == 11) {
                    consumeSemicolon();
                }
                break;
        }

        // Note the source range and finish the function.
        this.function.setSourceRange(start, this.tokenizer.getPosition() + 1);
        this.function.finish(false);

        // We're done with this function body; back to the enclosing one.
        CodeBuilder child = this.function;
        this.function = this.function.getParent();

        // Done, return the generated function.
        return child;
    }

    /**
     * Parses a single statement and emits its code.
     */
    private void parseStatement()
        throws CompileError
    {
        this.function.beginStatement();

        // The flag belongs only to the statement right after the label. It is cleared at once so
        // that statements nested inside push their own scopes.
        boolean isLabelled = this.labelled;
        this.labelled = false;

        switch (this.tokenizer.peekToken()) {
            case 0:
                throw new CompileError(Resources.getString(J2SEConstants.compilerUnexpectedEOF));

            case 1: {
                // break statement.
                recordPosition();
                expect(1);

                String breakLabel = null;
                int after = this.tokenizer.peekToken();
                // A line break after break ends the statement, so a name on the next line is not
                // taken as the target and no semicolon is consumed.
                if (!this.tokenizer.hasLineBreak()) {
                    // Look for a label after the break.
                    switch (after) {
                        case 120:
                            this.tokenizer.getToken();
                            break;
                        case 203:
                            this.tokenizer.getToken();
                            breakLabel = this.tokenizer.getIdentifier();
                            consumeSemicolon();
                            break;
                        default:
                            consumeSemicolon();
                            break;
                    }
                }

                // Walk out through the enclosing scopes, unwinding each one, until the target is found.
                ScopeContext ctx = this.scope;
                for (;;) {
                    if (ctx == null) {
                        // The walk ran out of scopes: there is no enclosing target, or the label
                        // names no enclosing statement.
                        throw new CompileError(Resources.getString(J2SEConstants.compilerNoEnclosingStatement));
                    }

                    // If the unwind jumps through a scope, we need to pop it.
                    if (ctx.hasScopeObject()) {
                        this.function.emit(94, -1);
                    }

                    if (ctx.hasFinally()) {
                        this.function.emit(93, -1);
                        this.function.emitFinallyJump(ctx.getFinallyLabel(), ctx.getDepth());
                    }

                    // The target is the nearest scope with an exit label, or the one whose name
                    // matches when a label was given. Its own scope object and finally block are
                    // unwound as well, because its exit label lies past the code that would unwind
                    // them on the normal path.
                    if (ctx.getExitLabel() != null && (breakLabel == null || breakLabel.equals(ctx.getName()))) {
                        this.function.jump(ctx.getExitLabel());
                        return;
                    }
                    ctx = ctx.getParent();
                }
            }

            case 4: {
                // continue statement.
                recordPosition();
                expect(4);

                String continueLabel = null;
                int after = this.tokenizer.peekToken();
                // A line break after continue ends the statement in the same way, so a name on the
                // next line starts a new statement.
                if (!this.tokenizer.hasLineBreak()) {
                    // Look for a label after the continue.
                    switch (after) {
                        case 120:
                            this.tokenizer.getToken();
                            break;
                        case 203:
                            this.tokenizer.getToken();
                            continueLabel = this.tokenizer.getIdentifier();
                            consumeSemicolon();
                            break;
                        default:
                            consumeSemicolon();
                            break;
                    }
                }

                // Walk out through the enclosing scopes, unwinding each one, until the target is found.
                ScopeContext ctx = this.scope;
                for (;;) {
                    if (ctx == null) {
                        throw new CompileError(Resources.getString(J2SEConstants.compilerNoEnclosingLoop));
                    }

                    // If the unwind jumps through a scope, we need to pop it.
                    if (ctx.hasScopeObject()) {
                        this.function.emit(94, -1);
                    }

                    if (ctx.hasFinally()) {
                        this.function.emit(93, -1);
                        this.function.emitFinallyJump(ctx.getFinallyLabel(), ctx.getDepth());
                    }

                    // Without a label, continue goes to the nearest scope that has an entry label,
                    // and scopes without one are passed over.
                    if (continueLabel == null) {
                        if (ctx.getEntryLabel() != null) {
                            this.function.jump(ctx.getEntryLabel());
                            return;
                        }
                    }
                    else if (continueLabel.equals(ctx.getName())) {
                        // The named statement must be one that can be continued.
                        if (ctx.getEntryLabel() == null) {
                            throw new CompileError(Resources.getString(J2SEConstants.compilerLabelNotLoop), continueLabel);
                        }
                        this.function.jump(ctx.getEntryLabel());
                        return;
                    }
                    ctx = ctx.getParent();
                }
            }

            case 7:
            case 10:
            case 17:
            case 20:
            case 24:
            case 25: {
                recordPosition();

                // A labelled statement already has its scope.
                if (!isLabelled) {
                    pushScope(null);
                }

                loopStatement:
                switch (this.tokenizer.peekToken()) {
                    case 7: {
                        // do ... while
                        this.scope.initEntryAndExit();
                        expect(7);
                        // The entry label, which continue jumps to, is placed before the
                        // condition, so continue tests the condition again rather than going
                        // straight back to the body.
                        Label start = new Label(this.compiler);
                        this.function.place(start);
                        parseStatement();
                        this.function.place(this.scope.getEntryLabel());
                        expect(24);
                        expect(111);
                        Node expr = parseExpression();
                        expr.branch(this.function, start, this.scope.getExitLabel());
                        NodeFactory.release(this.cache, expr);
                        expect(112);
                        consumeSemicolon();
                        this.function.place(this.scope.getExitLabel());
                        break;
                    }

                    case 10:
                        this.scope.initEntryAndExit();
                        parseFor();
                        break;

                    case 17: {
                        // switch
                        this.scope.initExit();
                        Label nextTest = new Label(this.compiler);
                        Label body = new Label(this.compiler);
                        Label defaultLabel = null;
                        expect(17);
                        expect(111);

                        // Evaluate the switch value and keep it in a register.
                        Node test = parseExpression();
                        test.emit(this.function);
                        NodeFactory.release(this.cache, test);
                        LiteralNode switchValue = newLabel();
                        this.function.emit(122, switchValue.getId());
                        expect(112);
                        expect(126);
                        // Jump to the first case test. When default comes first, this skips its
                        // body and reaches the first case test, or the final dispatch when there
                        // are no cases.
                        this.function.jump(nextTest);

                        for (;;) {
                            switch (this.tokenizer.peekToken()) {
                                case 2: {
                                    // case: compare and fall through to the next test on failure.
                                    this.tokenizer.getToken();
                                    // Each test is placed where the previous test failed, so the
                                    // tests form a chain and a clause body is reached either by
                                    // its own test or by falling through from the clause above.
                                    this.function.place(nextTest);
                                    nextTest = new Label(this.compiler);
                                    RelationalNode compare = NodeFactory.newRegisterCompare(this.cache, 17, switchValue,
                                        parseExpression());
                                    compare.branch(this.function, body, nextTest);
                                    compare.detach();
                                    NodeFactory.release(this.cache, compare);
                                    expect(119);
                                    this.function.place(body);
                                    break;
                                }
                                case 5: {
                                    // default: there may be only one.
                                    this.tokenizer.getToken();
                                    if (defaultLabel != null) {
                                        throw new CompileError(Resources.getString(J2SEConstants.compilerOnlyOneDefaultAllowed));
                                    }
                                    expect(119);
                                    // The default clause has no test. Its label and the body label
                                    // mark the same spot, so both fall-through from above and the
                                    // final dispatch reach it.
                                    defaultLabel = new Label(this.compiler);
                                    this.function.place(defaultLabel);
                                    this.function.place(body);
                                    break;
                                }
                                default:
                                    // No test matched: go to the default, if any.
                                    this.function.place(nextTest);
                                    if (defaultLabel != null) {
                                        this.function.jump(defaultLabel);
                                    }
                                    // This places the pending body label, which is the target of
                                    // the last clause's fall-through jump.
                                    this.function.place(body);
                                    this.function.place(this.scope.getExitLabel());
                                    expect(130);
                                    // The clause loop leaves only through this labelled break or
                                    // an exception, so control never runs on into the try case
                                    // below.
                                    break loopStatement;
                            }

                            // Parse the statements of this clause, then fall through into the next clause's body.
                            for (;;) {
                                int next = this.tokenizer.peekToken();
                                // Before the next clause's test code, jump ahead to that clause's
                                // body so execution falls through without testing again. After the
                                // last clause, this label is placed at the end of the switch.
                                if (next == 2 || next == 5 || next == 130) {
                                    body = new Label(this.compiler);
                                    this.function.jump(body);
                                    break;
                                }
                                parseStatement();
                            }
                        }
                    }

                    case 20: {
                        // try ... catch ... finally
                        this.scope.enableFinally(newLabel().getId());
                        boolean noCatch = true;
                        boolean noFinally = true;
                        expect(20);
                        Label exit = new Label(this.compiler);
                        Label handler = new Label(this.compiler);
                        Label tryStart = new Label(this.compiler);
                        this.function.enterTry(tryStart, handler);
                        this.function.place(tryStart);
                        parseBlock();
                        // Normal completion of the try block runs the finally code, then skips the
                        // handlers.
                        this.function.emit(93, -1);
                        this.function.emitFinallyJump(this.scope.getFinallyLabel(), this.scope.getDepth());
                        this.function.jump(exit);

                        if (this.tokenizer.peekToken() == 3) {
                            noCatch = false;
                            expect(3);
                            expect(111);
                            expect(203);
                            int index = this.function.localIndex(this.tokenizer.getIdentifier());
                            expect(112);
                            this.function.enterScope();
                            this.function.place(handler);

                            // The catch block is itself protected so the finally still runs.
                            handler = new Label(this.compiler);
                            Label catchStart = new Label(this.compiler);
                            this.function.enterTry(catchStart, handler);
                            this.function.place(catchStart);
                            this.function.emit(107, -1);
                            this.function.emit(26, -1);
                            this.function.emit(112, -1);
                            this.function.emit(114, index);

                            // While the catch block is parsed, break, continue and return inside
                            // it pop the catch scope themselves; the normal path pops it
                            // explicitly just after.
                            this.scope.enterScopeObject();
                            parseBlock();
                            this.scope.exitScopeObject();
                            this.function.emit(94, -1);
                            this.function.emit(93, -1);
                            this.function.emitFinallyJump(this.scope.getFinallyLabel(), this.scope.getDepth());
                            this.function.jump(exit);
                            this.function.exitScope();
                        }

                        // Uncaught exceptions run the finally block and are thrown again.
                        this.function.place(handler);
                        this.function.emitFinallyJump(this.scope.getFinallyLabel(), this.scope.getDepth());
                        this.function.emitThrow();
                        // The finally code is placed after the rethrow, so it is reached only
                        // through the finally jumps emitted above and by break, continue or
                        // return.
                        this.function.place(this.scope.getFinallyLabel());
                        // Cleared before the finally block is parsed, so a break or return inside
                        // that block does not jump back into the same finally code.
                        this.scope.clearFinally();

                        // Without a finally clause the finally label has already been placed with
                        // nothing after it, so the jumps above still have a target.
                        if (this.tokenizer.peekToken() == 9) {
                            noFinally = false;
                            this.tokenizer.getToken();
                            parseBlock();
                        }

                        // A try needs a catch or a finally.
                        if (noCatch && noFinally) {
                            throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingCatchOrFinally));
                        }
                        this.function.emitEndFinally(this.scope.getDepth());
                        this.function.place(exit);
                        break;
                    }

                    case 24: {
                        // while
                        this.scope.initEntryAndExit();
                        // continue jumps here, so the condition is tested again.
                        this.function.place(this.scope.getEntryLabel());
                        expect(24);
                        expect(111);
                        Label body = new Label(this.compiler);
                        Node expr = parseExpression();
                        expr.branch(this.function, body, this.scope.getExitLabel());
                        NodeFactory.release(this.cache, expr);
                        expect(112);
                        this.function.place(body);
                        parseStatement();
                        this.function.jump(this.scope.getEntryLabel());
                        this.function.place(this.scope.getExitLabel());
                        break;
                    }

                    case 25: {
                        // with
                        this.scope.enterScopeObject();
                        expect(25);
                        expect(111);
                        Node expr = parseExpression();
                        expr.emit(this.function);
                        NodeFactory.release(this.cache, expr);
                        this.function.emit(112, -1);
                        expect(112);
                        Label body = new Label(this.compiler);
                        this.function.jump(body);
                        this.function.place(body);
                        this.function.enterScope();
                        parseStatement();
                        this.function.emit(94, -1);
                        Label end = new Label(this.compiler);
                        this.function.jump(end);
                        this.function.place(end);
                        this.function.exitScope();
                        break;
                    }

                    default:
                        break;
                }

                // The scope was pushed above only for an unlabelled statement. A labelled
                // statement's scope is popped by the label code after its exit label is placed.
                if (!isLabelled) {
                    popScope();
                }
                return;
            }

            case 11: {
                // A function in statement position.
                CodeBuilder func = parseFunctionDeclaration(true);
                ScopeNode value = NodeFactory.newFunction(this.cache, func, true);
                value.emitAuto(this.function);

                // Release this node.
                NodeFactory.release(this.cache, value);
                return;
            }

            case 12: {
                // if ... else
                recordPosition();
                expect(12);
                expect(111);
                Label finished = new Label(this.compiler);
                Label success = new Label(this.compiler);
                Node test = parseExpression();

                // Test the condition.
                test.branch(this.function, success, finished);
                NodeFactory.release(this.cache, test);
                this.function.place(success);
                expect(112);
                parseStatement();
                if (accept(8)) {
                    Label continued = new Label(this.compiler);
                    this.function.jump(continued);
                    // The then-branch jumps over the else-branch, and a false test lands at
                    // finished, where the else code starts.
                    this.function.place(finished);
                    parseStatement();
                    this.function.place(continued);
                    return;
                }
                this.function.place(finished);
                return;
            }

            case 16: {
                // return
                recordPosition();

                // Returns aren't allowed from the global code.
                if (this.function == this.compiler.getGlobalFunction()) {
                    throw new CompileError(Resources.getString(J2SEConstants.compilerInvalidReturn));
                }
                expect(16);
                int after = this.tokenizer.peekToken();
                Node result = null;
                boolean unwind = false;
                LiteralNode temp = null;

                // If any scope has to be unwound, the return value must be kept in a register meanwhile.
                for (ScopeContext ctx = this.scope; ctx != null; ctx = ctx.getParent()) {
                    if (ctx.hasFinally() || ctx.hasScopeObject()) {
                        unwind = true;
                        break;
                    }
                }

                // Grab the return value if there is one.
                if (!this.tokenizer.hasLineBreak()) {
                    // A semicolon right after return means no value. A line break does too, so a
                    // value on the next line becomes a statement of its own.
                    if (after == 120) {
                        this.tokenizer.getToken();
                    }
                    else if (!canEndStatement()) {
                        result = parseExpression();
                        consumeSemicolon();
                    }
                }

                // Cache the return value if we need to.
                if (result != null && unwind) {
                    // The value is emitted before any unwinding code, so it is computed before
                    // enclosing finally blocks run, and it is parked in a register because that
                    // finally code runs between computing it and returning it.
                    temp = newLabel();
                    result.emit(this.function);
                    this.function.emit(122, temp.getId());
                }

                // Every enclosing with-scope is popped and every pending finally block is run,
                // innermost first; unlike break and continue, no scope ends this walk early.
                for (ScopeContext ctx = this.scope; ctx != null; ctx = ctx.getParent()) {
                    if (ctx.hasScopeObject()) {
                        this.function.emit(94, -1);
                    }

                    if (ctx.hasFinally()) {
                        this.function.emit(93, -1);
                        this.function.emitFinallyJump(ctx.getFinallyLabel(), ctx.getDepth());
                    }
                }

                if (result != null) {
                    // If we cached the return value, then load it up now.
                    if (unwind) {
                        this.function.emit(46, temp.getId());
                    }
                    else {
                        result.emit(this.function);
                    }
                    this.function.finish(true);
                }
                else {
                    this.function.finish(false);
                }

                // Release these nodes.
                NodeFactory.release(this.cache, result);
                NodeFactory.release(this.cache, temp);
                return;
            }

            case 19: {
                // throw
                recordPosition();
                expect(19);
                // Called only so that hasLineBreak reports on the token after throw; the peeked
                // token is left for parseExpression.
                this.tokenizer.peekToken();
                if (!this.tokenizer.hasLineBreak()) {
                    Node expr = parseExpression();
                    expr.emit(this.function);
                    NodeFactory.release(this.cache, expr);
                    consumeSemicolon();
                }
                this.function.emitThrow();
                return;
            }

            case 22:
            case 29: {
                // var and const
                recordPosition();
                Node var = parseVariableDeclarations();
                var.emitDiscard(this.function);

                // Release this node.
                NodeFactory.release(this.cache, var);
                consumeSemicolon();
                return;
            }

            case 35:
                recordPosition();
                expect(35);
                consumeSemicolon();
                this.function.emit(-116, -1);
                return;

            case 120:
                // Empty statement.
                expect(120);
                return;

            case 126:
                parseBlock();
                return;

            default: {
                recordPosition();

                // Check whether this is a labelled statement; keep the tokenizer state so we can go back.
                this.tokenizer.saveState();
                if (accept(203)) {
                    String label = this.tokenizer.getIdentifier();
                    if (accept(119)) {
                        // The labelled statement starts a new break scope.
                        pushScope(label);
                        this.scope.initExit();

                        // The label goes with the next statement.
                        this.labelled = true;
                        parseStatement();

                        // Place the exit label if the statement didn't.
                        Label complete = this.scope.getExitLabel();
                        // Loops and switch place their own exit label. For any other labelled
                        // statement it goes right after the statement, so break with that label
                        // lands there.
                        if (!complete.isResolved()) {
                            this.function.place(complete);
                        }

                        // Pop the label context.
                        popScope();
                        return;
                    }
                }

                // Not a label: go back and parse an expression statement.
                this.tokenizer.restoreState();
                Node expr = parseExpression();
                consumeSemicolon();
                expr.emitAuto(this.function);

                // Release this node.
                NodeFactory.release(this.cache, expr);
                return;
            }
        }
    }

    /**
     * Parses the statements between braces.
     */
    private void parseBlock()
        throws CompileError
    {
        // Swallow the opening brace.
        expect(126);

        // Keep parsing statements until we get to the closing brace.
        while (!accept(130)) {
            parseStatement();
        }
    }

    /**
     * Parses a var or const declaration list.
     */
    private Node parseVariableDeclarations()
        throws CompileError
    {
        boolean constant = false;
        if (!accept(29)) {
            expect(22);
        }
        else {
            constant = true;
        }

        // Read the initial binding.
        Node expr = parseVariableBinding(constant);
        while (accept(115)) {
            // Group all declarations together with the serial operator.
            expr = NodeFactory.newComma(this.cache, expr, parseVariableBinding(constant));
        }

        return expr;
    }

    /**
     * Parses a variable binding with its optional initialiser.
     * @param constant Whether this variable declaration is constant or not.
     */
    private Node parseVariableBinding(boolean constant)
        throws CompileError
    {
        // The binding must start with an identifier.
        expect(203);
        String lhs = this.tokenizer.getIdentifier();

        // Add the variable into the current function.
        Node expr = NodeFactory.newLocal(this.cache, this.function.addVariable(lhs));

        // Constants are also declared, and their initialiser builds an InitNode instead of an
        // assignment.
        if (constant) {
            this.function.declareVariable(lhs);
        }

        // If there's a value for the variable, parse it.
        if (accept(139)) {
            if (constant) {
                // Constants get an initialise node rather than an assignment.
                Node rhs = parseAssignment();
                InitNode init;
                if ((init = (InitNode) this.cache.get(27)) != null) {
                    init.reuse(this.cache, expr, rhs);
                }
                else {
                    init = new InitNode(expr, rhs);
                }
                expr = init;
            }
            else {
                expr = NodeFactory.newAssign(this.cache, expr, parseAssignment());
            }
        }

        return expr;
    }

    /**
     * Parses a for statement. Either an iterative for or a for-in statement.
     */
    private void parseFor()
        throws CompileError
    {
        expect(10);
        expect(111);
        Node first = null;
        try {
            // Turned off while reading the initialiser so that an in there ends it and marks a
            // for-in loop, as in for (x in o). The finally block restores it even when parsing
            // throws.
            this.allowIn = false;
            switch (this.tokenizer.peekToken()) {
                case 22:
                    first = parseVariableDeclarations();
                    break;
                case 120:
                    break;
                default:
                    first = parseExpression();
                    break;
            }
        }
        finally {
            this.allowIn = true;
        }

        Label body = new Label(this.compiler);
        if (accept(13)) {
            // A for-in loop needs something to store each element into, so an empty initialiser
            // before in is rejected.
            if (first == null) {
                throw new CompileError(Resources.getString(J2SEConstants.compilerInvalidForIn));
            }

            // Emit the object being iterated.
            Node second = parseExpression();
            second.emit(this.function);
            NodeFactory.release(this.cache, second);
            expect(112);

            // Turn the object into a property list and keep it in a register.
            this.function.emit(29, -1);
            LiteralNode fill = newLabel();
            this.function.emit(122, fill.getId());
            this.function.place(this.scope.getEntryLabel());

            UnaryNode value = NodeFactory.newRegisterOp(this.cache, 30, fill);
            value.emit(this.function);
            value.setChild((Node) null);
            NodeFactory.release(this.cache, value);

            // Once we're out of elements, jump to the exit.
            this.function.branch(body, this.scope.getExitLabel());
            this.function.place(body);

            // Get the next element.
            RegisterOpNode next = NodeFactory.newRegisterOp(this.cache, 31, fill);
            next.emit(this.function);
            NodeFactory.release(this.cache, next);

            // Store it in the left hand side.
            String message = Resources.getString(J2SEConstants.compilerNotForInLValue);
            ReferenceNode lhs;
            // Each element fetched is stored into the initialiser expression, which may be a plain
            // reference or a var declaration.
            if ((lhs = (ReferenceNode) this.cache.get(4)) != null) {
                lhs.reuse(this.cache, first, null, message);
            }
            else {
                lhs = new ReferenceNode(first, null, message);
            }
            lhs.emitDiscard(this.function);
            NodeFactory.release(this.cache, lhs);

            parseStatement();

            // Once complete, jump back to the loop test.
            this.function.jump(this.scope.getEntryLabel());
        }
        else {
            if (first != null) {
                first.emitDiscard(this.function);
                NodeFactory.release(this.cache, first);
            }

            // Check if there's a condition expression.
            Label test = new Label(this.compiler);
            expect(120);
            this.function.place(test);
            // With the condition omitted there is no branch. The body follows the test label
            // directly, and the loop ends only by break, return or throw.
            if (!accept(120)) {
                Node condition = parseExpression();
                condition.branch(this.function, body, this.scope.getExitLabel());
                NodeFactory.release(this.cache, condition);
                expect(120);
                this.function.place(body);
            }

            // Look for an increment expression.
            Node increment = null;
            if (!accept(112)) {
                // The increment is parsed before the body but emitted after it, so its node is
                // held across the body and released only afterwards.
                increment = parseExpression();
                expect(112);
            }

            // Emit the body now, followed by the increment.
            parseStatement();
            // continue targets the increment rather than the test, so the increment still runs
            // before the condition is tested again.
            this.function.place(this.scope.getEntryLabel());
            if (increment != null) {
                increment.emitDiscard(this.function);
                NodeFactory.release(this.cache, increment);
            }

            // Now loop back to the test.
            this.function.jump(test);
        }

        this.function.place(this.scope.getExitLabel());
    }

    /**
     * Parses an object literal, including getter and setter definitions.
     * @return The object literal
     */
    private Node parseObjectLiteral()
        throws CompileError
    {
        // Grab the object literal node from the cache.
        ObjectLiteralNode value;
        if ((value = (ObjectLiteralNode) this.cache.get(7)) != null) {
            value.recycle(this.cache);
        }
        else {
            value = new ObjectLiteralNode();
        }
        ObjectLiteralNode ret = value;

        expect(126);

        // Read the first token.
        int t = this.tokenizer.getToken();
        if (t == 130) {
            // The list is empty.
            return ret;
        }

        while (true) {
            String key = null;
            switch (t) {
                case 130:
                    return ret;
                case 200:
                    key = this.tokenizer.getText();
                    break;
                case 201:
                    // Number keys use the token's source text rather than its numeric value.
                    key = this.tokenizer.getNumberText();
                    break;
                case 202:
                    key = this.tokenizer.getNumberText();
                    break;
                case 203:
                    key = this.tokenizer.getIdentifier();
                    break;
                default:
                    throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingPropertyName));
            }

            int after = this.tokenizer.peekToken();
            if (after == 119) {
                this.tokenizer.getToken();
                ret.addProperty(this.function, key, parseAssignment());
            }
            else if (after == 203) {
                // This is a getter/setter.
                if (key == "get") {
                    ret.setGetter(parseFunctionBody(true));
                }
                else if (key == "set") {
                    ret.setSetter(parseFunctionBody(true));
                }
                else {
                    expect(119);
                }
            }
            else {
                expect(119);
            }

            // Expect a comma or a closing brace.
            switch (this.tokenizer.getToken()) {
                case 115:
                    // The token after a comma may be the closing brace, so a trailing comma is
                    // accepted: {a: 1,} has one property.
                    t = this.tokenizer.getToken();
                    continue;
                case 130:
                    return ret;
                default:
                    throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingCommaOrCloseSquare));
            }
        }
    }

    /**
     * Parses a member expression: a primary expression, function expression or new expression, followed by
     * calls, property accesses and index accesses.
     * @param mustParseCall True if argument lists are parsed as calls; false for the constructor of a new
     * expression.
     */
    private Node parseMemberExpression(boolean mustParseCall)
        throws CompileError
    {
        Node expr;
        switch (this.tokenizer.peekToken()) {
            case 11: {
                CodeBuilder code = parseFunctionDeclaration(true);
                expr = NodeFactory.newFunction(this.cache, code, false);
                break;
            }
            case 15: {
                this.tokenizer.getToken();
                // The constructor is parsed with calls disabled so that in new a.b(c) the
                // arguments belong to new rather than to a call of a.b.
                Node constructor = parseMemberExpression(false);
                Node args = null;

                // Check if there's an argument list.
                if (this.tokenizer.peekToken() == 111) {
                    // parseArguments returns null for an empty list, so new a and new a() both
                    // pass null arguments.
                    args = parseArguments();
                }

                // Check if there's an object literal.
                if (this.tokenizer.peekToken() == 126) {
                    Node literal = parseObjectLiteral();
                    NewObjectLiteralNode node;
                    if ((node = (NewObjectLiteralNode) this.cache.get(20)) != null) {
                        node.reuse(this.cache, constructor, literal, args);
                    }
                    else {
                        node = new NewObjectLiteralNode(constructor, literal, args);
                    }
                    expr = node;
                    break;
                }
                expr = NodeFactory.newNew(this.cache, constructor, args);
                break;
            }
            default: {
                int t = this.tokenizer.peekToken();
                switch (t) {
                    case 18: {
                        this.tokenizer.getToken();
                        ThisNode value1;
                        if ((value1 = (ThisNode) this.cache.get(17)) != null) {
                            value1.recycle(this.cache);
                        }
                        else {
                            value1 = new ThisNode();
                        }
                        expr = value1;
                        break;
                    }
                    case 26: {
                        this.tokenizer.getToken();
                        NullNode value1;
                        if ((value1 = (NullNode) this.cache.get(32)) != null) {
                            value1.recycle(this.cache);
                        }
                        else {
                            value1 = new NullNode();
                        }
                        expr = value1;
                        break;
                    }
                    case 27:
                        this.tokenizer.getToken();
                        expr = NodeFactory.newTrue(this.cache);
                        break;
                    case 28:
                        this.tokenizer.getToken();
                        expr = NodeFactory.newFalse(this.cache);
                        break;
                    case 111:
                        this.tokenizer.getToken();

                        // The expression contained in the parenthesis.
                        expr = parseExpression();
                        expect(112);
                        break;
                    // The same tokens serve as operators in parseMultiplicative and
                    // parseAssignment. Here, where an operand is expected, they open a regular
                    // expression literal, and the tokenizer scans the rest of it.
                    case 117:
                        this.tokenizer.getToken();
                        nextToken(false);
                        expr = NodeFactory.newRegExp(this.cache, this.tokenizer.getText(), this.tokenizer.getFlags());
                        break;
                    case 118:
                        this.tokenizer.getToken();
                        nextToken(true);
                        expr = NodeFactory.newRegExp(this.cache, this.tokenizer.getText(), this.tokenizer.getFlags());
                        break;
                    case 122: {
                        // Array literal.
                        ArrayLiteralNode array;
                        if ((array = (ArrayLiteralNode) this.cache.get(6)) != null) {
                            array.recycle(this.cache);
                        }
                        else {
                            array = new ArrayLiteralNode();
                        }
                        expect(122);
                        elements:
                        for (;;) {
                            switch (this.tokenizer.peekToken()) {
                                // Example: [,1] starts with a hole, [1,,2] gives 1, a hole and 2,
                                // and [1,] gives just 1, because the comma after an element is
                                // consumed along with it.
                                case 115:
                                    // An elided element.
                                    this.tokenizer.getToken();
                                    array.addItem((Node) null);
                                    continue;
                                case 123:
                                    this.tokenizer.getToken();
                                    break elements;
                                default:
                                    array.addItem(parseAssignment());

                                    // Each element is followed by a comma or the closing bracket.
                                    switch (this.tokenizer.getToken()) {
                                        case 115:
                                            continue;
                                        case 123:
                                            break elements;
                                        default:
                                            throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingCommaOrCloseSquare));
                                    }
                            }
                        }
                        expr = array;
                        break;
                    }
                    case 126:
                        expr = parseObjectLiteral();
                        break;
                    case 200:
                        this.tokenizer.getToken();
                        expr = NodeFactory.newString(this.cache, this.tokenizer.getText());
                        break;
                    case 201:
                        this.tokenizer.getToken();
                        expr = NodeFactory.newNumber(this.cache, this.function, this.tokenizer.tokenDouble());
                        break;
                    case 202:
                        this.tokenizer.getToken();
                        expr = NodeFactory.newInteger(this.cache, this.tokenizer.tokenValue());
                        break;
                    case 203: {
                        this.tokenizer.getToken();
                        String id = this.tokenizer.getIdentifier();

                        // Inside a function, "arguments" gets its own node.
                        if (this.function != this.compiler.getGlobalFunction() && id.equals(Names.arguments)) {
                            int index = this.function.localIndex(id);
                            ArgumentsNode node;
                            if ((node = (ArgumentsNode) this.cache.get(25)) != null) {
                                node.reuse(this.cache, index);
                            }
                            else {
                                node = new ArgumentsNode(index);
                            }
                            expr = node;
                            break;
                        }
                        expr = NodeFactory.newLocal(this.cache, this.function.localIndex(id));
                        break;
                    }
                    default:
                        throw new CompileError(Resources.getString(J2SEConstants.compilerUnexpectedToken), this.tokenizer.describeToken(t));
                }
                break;
            }
        }

        // Fold calls, property accesses and index accesses from left to right.
        for (;;) {
            switch (this.tokenizer.peekToken()) {
                case 111:
                    // With calls disabled, the argument list is left for the enclosing new;
                    // property and index accesses still bind, as in new a.b[c](d).
                    if (mustParseCall) {
                        Node args = parseArguments();
                        CallNode call;
                        if ((call = (CallNode) this.cache.get(3)) != null) {
                            call.reinit(this.cache, expr, args);
                        }
                        else {
                            call = new CallNode(expr, args);
                        }
                        expr = call;
                        continue;
                    }
                    break;
                case 116: {
                    this.tokenizer.getToken();
                    expect(203);
                    String name = this.tokenizer.getIdentifier();
                    PropertyNode property;
                    if ((property = (PropertyNode) this.cache.get(14)) != null) {
                        property.reuse(this.cache, this.function, expr, null, name, false);
                    }
                    else {
                        property = new PropertyNode(this.function, expr, null, name, false);
                    }
                    expr = property;
                    continue;
                }
                case 122: {
                    this.tokenizer.getToken();
                    Node index = parseExpression();
                    expect(123);
                    CompareNode element;
                    if ((element = (CompareNode) this.cache.get(12)) != null) {
                        element.reinit(this.cache, expr, index);
                    }
                    else {
                        element = new CompareNode(expr, index);
                    }
                    expr = element;
                    continue;
                }
                default:
                    break;
            }
            return expr;
        }
    }

    /**
     * Parses the arguments of a call.
     * @return The argument list, or null if it is empty.
     */
    private Node parseArguments()
        throws CompileError
    {
        expect(111);

        // Check for the case where there are no arguments.
        if (accept(112)) {
            // An empty list gives null rather than an empty node, so callers must accept null. A
            // trailing comma is rejected below.
            return null;
        }

        EmptyNode list;
        if ((list = (EmptyNode) this.cache.get(5)) != null) {
            list.recycle(this.cache);
        }
        else {
            list = new EmptyNode();
        }

        for (;;) {
            list.addItem(parseAssignment());
            switch (this.tokenizer.getToken()) {
                case 112:
                    return list;
                case 115:
                    continue;
                default:
                    throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingCommaOrCloseSquare));
            }
        }
    }

    /**
     * Parses a unary expression, including prefix and postfix increment and decrement.
     */
    private Node parseUnary()
        throws CompileError
    {
        Node expr;
        switch (this.tokenizer.peekToken()) {
            case 6: {
                this.tokenizer.getToken();
                // Prefix operators recurse into parseUnary, so they nest right to left: in !-x the
                // minus is applied first.
                Node operand = parseUnary();
                DeleteNode node;
                if ((node = (DeleteNode) this.cache.get(19)) != null) {
                    node.reuse(this.cache, operand);
                }
                else {
                    node = new DeleteNode(operand);
                }
                expr = node;
                break;
            }
            case 21: {
                this.tokenizer.getToken();
                Node operand = parseUnary();
                TypeofNode node;
                if ((node = (TypeofNode) this.cache.get(22)) != null) {
                    node.reuse(this.cache, operand);
                }
                else {
                    node = new TypeofNode(operand);
                }
                expr = node;
                break;
            }
            case 23: {
                this.tokenizer.getToken();
                Node operand = parseUnary();
                VoidNode node;
                if ((node = (VoidNode) this.cache.get(23)) != null) {
                    node.reuse(this.cache, operand);
                }
                else {
                    node = new VoidNode(operand);
                }
                expr = node;
                break;
            }
            case 100:
                this.tokenizer.getToken();
                expr = NodeFactory.newUnary(this.cache, 90, parseUnary());
                break;
            case 101:
                this.tokenizer.getToken();
                expr = NodeFactory.newPrefix(this.cache, 19, parseUnary());
                break;
            case 103: {
                this.tokenizer.getToken();
                Node operand = parseUnary();
                NotNode node;
                if ((node = (NotNode) this.cache.get(31)) != null) {
                    node.reuse(this.cache, operand);
                }
                else {
                    node = new NotNode(operand);
                }
                expr = node;
                break;
            }
            case 131:
                this.tokenizer.getToken();
                expr = NodeFactory.newUnary(this.cache, 2, parseUnary());
                break;
            case 132:
                this.tokenizer.getToken();
                expr = NodeFactory.newUnary(this.cache, -122, parseUnary());
                break;
            case 133:
                this.tokenizer.getToken();
                expr = NodeFactory.newPrefix(this.cache, 77, parseUnary());
                break;
            default: {
                expr = parseMemberExpression(true);

                // Postfix operators may not be preceded by a line break.
                int after = this.tokenizer.peekToken();
                // Postfix operators need the operand on the same line. A line break, then ++b,
                // after a parses as a; ++b, with ++ applied to b as a prefix.
                if (!this.tokenizer.hasLineBreak()) {
                    switch (after) {
                        case 101:
                            this.tokenizer.getToken();
                            expr = NodeFactory.newPostfix(this.cache, 19, expr);
                            break;
                        case 133:
                            this.tokenizer.getToken();
                            expr = NodeFactory.newPostfix(this.cache, 77, expr);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
        }
        return expr;
    }

    /**
     * Parses a multiplicative expression.
     */
    private Node parseMultiplicative()
        throws CompileError
    {
        Node expr = parseUnary();
        for (;;) {
            int opcode;
            switch (this.tokenizer.peekToken()) {
                case 106:
                    opcode = 88;
                    break;
                case 113:
                    opcode = 89;
                    break;
                case 117:
                    opcode = 24;
                    break;
                default:
                    return expr;
            }
            this.tokenizer.getToken();
            expr = NodeFactory.newBinary(this.cache, opcode, expr, parseUnary());
        }
    }

    /**
     * Parses an additive expression.
     */
    private Node parseAdditive()
        throws CompileError
    {
        Node expr = parseMultiplicative();
        for (;;) {
            int opcode;
            switch (this.tokenizer.peekToken()) {
                case 100:
                    opcode = -126;
                    break;
                case 132:
                    opcode = 0;
                    break;
                default:
                    return expr;
            }
            this.tokenizer.getToken();
            expr = NodeFactory.newBinary(this.cache, opcode, expr, parseMultiplicative());
        }
    }

    /**
     * Parses a shift expression.
     */
    private Node parseShift()
        throws CompileError
    {
        Node expr = parseAdditive();
        for (;;) {
            int opcode;
            switch (this.tokenizer.peekToken()) {
                case 136:
                    opcode = 87;
                    break;
                case 144:
                    opcode = 127;
                    break;
                case 146:
                    opcode = -118;
                    break;
                default:
                    return expr;
            }
            this.tokenizer.getToken();
            expr = NodeFactory.newBinary(this.cache, opcode, expr, parseAdditive());
        }
    }

    /**
     * Parses a relational expression. The <code>in</code> operator is only parsed if it is allowed here.
     */
    private Node parseRelational()
        throws CompileError
    {
        Node expr = parseShift();
        for (;;) {
            int opcode;
            switch (this.tokenizer.peekToken()) {
                case 13:
                    if (this.allowIn) {
                        opcode = 76;
                        break;
                    }
                    return expr;
                case 14:
                    opcode = 83;
                    break;
                case 135:
                    opcode = 15;
                    break;
                case 138:
                    opcode = 14;
                    break;
                case 142:
                    opcode = 13;
                    break;
                case 143:
                    opcode = 12;
                    break;
                default:
                    return expr;
            }
            this.tokenizer.getToken();
            expr = NodeFactory.newCompare(this.cache, opcode, expr, parseShift());
        }
    }

    /**
     * Parses an equality expression.
     */
    private Node parseEquality()
        throws CompileError
    {
        Node expr = parseRelational();
        for (;;) {
            byte opcode;
            switch (this.tokenizer.peekToken()) {
                case 104:
                    opcode = this.neOpcode;
                    break;
                case 105:
                    opcode = 18;
                    break;
                case 140:
                    opcode = this.eqOpcode;
                    break;
                case 141:
                    opcode = 17;
                    break;
                default:
                    return expr;
            }
            this.tokenizer.getToken();
            expr = NodeFactory.newCompare(this.cache, opcode, expr, parseRelational());
        }
    }

    /**
     * Returns a bitwise and node.
     * @return A bitwise and expression.
     */
    private Node parseBitwiseAnd()
        throws CompileError
    {
        Node expr = parseEquality();
        while (accept(108)) {
            expr = NodeFactory.newBinary(this.cache, 1, expr, parseEquality());
        }
        return expr;
    }

    /**
     * Returns a bitwise or node.
     * @return A bitwise or expression.
     */
    private Node parseBitwiseOr()
        throws CompileError
    {
        Node expr = parseBitwiseAnd();
        while (accept(124)) {
            expr = NodeFactory.newBinary(this.cache, 4, expr, parseBitwiseAnd());
        }
        return expr;
    }

    /**
     * Parses the next level of bitwise operator.
     */
    private Node parseBitwiseXor()
        throws CompileError
    {
        Node expr = parseBitwiseOr();
        while (accept(127)) {
            expr = NodeFactory.newBinary(this.cache, 3, expr, parseBitwiseOr());
        }
        return expr;
    }

    /**
     * Parses a logical AND expression.
     */
    private Node parseLogicalAnd()
        throws CompileError
    {
        Node expr = parseBitwiseXor();
        while (accept(109)) {
            Node right = parseBitwiseXor();
            LogicalAndNode node;
            if ((node = (LogicalAndNode) this.cache.get(24)) != null) {
                node.reuse(this.cache, this.compiler, expr, right);
            }
            else {
                node = new LogicalAndNode(this.compiler, expr, right);
            }
            expr = node;
        }
        return expr;
    }

    /**
     * Parses an assignment expression: logical OR, then an optional conditional, then any assignment operators.
     */
    private Node parseAssignment()
        throws CompileError
    {
        Node expr = parseLogicalAnd();

        // Allows for successive ors.
        while (accept(128)) {
            Node right = parseLogicalAnd();
            LogicalNode node;
            if ((node = (LogicalNode) this.cache.get(33)) != null) {
                node.reset(this.cache, this.compiler, expr, right);
            }
            else {
                node = new LogicalNode(this.compiler, expr, right);
            }
            expr = node;
        }

        // Now there can be a conditional expression attached.
        if (accept(121)) {
            // Both branches are full assignment expressions, so a ? b = 1 : c parses.
            Node firstValue = parseAssignment();
            expect(119);
            Node secondValue = parseAssignment();
            ConditionalNode condNode;
            if ((condNode = (ConditionalNode) this.cache.get(21)) != null) {
                condNode.reuse(this.cache, this.compiler, expr, firstValue, secondValue);
            }
            else {
                condNode = new ConditionalNode(this.compiler, expr, firstValue, secondValue);
            }
            expr = condNode;
        }

        // Check for the possibility of an assignment of the previous value to something new.
        for (;;) {
            // The right side is parsed by a recursive call, which makes assignment
            // right-associative: a = b = c stores c into b and then that value into a.
            switch (this.tokenizer.peekToken()) {
                case 102:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, -126, expr, parseAssignment());
                    continue;
                case 107:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, 88, expr, parseAssignment());
                    continue;
                case 110:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, 1, expr, parseAssignment());
                    continue;
                case 114:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, 89, expr, parseAssignment());
                    continue;
                case 118:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, 24, expr, parseAssignment());
                    continue;
                case 125:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, 4, expr, parseAssignment());
                    continue;
                case 129:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, 3, expr, parseAssignment());
                    continue;
                case 134:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, 0, expr, parseAssignment());
                    continue;
                case 137:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, 87, expr, parseAssignment());
                    continue;
                case 139:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssign(this.cache, expr, parseAssignment());
                    continue;
                case 145:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, 127, expr, parseAssignment());
                    continue;
                case 147:
                    this.tokenizer.getToken();
                    expr = NodeFactory.newAssignOp(this.cache, -118, expr, parseAssignment());
                    continue;
                default:
                    return expr.fold(this.function);
            }
        }
    }

    /**
     * Parses a comma-separated list of expressions evaluated in order.
     */
    private Node parseExpression()
        throws CompileError
    {
        Node lhs = parseAssignment();
        while (accept(115)) {
            // Add a serial node.
            lhs = NodeFactory.newComma(this.cache, lhs, parseAssignment());
        }
        return lhs;
    }

    /**
     * Pushes a scope onto the stack. A named scope's label must not already be in use.
     * @param label The label to attach to the scope context, or null.
     */
    private void pushScope(String label)
        throws CompileError
    {
        // Only labels of enclosing statements are in the table, since popScope removes them. L: {
        // L: ; } is an error, while two labels L: one after the other are fine.
        if (label != null && this.labels.get(label) != null) {
            // Nested labels have got to be uniquely named.
            throw new CompileError(Resources.getString(J2SEConstants.compilerDuplicateLabel), label);
        }

        this.scope = new ScopeContext(this.compiler, this.scope, label);
        if (label != null) {
            this.labels.put(label, this.scope);
        }
    }

    /**
     * Pops the scope.
     */
    private void popScope()
    {
        String name = this.scope.getName();
        if (name != null) {
            this.labels.remove(name);
        }

        // Drop down to the parent.
        this.scope = this.scope.getParent();
    }

    /**
     * Allocates a temporary register node in the current function.
     * @return A node for the newly allocated register.
     */
    private LiteralNode newLabel()
    {
        // Each call takes the next number from the function that is current at the time of the
        // call.
        int number = this.function.nextLabelNumber();
        LiteralNode value;
        if ((value = (LiteralNode) this.cache.get(18)) != null) {
            value.reuse(this.cache, number);
            return value;
        }
        return new LiteralNode(number);
    }
}
