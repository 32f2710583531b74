/*
 * Parses ECMAScript source read from a Tokenizer by recursive descent and emits code into
 * CodeEmitter objects while parsing. parse() drives the run: it opens the global emitter, parses
 * either a statement list or one implicit function, and finishes with a completion slot as the
 * result. Statements are emitted directly as labels and branches. Expressions go down a precedence
 * chain from parseExpression to parseMemberExpression, are built as Node trees taken from the
 * shared ESObjectCache, and are released back to it once emitted. The fields code, scope and
 * scopeTable hold the current function emitter and the stack of break, continue and finally
 * contexts; function parsing saves and resets them.
 */
package net.rim.ecmascript.compiler;

import java.util.Hashtable;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.runtime.Names;
import net.rim.ecmascript.util.ESObjectCache;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * Grammar:
 *
 * Program:
 * [empty]
 * StatementList
 * Function
 *
 * FunctionRest
 * Name (Params) { Statements }
 *
 * Statements:
 * [empty]
 * Statement Statements
 * Function Statements
 *
 * Statement:
 * ;
 * { Statements }
 * var VarDeclBindings ;
 * const VarDeclBindings ;
 * Expression ;
 * if ( Expression ) Statement
 * if ( Expression ) Statement else Statement
 * do Statement while ( Expression ) ;
 * while ( Expression ) Statement
 * for ( BracedVarDecl ;  Expression ;  Expression ) Statement
 * for ( BracedVarDecl in Expression ) Statement
 * for ( Expression ;  Expression ;  Expression ) Statement
 * for ( Expression in Expression ) Statement
 * continue [NoNewline] Identifier ;
 * continue ;
 * break [NoNewline] Identifier ;
 * break ;
 * return [NoNewline] Expression ;
 * return ;
 * with ( Expression ) Statement
 * switch ( Expression ) { SwitchBlocks }
 * Identifier : Statement
 * throw [NoNewline] Expression ;
 * try { Statements } Catch
 * try { Statements } Catch Finally
 * try { Statements } Finally
 * debugger ;
 *
 * Catch:
 * catch ( Identifier ) { Statements }
 *
 * Finally:
 * finally { Statements }
 *
 * SwitchBlocks:
 * SwitchClauses
 * SwitchClauses Default
 *
 * Default:
 * default : Statements
 *
 * SwitchClauses:
 * [empty]
 * SwitchClauses case Expression : Statements
 *
 * Parser Notes:
 *
 * 1. Semicolons can be omitted from statements when one of the following
 *    conditions holds:
 *
 *    (a) There is a newline before the offending token
 *    (b) The offending token is '}'
 *    (c) The offending token is EOF.
 */

final class EcmaScriptParser implements OpcodeConstants {

    /**
     * Supplies the language version, the global emitter and the function-code flag, each of which
     * changes how parsing behaves.
     */
    private Compiler compiler;
    private Tokenizer tokenizer;
    /**
     * While false, parseRelational stops at token 13 instead of consuming it, so parseFor can see
     * it after the loop head. parseFor restores the field to true in a finally block.
     */
    private boolean allowIn = true;
    /**
     * Emitter for the function currently being parsed. It is replaced when a function body is
     * entered and set back from exitFunction when the body ends.
     */
    private CodeEmitter code;
    /**
     * Set just before the body of a labelled statement is parsed. parseStatement reads it and
     * clears it at once, so only the statement directly after the label reuses the label's scope;
     * statements nested deeper never see it.
     */
    private boolean labelled;
    /**
     * Innermost break/continue/finally context. It is null at top level and at the start of every
     * function body, so a break or continue that finds no match raises an error.
     */
    private Scope scope;
    /**
     * Maps each label name in force to its Scope so that pushScope can reject a label nested
     * inside another label with the same name.
     */
    private Hashtable scopeTable = new Hashtable();
    /**
     * The compare opcode used for tokens 140 and 104. It is 11 and 16 by default, and the
     * constructor switches these to 17 and 18 for version 120.
     */
    private byte eqOpcode = 11;
    private byte neOpcode = 16;
    /**
     * Pool of reusable node objects, looked up by an integer kind. Most constructions below try
     * cache.get and reset first, and fall back to new only when the pool returns null.
     */
    private ESObjectCache cache;
    /**
     * The thread that built the parser. parseStatements polls it for a soft interrupt.
     */
    private final Thread thread;

    /**
     * Picks the equality opcodes from the compiler version. For example, with version 120 eqOpcode
     * becomes 17, so token 140 compiles to the same compare as token 141 in parseEquality.
     */
    EcmaScriptParser(Compiler compiler, Tokenizer tokenizer) throws CompileError {
        this.compiler = compiler;
        this.tokenizer = tokenizer;
        if (this.compiler.getVersion() == 120) {
            eqOpcode = 17;
            neOpcode = 18;
        }
        cache = ESObjectCache.getInstance();
        thread = Thread.currentThread();
    }

    /**
     * Rereads the current token through the tokenizer's readToken. The boolean is passed through;
     * the regular-expression cases use it to rescan a literal.
     */
    private int readToken(boolean regexp) throws CompileError {
        return tokenizer.readToken(regexp);
    }

    /**
     * Consumes the next token only if it equals t, and reports whether it did. Optional tokens and
     * the loops over separators rely on this.
     */
    private boolean eat(int t) throws CompileError {
        if (tokenizer.peekToken() == t) {
            tokenizer.getToken();
            return true;
        }
        return false;
    }

    /**
     * Single entry point, run once per parser. The completion slot is created and initialised
     * before any statement runs, and is read back only after every statement has been emitted. Its
     * SlotNode is released at the end.
     */
    final void parse() throws CompileError {
        // Parse the code
        code = new CodeEmitter(compiler, null, "[global code]", false);

        /* Reserve a temporary slot */
        SlotNode completionSlot = newLabel();
        // Registers the slot with the emitter as the tail slot. The op 46 load at the end of parse
        // reads the same id.
        code.setTailSlot(completionSlot.getId());

        /* Initialise the slot */
        code.emitOp(111, -1);
        // Stores the op 111 value into the completion slot. The slot therefore holds a value even
        // when the program has no statements, for example an empty source.
        code.emitOp(122, completionSlot.getId());

        // The global emitter is added to the compiler before any nested function emitter is
        // created from it.
        compiler.addCode(code);
        if (compiler.isFunctionCode()) {
            parseFunction(true); // Implicit function eval { ... }
            expect(0); // nothing may follow it
        } else {
            parseStatements(false);
        }

        // The range runs from 0 to one past the tokenizer's final position, so the global code
        // covers the whole input.
        code.setRange(0, tokenizer.getPosition() + 1);

        /* Load the slot and finish with it as the result */
        code.emitOp(46, completionSlot.getId());
        // finish(true) is the same form that return uses when a value has been loaded, here the
        // completion slot just pushed by op 46.
        code.finish(true);

        /* This object is internally used, we won't need it, so release it */
        NodeFactory.release(cache, completionSlot);
    }

    /**
     * Read a token and check to see if it matches what we expect. If any error is
     * encountered a CompileError is thrown reporting the location.
     */
    private void expect(int expectedToken) throws CompileError {
        // The token is consumed before the comparison, so on a mismatch the unexpected token has
        // already been read when CompileError is thrown.
        int actualToken = tokenizer.getToken();
        checkToken(expectedToken, actualToken);
    }

    /**
     * Check to see if the current statement is properly terminated.
     */
    private boolean isStatementEnd() throws CompileError {
        // Only peeks and never consumes. For "x = 1" then a newline then "y", the newline before y
        // gives true. For a token 120 that comes after a newline, the first test fails because tok
        // is 120, the function falls through and returns false, and endStatement then consumes
        // that token through expect.
        int tok = tokenizer.peekToken();
        /*
         * A semicolon can be omitted when there is a newline before the
         * offending token (unless that token is the semicolon itself), when the
         * offending token is '}' or when it is EOF.
         */
        if (tokenizer.isNewlineBefore() && tok != 120) {
            // This covers a newline before any token other than 120. That token is left unread for
            // the next statement.
            return true;
        }
        if (tok == 130) {
            return true;
        }
        if (tok == 0) {
            return true;
        }

        return false;
    }

    /**
     * Accepts an implicit end of statement, or else requires and consumes token 120. Any other
     * token raises the expecting-token error.
     */
    private void endStatement() throws CompileError {
        if (isStatementEnd()) {
            return;
        }
        expect(120);
    }

    /**
     * The message combines the static text of the expected token with the tokenizer's description
     * of the token actually found.
     */
    private void checkToken(int expectedToken, int actualToken) throws CompileError {
        if (expectedToken != actualToken) {
            String text = Resources.getString(J2SEConstants.compilerExpectingToken);
            String expected = Tokenizer.tokenText(expectedToken);
            String actual = tokenizer.describeToken(actualToken);
            throw new CompileError(text, expected, actual);
        }
    }

    /**
     * Parses statements until EOF, or until token 130 when upToCloseBrace is set; that token is
     * left for the caller to expect. The interrupt check runs once per call, that is once per
     * function body or program, not once per statement.
     */
    private void parseStatements(boolean upToCloseBrace) throws CompileError {
        if (Misc.hasSoftInterrupt(thread)) {
            throw new CompileError("Compile interrupted");
        }

        while (true) {
            switch (tokenizer.peekToken()) {
            case 0:
                return;

            // Function declarations are found only at this level and parsed with expression false,
            // so their names are declared in the enclosing emitter. parseStatement treats the same
            // token as a function expression.
            case 11:
                // Function declaration
                parseFunction(false);
                continue;

            // Outside a function body, token 130 falls through to parseStatement. It is not a
            // statement start there, so expression parsing rejects it as an unexpected token.
            case 130:
                if (upToCloseBrace) {
                    return;
                }
                break;

            default:
                break;
            }
            parseStatement();
        }
    }

    /**
     * Emit line mapping information for the current source position.
     */
    private void emitPosition() throws CompileError {
        int column = tokenizer.getColumn();
        if (column >= 0xFFFF) {
            column = 0xFFFF;
        }
        code.emitOp(-117, (column << 16) + tokenizer.getLineNumber());
    }

    /**
     * Consumes token 11 and leaves the name, parameters and body to parseFunctionRest.
     */
    private CodeEmitter parseFunction(boolean expression) throws CompileError {
        expect(11);
        return parseFunctionRest(expression);
    }

    /**
     * Also called directly by parseObjectLiteral after a property name. The order is fixed: read
     * the name, create and enter the child emitter, read the parameters, swap in fresh label
     * state, parse the body, restore that state, handle version-specific trailing tokens, then
     * finish and exit. The child emitter is returned for the caller to wrap in a node.
     */
    private CodeEmitter parseFunctionRest(boolean expression) throws CompileError {
        // Source position of the function
        int startPos = tokenizer.getPosition();
        // The optional name token is consumed here. Anything else is checked against what the
        // function kind allows.
        int tok = tokenizer.getToken();
        String name = null;

        // Function name
        if (tok == 203) {
            name = tokenizer.getIdentifier();
            // A declaration binds its name in the parent emitter before the child exists. A named
            // expression instead binds its name inside its own emitter after the parameters, so
            // the name is visible only in its own body.
            if (!expression) {
                code.declareName(name); // Declare the name in parent scope
            }
            expect(111);
        } else if (expression) {
            // Anonymous function expression
            checkToken(111, tok);
            name = null;
        } else {
            // Function name is required for function declaration
            checkToken(203, tok);
        }

        // The expression flag selects enterNested or enterChild. Either way the result becomes the
        // current emitter until exitFunction hands back the parent.
        CodeEmitter child = new CodeEmitter(compiler, code, name, expression);
        // Enter the new function
        if (expression) {
            code = code.enterNested(child);
        } else {
            code = code.enterChild(child);
        }

        // Parse the parameters declaration
        if (!eat(112)) {
            // An empty list is taken by eat(112). Otherwise each round reads an identifier and
            // then requires either 112 to stop or 115 to go on. For tokens "a 115 b 112" the
            // parameters are a then b.
            for (;;) {
                expect(203);
                String param = tokenizer.getIdentifier();
                code.addParam(param);
                tok = tokenizer.getToken();
                if (tok == 112) {
                    break;
                }
                checkToken(115, tok);
            }
        }

        // Declare the name in function scope
        if (expression && (name != null)) {
            // Declared after the parameters, so parameters are added before the function's own
            // name.
            code.declareName(name);
        }

        // Labels are kept per function: a break inside a nested function body cannot reach a loop
        // in the outer function, because scope starts at null here.
        Scope saveScope = scope; // Save the current scope
        scope = null; // Labels do not cross function boundaries
        Hashtable saveTable = scopeTable; // Nor do label names
        scopeTable = new Hashtable();

        // parseStatements(true) stops at token 130 without consuming it, so the explicit
        // expect(130) after it closes the body.
        expect(126);

        parseStatements(true); // Parse code in the new function

        expect(130);

        scope = saveScope; // Restore the old scope
        scopeTable = saveTable;

        // Versions 0, 100 and 110 accept anything after the body. For other versions, if another
        // token 11 follows directly, endStatement runs. Two functions on one line without token
        // 120 between them then raise the expecting-token error, while a newline between them is
        // enough.
        switch (compiler.getVersion()) {
            case 0:
            case 100:
            case 110:
                break;
            default:
                if (tokenizer.peekToken() == 11) {
                    endStatement();
                }
                break;
        }

        // The range runs from the position taken before the name to one past the closing token.
        // finish(false) leaves no return value.
        code.setRange(startPos, tokenizer.getPosition() + 1); // Save the function code range
        code.finish(false);

        // The child emitter is captured before exitFunction replaces code with the parent, so the
        // caller gets the finished function.
        CodeEmitter childCompleted = code;
        code = code.exitFunction();
        return childCompleted;
    }

    /**
     * Parses exactly one statement and emits its code. The switch is chosen on the peeked token.
     * Compound statements call back into this method for their bodies, so nesting follows the
     * recursion.
     */
    private void parseStatement() throws CompileError {
        /* Drop previous pending operands */
        code.clearPending();

        // The label flag is captured and cleared before anything else. Any nested statement parsed
        // below therefore sees labelled false and pushes its own scope.
        boolean labelWasSet = labelled;
        labelled = false;
        int tok = tokenizer.peekToken();

        switch (tok) {
        case 0:
            throw new CompileError(Resources.getString(J2SEConstants.compilerUnexpectedEOF));

        // The code position is emitted before the keyword is consumed, so it is recorded at the
        // break token itself.
        case 1: {
            // break
            emitPosition();

            expect(1);
            String breakName = null;
            int breakTok = tokenizer.peekToken();
            // A label or token 120 is read only when no newline comes first. For "break" then a
            // newline then "foo;", the break ends at the newline and foo is parsed as the next
            // statement.
            if (!tokenizer.isNewlineBefore()) {
                switch (breakTok) {
                case 120:
                    tokenizer.getToken();
                    break;

                case 203:
                    tokenizer.getToken();
                    breakName = tokenizer.getIdentifier();
                    endStatement();
                    break;

                default:
                    endStatement();
                    break;
                }
            }

            // Walks outward through the scopes. Each scope crossed emits op 94 if it is active,
            // and enters its finally code if it has one. The walk stops at the first scope with a
            // break label that matches the name; with no name, any break label matches. Reaching
            // null raises the no-enclosing-statement error.
            Scope topScope = scope;
            while (true) {
                if (topScope == null) {
                    throw new CompileError(Resources.getString(J2SEConstants.compilerNoEnclosingStatement));
                }
                if (topScope.isActive()) {
                    code.emitOp(94, -1);
                }
                if (topScope.hasFinally()) {
                    code.emitOp(93, -1);
                    code.jumpToFinally(topScope.getFinallyLabel(), topScope.getDepth());
                }
                // An unnamed break matches the nearest scope with a break label. Such scopes
                // include the scope of a labelled block, not just loops and switches.
                if ((topScope.getBreakLabel() != null) && ((breakName == null) || breakName.equals(topScope.getName()))) {
                    code.setBranch(topScope.getBreakLabel());
                    return;
                }
                topScope = topScope.getParent();
            }
        }

        // Same unwinding walk as break, but it targets continue labels. Only do, while and for
        // scopes get those labels, through initLabels.
        case 4: {
            // continue
            emitPosition();

            expect(4);
            String continueName = null;
            int continueTok = tokenizer.peekToken();
            if (!tokenizer.isNewlineBefore()) {
                switch (continueTok) {
                case 120:
                    tokenizer.getToken();
                    break;

                case 203:
                    tokenizer.getToken();
                    continueName = tokenizer.getIdentifier();
                    endStatement();
                    break;

                default:
                    endStatement();
                    break;
                }
            }

            Scope topScope = scope;
            while (true) {
                if (topScope == null) {
                    throw new CompileError(Resources.getString(J2SEConstants.compilerNoEnclosingLoop));
                }
                if (topScope.isActive()) {
                    code.emitOp(94, -1);
                }
                if (topScope.hasFinally()) {
                    code.emitOp(93, -1);
                    code.jumpToFinally(topScope.getFinallyLabel(), topScope.getDepth());
                }
                // An unnamed continue takes the nearest continue label. A named continue requires
                // the name to match and the scope to have a continue label.
                if ((continueName == null && topScope.getContinueLabel() != null)
                        || (continueName != null && continueName.equals(topScope.getName()) && topScope.getContinueLabel() != null)) {
                    code.setBranch(topScope.getContinueLabel());
                    return;
                }
                // A label that names something other than a loop is an error. For "a: { continue
                // a; }" the label's scope has only a break label, so compilerLabelNotLoop is
                // raised.
                if (continueName != null && continueName.equals(topScope.getName()) && topScope.getContinueLabel() == null) {
                    throw new CompileError(Resources.getString(J2SEConstants.compilerLabelNotLoop), continueName);
                }
                topScope = topScope.getParent();
            }
        }

        case 7:
        case 10:
        case 17:
        case 20:
        case 24:
        // Each of these compound statements gets a Scope of its own, so break, continue and return
        // can find its labels and any finally code. After a label, the label's scope is reused
        // instead, so a labelled break or continue targets this statement's own labels.
        case 25: {
            emitPosition();

            // A labelled statement has already pushed its own scope
            if (!labelWasSet) {
                pushScope(null);
            }

            switch (tokenizer.peekToken()) {
            // Layout: the body, then the continue label, then the test. The test branches back to
            // loopStart when true and to the break label when false.
            case 7: {
                // do ... while
                scope.initLabels();
                expect(7);
                // loopStart is separate from the continue label because a continue must run the
                // test, not restart the body.
                Label loopStart = new Label(compiler);
                code.placeLabel(loopStart);
                parseStatement();
                code.placeLabel(scope.getContinueLabel());
                expect(24);
                expect(111);
                Node e = parseExpression();
                // The node is released as soon as its branch code is emitted. The same
                // emit-then-release pattern holds for every expression node below.
                e.emitBranch(code, loopStart, scope.getBreakLabel());
                NodeFactory.release(cache, e);
                expect(112);
                // Because endStatement is used, the token 120 after the closing token 112 of a
                // do-while may be left out, under the usual newline, 130 or EOF rules.
                endStatement();
                code.placeLabel(scope.getBreakLabel());
                break;
            }

            case 10:
                scope.initLabels();
                parseFor();
                break;

            // The control value is evaluated once and stored in a slot. Case tests form a chain of
            // condition labels, and case bodies form a separate chain of body labels. Each body
            // ends with a jump to the next body label, which is placed after the next test, so
            // control falls through into the next body without running that test.
            case 17: {
                // switch
                scope.initBreakLabel();

                // conditionLabel always names the next test to run, and bodyLabel names the next
                // body to enter. Both are replaced after each use.
                Label conditionLabel = new Label(compiler);
                Label bodyLabel = new Label(compiler);
                Label defaultCaseLabel = null;

                expect(17);
                expect(111);

                Node control = parseExpression();
                control.emit(code);
                NodeFactory.release(cache, control);

                // The slot keeps the control value available for every case comparison, since each
                // comparison reloads it through controlSlot.
                SlotNode controlSlot = newLabel();
                code.emitOp(122, controlSlot.getId());

                expect(112);
                expect(126);

                // The jump goes to the first test, which the first case clause places. In a switch
                // with no clauses, the closing branch places it instead.
                code.setBranch(conditionLabel);

                clauses: while (true) {
                    switch (tokenizer.peekToken()) {
                    case 2: {
                        tokenizer.getToken();
                        code.placeLabel(conditionLabel);
                        conditionLabel = new Label(compiler);

                        // Each test is a compare with opcode 17 between the control slot and the
                        // case expression: true goes to this clause's body, false goes to the next
                        // test.
                        ConditionalBranch caseExpr = NodeFactory.obtainCompare(cache, 17, controlSlot, parseExpression());
                        caseExpr.emitBranch(code, bodyLabel, conditionLabel);
                        // controlSlot is shared by every case comparison, so its link is cleared
                        // from this compare node before the node goes back to the cache.
                        caseExpr.clearFirst();
                        NodeFactory.release(cache, caseExpr);

                        expect(119);
                        code.placeLabel(bodyLabel);
                        while (true) {
                            int tt = tokenizer.peekToken();

                            // Statements are collected until the next token 2, 5 or 130, the
                            // tokens handled by the clause dispatch above.
                            if (tt != 2 && tt != 130 && tt != 5) {
                                parseStatement();
                            } else {
                                break;
                            }
                        }
                        // Fall through into the next clause body
                        bodyLabel = new Label(compiler);
                        // Falling out of this body jumps to the next body label. For example, in
                        // "switch (x) { case 1: a; case 2: b }", when x matches 1, a runs and then
                        // jumps past the second test into b.
                        code.setBranch(bodyLabel);
                        break;
                    }

                    case 5: {
                        tokenizer.getToken();
                        // A second default clause is rejected after its token has been consumed.
                        if (defaultCaseLabel != null) {
                            throw new CompileError(Resources.getString(J2SEConstants.compilerOnlyOneDefaultAllowed));
                        }
                        expect(119);

                        defaultCaseLabel = new Label(compiler);
                        // The default body is placed under both labels. It can be reached by
                        // falling through from the body before it, and by the jump taken once
                        // every test has failed.
                        code.placeLabel(defaultCaseLabel);
                        code.placeLabel(bodyLabel);

                        while (true) {
                            int tt = tokenizer.peekToken();

                            if (tt != 2 && tt != 130 && tt != 5) {
                                parseStatement();
                            } else {
                                break;
                            }
                        }
                        bodyLabel = new Label(compiler);
                        code.setBranch(bodyLabel);
                        break;
                    }

                    default:
                        // No case matched: go to default, if any
                        code.placeLabel(conditionLabel);
                        // Reached only when every test failed. With a default clause, control goes
                        // back to its body, which may sit before later cases. For "case 1: a;
                        // default: b; case 2: c" and x = 5, the order is both tests, then b, then
                        // c.
                        if (defaultCaseLabel != null) {
                            code.setBranch(defaultCaseLabel);
                        }
                        // The last body label receives the fall-through from the final body, and
                        // the break label ends the switch. Any token other than 130 at this point
                        // fails in expect.
                        code.placeLabel(bodyLabel);
                        code.placeLabel(scope.getBreakLabel());
                        expect(130);
                        break clauses;
                    }
                }
                break;
            }

            // Layout: the try block, the optional catch block, a rethrow path, then the finally
            // label and the finally block. Each normal exit enters the finally code and then jumps
            // to endLabel. The id of a newly allocated slot is passed to initFinally for this
            // scope.
            case 20: {
                // try
                scope.initFinally(newLabel().getId());

                // Both flags are checked only after all the code is emitted. A try with neither
                // clause therefore fails late, with the same error either way.
                boolean noCatch = true;
                boolean noFinally = true;

                expect(20);
                Label endLabel = new Label(compiler);
                Label handlerLabel = new Label(compiler);
                Label tryLabel = new Label(compiler);
                // handlerLabel is the second label given to setBranches. It is placed where the
                // catch code starts, or, with no catch, where the rethrow path starts.
                code.setBranches(tryLabel, handlerLabel);
                code.placeLabel(tryLabel);
                parseBlock();
                // A normal exit from the try block emits op 93 and then enters the finally code.
                // Break, continue and return emit the same pair when they leave this scope.
                code.emitOp(93, -1);
                code.jumpToFinally(scope.getFinallyLabel(), scope.getDepth());
                code.setBranch(endLabel);

                // The catch variable is resolved before enterBlock, in the emitter's current
                // scope. The catch body then gets its own block.
                if (tokenizer.peekToken() == 3) {
                    noCatch = false;
                    expect(3);
                    expect(111);
                    expect(203);

                    int catchReg = code.resolveLocal(tokenizer.getIdentifier());

                    expect(112);
                    code.enterBlock();

                    // The old handler label now marks the start of the catch code. A new handler
                    // label, set up with catchLabel through setBranches, takes effect for the
                    // catch body itself, so a throw inside the catch still reaches the finally
                    // code and rethrow path below.
                    code.placeLabel(handlerLabel);
                    handlerLabel = new Label(compiler);
                    Label catchLabel = new Label(compiler);
                    code.setBranches(catchLabel, handlerLabel);
                    code.placeLabel(catchLabel);
                    code.emitOp(107, -1);
                    code.emitOp(26, -1);
                    code.emitOp(112, -1);
                    // Store the caught value in the catch variable
                    code.emitOp(114, catchReg);
                    // Marking the scope active makes break, continue and return inside the catch
                    // body emit op 94 for it. This matches the explicit op 94 on the normal exit
                    // after the body.
                    scope.markActive();
                    parseBlock();
                    scope.markInactive();
                    code.emitOp(94, -1);
                    code.emitOp(93, -1);
                    code.jumpToFinally(scope.getFinallyLabel(), scope.getDepth());
                    code.setBranch(endLabel);

                    code.exitBlock();
                }
                // This path runs the finally code and then rethrows.
                code.placeLabel(handlerLabel);

                /* Run the finally block, then rethrow */
                code.jumpToFinally(scope.getFinallyLabel(), scope.getDepth());
                code.emitThrow();

                // The finally code is parsed only once and shared by every entry. clearFinally
                // comes before the block is parsed, so a break or return inside the finally block
                // does not try to enter this same finally again.
                code.placeLabel(scope.getFinallyLabel());
                scope.clearFinally();

                if (tokenizer.peekToken() == 9) {
                    noFinally = false;
                    tokenizer.getToken();
                    parseBlock();
                }

                // The error is raised here, after both optional parts have been tried.
                if (noCatch && noFinally) {
                    throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingCatchOrFinally));
                }

                code.emitEndFinally(scope.getDepth());
                code.placeLabel(endLabel);
                break;
            }

            // The continue label sits at the test, so both continue and the jump at the end of the
            // body run the test again. A false test jumps to the break label placed after the
            // body.
            case 24: {
                // while
                scope.initLabels();
                code.placeLabel(scope.getContinueLabel());
                expect(24);
                expect(111);

                Label body = new Label(compiler);
                Node e = parseExpression();
                e.emitBranch(code, body, scope.getBreakLabel());
                NodeFactory.release(cache, e);
                expect(112);
                code.placeLabel(body);
                parseStatement();
                code.setBranch(scope.getContinueLabel());
                code.placeLabel(scope.getBreakLabel());
                break;
            }

            case 25: {
                // with
                scope.markActive();
                // Marking the scope active makes any break, continue or return that leaves the
                // body emit op 94 for it. The normal exit emits op 94 directly after the body.
                expect(25);
                expect(111);
                Node e = parseExpression();
                e.emit(code);
                NodeFactory.release(cache, e);
                code.emitOp(112, -1);
                expect(112);

                Label body = new Label(compiler);
                code.setBranch(body);
                code.placeLabel(body);

                code.enterBlock();
                parseStatement();
                code.emitOp(94, -1);

                Label cont = new Label(compiler);
                code.setBranch(cont);
                code.placeLabel(cont);

                code.exitBlock();
                break;
            }

            default:
                break;
            }

            // Only a scope pushed here is popped here. A label's scope is popped by the label
            // code.
            if (!labelWasSet) {
                popScope();
            }
            return;
        }

        case 11: {
            // Function in statement position is handled as an expression
            CodeEmitter body = parseFunction(true);
            // Reached only for a token 11 that is not at statement-list level, for example the
            // body of an if or a statement inside a block. It is parsed as a function expression
            // and emitted with emitAuto, so its name is bound only inside its own body.
            FunctionNode function = NodeFactory.obtainFunction(cache, body, true);
            function.emitAuto(code);
            NodeFactory.release(cache, function);
            return;
        }

        // The test branches to start when true and to end when false. With an else, the
        // then-branch jumps to done, end marks the else-branch, and done follows it. Without an
        // else, end directly follows the then-branch.
        case 12: {
            // if
            emitPosition();

            expect(12);
            expect(111);

            Label end = new Label(compiler);
            Label start = new Label(compiler);

            // The condition is emitted as a branch rather than a value.
            Node e = parseExpression();
            e.emitBranch(code, start, end);
            NodeFactory.release(cache, e);
            code.placeLabel(start);
            expect(112);
            parseStatement();

            if (eat(8)) {
                Label done = new Label(compiler);
                code.setBranch(done);
                code.placeLabel(end);
                parseStatement();
                code.placeLabel(done);
                return;
            }
            code.placeLabel(end);
            return;
        }

        // Rejected in global code by comparing the current emitter with the compiler's global
        // emitter. One walk over the scopes decides whether any scope needs unwinding. The value
        // is computed and saved before cleanup code runs, then reloaded just before finish(true).
        case 16: {
            // return
            emitPosition();

            // The check runs before the keyword is consumed, so a global return fails right at its
            // token.
            if (code == compiler.getGlobalCode()) {
                throw new CompileError(Resources.getString(J2SEConstants.compilerInvalidReturn));
            }
            expect(16);
            int nextToken = tokenizer.peekToken();
            Node e = null;
            boolean unwinding = false;
            SlotNode resultSlot = null;

            // Any scope with finally code or marked active makes unwinding true, for instance a
            // return inside a with body or a try with a finally.
            for (Scope topScope = scope; topScope != null; topScope = topScope.getParent()) {
                if (topScope.hasFinally() || topScope.isActive()) {
                    unwinding = true;
                    break;
                }
            }

            /* Handle ... return ; ... */
            if (!tokenizer.isNewlineBefore()) {
                // A value is parsed only when no newline follows return and the statement does not
                // end there. For "return" then a newline then "x", nothing is returned and x
                // becomes the next statement.
                if (nextToken == 120) {
                    tokenizer.getToken();
                } else if (!isStatementEnd()) {
                    e = parseExpression();
                    endStatement();
                }
            }

            // Keep the value in a slot while blocks are left
            if (e != null && unwinding) {
                // With unwinding, the value is stored in a new slot before the cleanup ops and
                // finally code are emitted, and op 46 reloads it afterwards.
                resultSlot = newLabel();
                e.emit(code);
                code.emitOp(122, resultSlot.getId());
            }

            // Same cleanup as the break walk, but it runs through every scope up to the function
            // boundary instead of stopping at a label.
            for (Scope topScope = scope; topScope != null; topScope = topScope.getParent()) {
                if (topScope.isActive()) {
                    code.emitOp(94, -1);
                }
                if (topScope.hasFinally()) {
                    code.emitOp(93, -1);
                    code.jumpToFinally(topScope.getFinallyLabel(), topScope.getDepth());
                }
            }

            // finish(true) follows a loaded value, and finish(false) is used for a bare return.
            if (e != null) {
                if (unwinding) {
                    code.emitOp(46, resultSlot.getId());
                } else {
                    e.emit(code);
                }
                code.finish(true);
            } else {
                code.finish(false);
            }
            NodeFactory.release(cache, e);
            NodeFactory.release(cache, resultSlot);
            return;
        }

        // A newline right after throw means no expression is parsed. emitThrow is then emitted
        // with nothing pushed by this statement.
        case 19: {
            // throw
            emitPosition();

            expect(19);
            // The peek updates isNewlineBefore for the token after throw before it is tested.
            tokenizer.peekToken();
            if (!tokenizer.isNewlineBefore()) {
                Node e = parseExpression();
                e.emit(code);
                NodeFactory.release(cache, e);
                endStatement();
            }
            code.emitThrow();
            return;
        }

        // Tokens 22 and 29 both go to parseVariableStatement. The declaration's value is discarded
        // and the statement may end under the usual rules.
        case 22:
        case 29: {
            emitPosition();
            Node e = parseVariableStatement();
            e.emitDiscard(code);
            NodeFactory.release(cache, e);
            endStatement();
            return;
        }

        case 35:
            // debugger
            emitPosition();
            expect(35);
            endStatement();
            // op -116 is emitted after the statement end has been checked.
            code.emitOp(-116, -1);
            return;

        case 120:
            expect(120);
            return;

        // parseBlock uses parseStatement, not parseStatements, so a token 11 inside a block goes
        // through the function-expression case.
        case 126:
            parseBlock();
            return;

        // Otherwise the statement is either a label or an expression statement. mark and rewind
        // give a two-token lookahead: an identifier followed by token 119 starts a label, and
        // anything else is parsed again from the mark as an expression.
        default: {
            // Identifier
            // Expression
            emitPosition();
            tokenizer.mark();
            if (eat(203)) {
                String identifier = tokenizer.getIdentifier();
                // pushScope rejects a nested duplicate label before the label's break label is
                // created. Setting labelled makes the next statement reuse this scope.
                if (eat(119)) {
                    pushScope(identifier);
                    scope.initBreakLabel();
                    labelled = true;
                    parseStatement();
                    // Loops and switches place the scope's break label themselves. It is placed
                    // here only when the body did not place it, such as a labelled block or
                    // expression.
                    Label breakLabel = scope.getBreakLabel();
                    if (!breakLabel.isMarked()) {
                        code.placeLabel(breakLabel);
                    }
                    popScope();
                    return;
                }
            }
            tokenizer.rewind();

            Node e = parseExpression();
            endStatement();
            // The expression is parsed first and endStatement runs before any of its code is
            // emitted.
            e.emitAuto(code);
            NodeFactory.release(cache, e);
        }
        }
    }

    // Block: { Statements }
    private void parseBlock() throws CompileError {
        // Loops until token 130 is consumed. EOF inside a block makes parseStatement throw the
        // unexpected-EOF error.
        expect(126);
        while (!eat(130)) {
            parseStatement();
        }
    }

    // Var : Binding,...;
    private Node parseVariableStatement() throws CompileError {
        // Token 29 marks constant bindings; otherwise token 22 is required. One binding is
        // returned on its own node; two or more are wrapped in a VarDeclList. For "var a, b = 2"
        // the list holds the local a and an assignment of 2 to b.
        boolean constant = false;

        if (eat(29)) {
            constant = true;
        } else {
            expect(22);
        }

        // The first binding is parsed before the separator check, so a lone binding never
        // allocates a list.
        Node e = parseBinding(constant);
        if (eat(115)) {
            NodeList result;
            VarDeclList pooled = (VarDeclList) cache.get(46);
            if (pooled != null) {
                pooled.reset(cache);
                result = pooled;
            } else {
                result = new VarDeclList();
            }
            result.add(e);
            do {
                result.add(parseBinding(constant));
            } while (eat(115));
            e = result;
        }
        return e;
    }

    // Binding : Identifier
    // Identifier = Expression
    private Node parseBinding(boolean constant) throws CompileError {
        // declareName returns the slot id that the local node wraps. A constant name is declared
        // as constant after it is declared as a name.
        expect(203);
        String name = tokenizer.getIdentifier();
        Node v = NodeFactory.obtainLocal(cache, code.declareName(name));
        if (constant) {
            code.declareConstant(name);
        }
        // The initializer is parsed with parseAssignment, so token 115 ends the binding instead of
        // forming a comma expression. Constants get a ConstInitNode; variables get an ordinary
        // assignment node.
        if (eat(139)) {
            if (constant) {
                Node value = parseAssignment();
                ConstInitNode pooled = (ConstInitNode) cache.get(27);
                if (pooled != null) {
                    pooled.reset(cache, v, value);
                    v = pooled;
                } else {
                    v = new ConstInitNode(v, value);
                }
            } else {
                v = NodeFactory.obtainAssign(cache, v, parseAssignment());
            }
        }
        return v;
    }

    /* for :
     * for ( BracedVarDecl ; [Expression] ; [ Expression ] ; ) Statement;
     * for ( BracedVarDecl in Expression ) Statement;
     * for ( Expression ; [Expression] ; [ Expression ] ; ) Statement;
     * for ( Expression in Expression ) Statement;
     */
    private void parseFor() throws CompileError {
        // The head is parsed with in disabled, so token 13 can decide between the for-in and
        // three-part forms. It relies on the scope already set up by initLabels in parseStatement.
        expect(10);
        expect(111);

        Node e1 = null;

        // Parse ExpressionNoIn or VariableDeclarationListNoIn
        try {
            // Only token 22 is parsed as a declaration here. Token 120 leaves e1 null, and
            // anything else is parsed as an expression.
            allowIn = false;
            switch (tokenizer.peekToken()) {
            case 22:
                e1 = parseVariableStatement();
                break;

            case 120:
                break;

            default:
                e1 = parseExpression();
                break;
            }
        } finally {
            allowIn = true;
        }

        Label loop_body = new Label(compiler);

        // A for-in needs a left side. "for (in o)" fails here with compilerInvalidForIn.
        if (eat(13)) {
            if (e1 == null) {
                throw new CompileError(Resources.getString(J2SEConstants.compilerInvalidForIn));
            }

            /* object */
            Node e3 = parseExpression();
            e3.emit(code);
            NodeFactory.release(cache, e3);

            expect(112);

            /* Set up the iterator */
            code.emitOp(29, -1);
            // Op 29 turns the object into an iterator, which is kept in a slot. Ops 30 and 31
            // reload it on each pass to test and to fetch the next property.
            SlotNode iterator = newLabel();
            code.emitOp(122, iterator.getId());

            /* next iteration */
            code.placeLabel(scope.getContinueLabel());

            /* Check next iterator */
            UnaryNode cond = NodeFactory.obtainUnary(cache, 30, iterator);
            // The test is emitted as a value; addBranch then splits control into the body or the
            // break label.
            cond.emit(code);

            /* Clear the operand link in the condition */
            cond.setChild(null);
            NodeFactory.release(cache, cond);

            // While the test allows it, control enters the body; otherwise it goes to the break
            // label, which is placed when the loop is finished.
            code.addBranch(loop_body, scope.getBreakLabel());
            code.placeLabel(loop_body);

            UnaryNode property = NodeFactory.obtainUnary(cache, 31, iterator);
            property.emit(code);
            NodeFactory.release(cache, property);

            /* Put property to the lhs */
            String message = Resources.getString(J2SEConstants.compilerNotForInLValue);
            Node assign;
            // The left side is wrapped in a ReferenceErrorNode carrying the not-an-lvalue message.
            // Emitting it with emitDiscard stores the fetched property into e1.
            ReferenceErrorNode pooled = (ReferenceErrorNode) cache.get(4);
            if (pooled != null) {
                pooled.reset(cache, e1, null, message);
                assign = pooled;
            } else {
                assign = new ReferenceErrorNode(e1, null, message);
            }
            assign.emitDiscard(code);

            NodeFactory.release(cache, assign);

            /* Loop statements */
            parseStatement();

            /* Jump back into condition test */
            code.setBranch(scope.getContinueLabel());
        } else {
            // The initializer is emitted once, before loop_start, and its value is discarded.
            if (e1 != null) {
                e1.emitDiscard(code);
                NodeFactory.release(cache, e1);
            }

            /* Start for */
            Label loop_start = new Label(compiler);

            // The first token 120 is required; the others are optional.
            expect(120);
            code.placeLabel(loop_start);

            // Without a test, no branch is emitted and loop_body is never placed, so control runs
            // straight into the body.
            if (!eat(120)) {
                Node e2 = parseExpression();
                e2.emitBranch(code, loop_body, scope.getBreakLabel());
                NodeFactory.release(cache, e2);
                expect(120);
                code.placeLabel(loop_body);
            }

            Node e3 = null;

            // The update expression is parsed before the body but held until after it. For "for (i
            // = 0; i < n; i++) s" the order is i = 0, the test, s, i++, then a jump back to the
            // test.
            if (!eat(112)) {
                e3 = parseExpression();
                expect(112);
            }

            parseStatement();

            // continue lands on the update, not on the test directly.
            code.placeLabel(scope.getContinueLabel());
            if (e3 != null) {
                e3.emitDiscard(code);
                NodeFactory.release(cache, e3);
            }
            /* Jump back */
            code.setBranch(loop_start);
        }
        // Both loop forms end at the scope's break label, which the test's false branch and any
        // break inside the body target.
        code.placeLabel(scope.getBreakLabel());
    }

    /**
     * Reads property names from tokens 200, 201, 202 or 203. A name followed by token 119 takes a
     * value from parseAssignment. A comma followed by token 130 ends the literal, so "{a: 1, }" is
     * accepted. An empty literal returns right after its opening token.
     */
    private Node parseObjectLiteral() throws CompileError {
        ObjectLiteralNode o;
        ObjectLiteralNode pooled = (ObjectLiteralNode) cache.get(7);
        if (pooled != null) {
            pooled.reset(cache);
            o = pooled;
        } else {
            o = new ObjectLiteralNode();
        }
        expect(126);

        // The first token after the opening brace is read here. Each later name token is read
        // after a comma, so tt always holds an already consumed token when the loop starts.
        int tt = tokenizer.getToken();
        if (tt == 130) {
            return o;
        }

        do {
            String name;
            switch (tt) {
            case 130:
                return o;

            case 200:
                name = tokenizer.getStringValue();
                break;

            case 201:
                name = tokenizer.getNumericName();
                break;

            case 202:
                name = tokenizer.getNumericName();
                break;

            case 203:
                name = tokenizer.getIdentifier();
                break;

            default:
                throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingPropertyName));
            }
            // When an identifier follows the name, control can go to parseFunctionRest, which
            // reads that identifier as the function's name. Any other token must be 119.
            int tt2 = tokenizer.peekToken();
            if (tt2 == 119) {
                tokenizer.getToken();
                o.addProperty(code, name, parseAssignment());
            } else if (tt2 == 203) {
                if (name == "get") {
                    o.setGetter(parseFunctionRest(true));
                } else if (name == "set") {
                    o.setSetter(parseFunctionRest(true));
                } else {
                    expect(119);
                }
            } else {
                expect(119);
            }

            // After each property only 115 or 130 may follow. Other tokens raise the same message
            // that array literals and argument lists use.
            switch (tokenizer.getToken()) {
            case 115:
                tt = tokenizer.getToken();
                break;

            case 130:
                return o;

            default:
                throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingCommaOrCloseSquare));
            }
        } while (true);
    }

    /* Primary Expression:
     *
     * This
     * Identifier
     * Literal
     * ArrayLiteral
     * ObjectLiteral
     * ( Expression )
     */
    /* Literal:
     *
     * null
     * true
     * false
     * DecimalLiteral
     * DecimalIntegerLiteral
     * StringLiteral
     */
    private Node parseMemberExpression(boolean needBrackets) throws CompileError {
        // Builds a primary expression and then applies property, index and call suffixes in a
        // loop. With needBrackets false the loop stops at token 111. That lets a constructor's
        // arguments bind to the new operator: in "new A.B(1)(2)", A.B is parsed with needBrackets
        // false, (1) becomes the constructor arguments, and (2) becomes a call on the result.
        Node e;

        // Allocate a new object
        if (tokenizer.peekToken() == 15) {
            tokenizer.getToken();
            Node args = null;
            // The operand of new is parsed without calls, so it cannot consume the argument list
            // that follows.
            e = parseMemberExpression(false);
            if (tokenizer.peekToken() == 111) {
                args = parseArguments();
            }
            // An object literal after the arguments creates a ConstructorNode, which keeps the
            // initializer; otherwise an ordinary new node is built.
            if (tokenizer.peekToken() == 126) {
                Node init = parseObjectLiteral();
                ConstructorNode pooled = (ConstructorNode) cache.get(20);
                if (pooled != null) {
                    pooled.reset(cache, e, init, args);
                    e = pooled;
                } else {
                    e = new ConstructorNode(e, init, args);
                }
            } else {
                e = NodeFactory.obtainNew(cache, e, args);
            }
        } else if (tokenizer.peekToken() == 11) {
            // A function in operand position is always parsed as an expression, so its name is
            // bound only inside its own body.
            CodeEmitter body = parseFunction(true);
            e = NodeFactory.obtainFunction(cache, body, false);
        } else {
            int tk = tokenizer.peekToken();
            switch (tk) {
            case 18: {
                // this
                tokenizer.getToken();
                ThisNode pooled = (ThisNode) cache.get(17);
                if (pooled != null) {
                    pooled.reset(cache);
                    e = pooled;
                } else {
                    e = new ThisNode();
                }
                break;
            }

            case 26: {
                // null
                tokenizer.getToken();
                NullNode pooled = (NullNode) cache.get(32);
                if (pooled != null) {
                    pooled.reset(cache);
                    e = pooled;
                } else {
                    e = new NullNode();
                }
                break;
            }

            case 27:
                tokenizer.getToken();
                e = NodeFactory.obtainTrue(cache);
                break;

            case 28:
                tokenizer.getToken();
                e = NodeFactory.obtainFalse(cache);
                break;

            case 111: {
                tokenizer.getToken();
                e = parseExpression();
                expect(112);
                break;
            }

            // Tokens 117 and 118 are also division operators in parseMultiplicative and
            // parseAssignment. They are read as regular expressions only when they appear here, in
            // operand position, and the tokenizer rescans the literal through readToken.
            case 117:
                // Regular expression starting with '/'
                tokenizer.getToken();
                readToken(false);
                e = NodeFactory.obtainRegExp(cache, tokenizer.getStringValue(), tokenizer.getRegexFlags());
                break;

            case 118:
                // Regular expression starting with '/='
                tokenizer.getToken();
                readToken(true);
                e = NodeFactory.obtainRegExp(cache, tokenizer.getStringValue(), tokenizer.getRegexFlags());
                break;

            // Extra commas add null elements and a trailing comma adds nothing. For "[1,,2]" the
            // elements are 1, null and 2. For "[1,]" the only element is 1.
            case 122: {
                ArrayLiteralNode arr;
                ArrayLiteralNode pooled = (ArrayLiteralNode) cache.get(6);
                if (pooled != null) {
                    pooled.reset(cache);
                    arr = pooled;
                } else {
                    arr = new ArrayLiteralNode();
                }
                expect(122);

                // A comma before any element adds a null at once. After an element, the comma is
                // consumed by the inner switch, so only a second comma adds a null.
                elements: while (true) {
                    switch (tokenizer.peekToken()) {
                    case 115:
                        tokenizer.getToken();
                        arr.addElement(null);
                        continue;

                    case 123:
                        tokenizer.getToken();
                        break elements;

                    default:
                        arr.addElement(parseAssignment());
                        switch (tokenizer.getToken()) {
                        case 115:
                            continue elements;

                        case 123:
                            break elements;

                        default:
                            throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingCommaOrCloseSquare));
                        }
                    }
                }

                e = arr;
                break;
            }

            case 126:
                e = parseObjectLiteral();
                break;

            case 200:
                tokenizer.getToken();
                e = NodeFactory.obtainString(cache, tokenizer.getStringValue());
                break;

            case 201:
                tokenizer.getToken();
                e = NodeFactory.obtainDouble(cache, code, tokenizer.tokenDouble());
                break;

            case 202:
                tokenizer.getToken();
                e = NodeFactory.obtainInt(cache, tokenizer.tokenValue());
                break;

            case 203: {
                tokenizer.getToken();
                String name = tokenizer.getIdentifier();

                // Inside a function, the name arguments becomes an ArgumentsNode over its resolved
                // slot. In global code it is an ordinary local.
                if ((code != compiler.getGlobalCode()) && name.equals(Names.arguments)) {
                    int slot = code.resolveLocal(name);
                    ArgumentsNode pooled = (ArgumentsNode) cache.get(25);
                    if (pooled != null) {
                        pooled.reset(cache, slot);
                        e = pooled;
                    } else {
                        e = new ArgumentsNode(slot);
                    }
                    break;
                }
                e = NodeFactory.obtainLocal(cache, code.resolveLocal(name));
                break;
            }

            default:
                throw new CompileError(Resources.getString(J2SEConstants.compilerUnexpectedToken), tokenizer.describeToken(tk));
            }
        }

        // Suffixes are applied left to right, so "a.b[c](d)" builds a property reference, then an
        // element reference, then a call.
        for (;;) {
            switch (tokenizer.peekToken()) {
            case 111:
                // With needBrackets false, the argument list is left for the enclosing new
                // expression.
                if (needBrackets) {
                    Node args = parseArguments();
                    CallNode pooled = (CallNode) cache.get(3);
                    if (pooled != null) {
                        pooled.reset(cache, e, args);
                        e = pooled;
                    } else {
                        e = new CallNode(e, args);
                    }
                } else {
                    return e;
                }
                break;

            case 116: {
                tokenizer.getToken();
                expect(203);
                String property = tokenizer.getIdentifier();
                NameReference pooled = (NameReference) cache.get(14);
                if (pooled != null) {
                    pooled.reset(cache, code, e, null, property, false);
                    e = pooled;
                } else {
                    e = new NameReference(code, e, null, property, false);
                }
                break;
            }

            case 122: {
                tokenizer.getToken();
                Node index = parseExpression();
                expect(123);

                ElementRefNode pooled = (ElementRefNode) cache.get(12);
                if (pooled != null) {
                    pooled.reset(cache, e, index);
                    e = pooled;
                } else {
                    e = new ElementRefNode(e, index);
                }
                break;
            }

            default:
                return e;
            }
        }
    }

    // Arguments : ( Expression,... )
    private Node parseArguments() throws CompileError {
        // An empty list returns null instead of an empty ArgumentList, so call and new nodes
        // receive null for "()". Each argument comes from parseAssignment, so commas separate
        // arguments.
        expect(111);

        // The argument list can end only with token 112 after an argument. A comma must be
        // followed by another argument.
        if (eat(112)) {
            return null;
        }

        ArgumentList args;
        ArgumentList pooled = (ArgumentList) cache.get(5);
        if (pooled != null) {
            pooled.reset(cache);
            args = pooled;
        } else {
            args = new ArgumentList();
        }
        do {
            args.add(parseAssignment());
            int tt = tokenizer.getToken();
            switch (tt) {
            case 112:
                return args;

            case 115:
                break;

            default:
                throw new CompileError(Resources.getString(J2SEConstants.compilerExpectingCommaOrCloseSquare));
            }
        } while (true);
    }

    // Unary:
    // + Unary
    // - UnaryExpression
    // ~ UnaryExpression
    // ! UnaryExpression
    // delete UnaryExpression
    // void UnaryExpression
    // typeof UnaryExpression
    // ++ PostfixExpression
    // -- PostfixExpression
    // PostfixExpression
    private Node parseUnary() throws CompileError {
        // Prefix operators call parseUnary again, so "- - x" nests two unary nodes. Without a
        // prefix operator, the member expression is parsed with calls allowed and may then take a
        // postfix operator.
        Node e;

        int tk = tokenizer.peekToken();
        switch (tk) {
        case 6: {
            // delete
            tokenizer.getToken();
            Node operand = parseUnary();
            DeleteNode pooled = (DeleteNode) cache.get(19);
            if (pooled != null) {
                pooled.reset(cache, operand);
                e = pooled;
            } else {
                e = new DeleteNode(operand);
            }
            break;
        }

        case 21: {
            // typeof
            tokenizer.getToken();
            Node operand = parseUnary();
            TypeofNode pooled = (TypeofNode) cache.get(22);
            if (pooled != null) {
                pooled.reset(cache, operand);
                e = pooled;
            } else {
                e = new TypeofNode(operand);
            }
            break;
        }

        case 23: {
            // void
            tokenizer.getToken();
            Node operand = parseUnary();
            VoidNode pooled = (VoidNode) cache.get(23);
            if (pooled != null) {
                pooled.reset(cache, operand);
                e = pooled;
            } else {
                e = new VoidNode(operand);
            }
            break;
        }

        // Tokens 100 and 132 are also the additive operators in parseAdditive. Here, in operand
        // position, they map to the unary opcodes 90 and -122 instead.
        case 100:
            tokenizer.getToken();
            e = NodeFactory.obtainUnary(cache, 90, parseUnary());
            break;

        case 101:
            tokenizer.getToken();
            e = NodeFactory.obtainPrefix(cache, 19, parseUnary());
            break;

        case 103: {
            tokenizer.getToken();
            Node operand = parseUnary();
            NotNode pooled = (NotNode) cache.get(31);
            if (pooled != null) {
                pooled.reset(cache, operand);
                e = pooled;
            } else {
                e = new NotNode(operand);
            }
            break;
        }

        case 131:
            tokenizer.getToken();
            e = NodeFactory.obtainUnary(cache, 2, parseUnary());
            break;

        case 132:
            tokenizer.getToken();
            e = NodeFactory.obtainUnary(cache, -122, parseUnary());
            break;

        case 133:
            tokenizer.getToken();
            e = NodeFactory.obtainPrefix(cache, 77, parseUnary());
            break;

        default:
            e = parseMemberExpression(true);
            tk = tokenizer.peekToken();
            // A postfix operator is taken only when no newline comes before it. For "a" then a
            // newline then "++b", a is an expression statement of its own and ++b is the next
            // statement.
            if (!tokenizer.isNewlineBefore()) {
                switch (tk) {
                case 101:
                    tokenizer.getToken();
                    e = NodeFactory.obtainPostfix(cache, 19, e);
                    break;

                case 133:
                    tokenizer.getToken();
                    e = NodeFactory.obtainPostfix(cache, 77, e);
                    break;

                default:
                    break;
                }
            }
            break;
        }
        return e;
    }

    // MultiplicativeExpression :
    // UnaryExpression
    // MultiplicativeExpression * Unary
    // MultiplicativeExpression / Unary
    // MultiplicativeExpression % Unary
    private Node parseMultiplicative() throws CompileError {
        // Left-associative: each round wraps the tree built so far, so a * b % c becomes (a * b) %
        // c. The right operand comes from parseUnary, so prefix operators bind tighter.
        Node e = parseUnary();
        for (;;) {
            int op;
            switch (tokenizer.peekToken()) {
            case 106:
                op = 88;
                break;

            case 113:
                op = 89;
                break;

            // Here token 117 is division, because an operand has just been parsed. The same token
            // starts a regular expression when parseMemberExpression meets it in operand position.
            case 117:
                op = 24;
                break;

            default:
                return e;
            }
            tokenizer.getToken();
            e = NodeFactory.obtainBinary(cache, op, e, parseUnary());
        }
    }

    // Additive:
    // Multiplicative
    // Additive + Multiplicative
    // Additive - Multiplicative
    private Node parseAdditive() throws CompileError {
        // Left-associative, so a - b + c becomes (a - b) + c.
        Node e = parseMultiplicative();
        for (;;) {
            switch (tokenizer.peekToken()) {
            case 132:
                tokenizer.getToken();
                e = NodeFactory.obtainBinary(cache, 0, e, parseMultiplicative());
                break;

            case 100:
                tokenizer.getToken();
                e = NodeFactory.obtainBinary(cache, -126, e, parseMultiplicative());
                break;

            default:
                return e;
            }
        }
    }

    // Shift:
    // Additive
    // Shift << Additive
    // Shift >> Additive
    // Shift >>> Additive
    private Node parseShift() throws CompileError {

        // Same left-associative loop, with each operand from parseAdditive.
        Node e = parseAdditive();
        for (;;) {
            int tk = tokenizer.peekToken();
            switch (tk) {
            case 136:
                tokenizer.getToken();
                e = NodeFactory.obtainBinary(cache, 87, e, parseAdditive());
                break;

            case 144:
                tokenizer.getToken();
                e = NodeFactory.obtainBinary(cache, 127, e, parseAdditive());
                break;

            case 146:
                tokenizer.getToken();
                e = NodeFactory.obtainBinary(cache, -118, e, parseAdditive());
                break;

            default:
                return e;
            }
        }
    }

    // Relational:
    // Shift
    // Relational op
    // op in { <, <=, >, >=, instanceof, in }

    // RelationalNoIn:
    // ShiftExpression
    // RelationalNoIn op
    private Node parseRelational() throws CompileError {
        // Builds compare nodes left to right. For token 13, the loop returns early when allowIn is
        // false, so in "for (x in o)" the head expression ends at x and parseFor consumes the
        // token.
        Node e;
        e = parseShift();
        for (;;) {
            int tk = tokenizer.peekToken();
            switch (tk) {
            case 135:
                tokenizer.getToken();
                e = NodeFactory.obtainCompare(cache, 15, e, parseShift());
                break;

            case 138:
                tokenizer.getToken();
                e = NodeFactory.obtainCompare(cache, 14, e, parseShift());
                break;

            // The in test comes before the token is consumed, so the token stays in place for
            // parseFor.
            case 13:
                if (!allowIn) {
                    return e;
                }
                tokenizer.getToken();
                e = NodeFactory.obtainCompare(cache, 76, e, parseShift());
                break;

            case 14:
                tokenizer.getToken();
                e = NodeFactory.obtainCompare(cache, 83, e, parseShift());
                break;

            case 142:
                tokenizer.getToken();
                e = NodeFactory.obtainCompare(cache, 13, e, parseShift());
                break;

            case 143:
                tokenizer.getToken();
                e = NodeFactory.obtainCompare(cache, 12, e, parseShift());
                break;

            default:
                return e;
            }
        }
    }

    /**
     * Tokens 140 and 104 use the opcodes chosen by version, while 141 and 105 always use 17 and
     * 18. With version 120 each of the two pairs compiles to the same opcode.
     */
    private Node parseEquality() throws CompileError {
        Node e = parseRelational();
        for (;;) {
            byte op;
            int tk = tokenizer.peekToken();
            switch (tk) {
            case 104:
                op = neOpcode;
                break;

            case 105:
                op = 18;
                break;

            case 140:
                op = eqOpcode;
                break;

            case 141:
                op = 17;
                break;

            default:
                return e;
            }
            tokenizer.getToken();
            e = NodeFactory.obtainCompare(cache, op, e, parseRelational());
        }
    }

    /**
     * Binds tighter than xor and or. Each of the three bitwise levels is a left-associative loop
     * over the level below it.
     */
    private Node parseBitAnd() throws CompileError {
        Node e;
        e = parseEquality();
        while (eat(108)) {
            e = NodeFactory.obtainBinary(cache, 1, e, parseEquality());
        }
        return e;
    }

    private Node parseBitXor() throws CompileError {
        Node e;
        e = parseBitAnd();
        while (eat(124)) {
            e = NodeFactory.obtainBinary(cache, 4, e, parseBitAnd());
        }
        return e;
    }

    private Node parseBitOr() throws CompileError {
        Node e;
        e = parseBitXor();
        while (eat(127)) {
            e = NodeFactory.obtainBinary(cache, 3, e, parseBitXor());
        }
        return e;
    }

    /**
     * Each token 109 wraps the running tree in a LogicalAndNode. The compiler is passed in, so
     * branch code can be generated when the node is emitted.
     */
    private Node parseLogicalAnd() throws CompileError {
        Node e;
        e = parseBitOr();
        while (eat(109)) {
            Node right = parseBitOr();
            LogicalAndNode pooled = (LogicalAndNode) cache.get(24);
            if (pooled != null) {
                pooled.reset(cache, compiler, e, right);
                e = pooled;
            } else {
                e = new LogicalAndNode(compiler, e, right);
            }
        }
        return e;
    }

    // Assignment expression
    private Node parseAssignment() throws CompileError {
        // Handles logical or, the conditional and the assignments in one method. The conditional's
        // branches recurse into parseAssignment, so "a ? b : c ? d : e" nests in the else-branch.
        // The result is unwrapped with the current emitter before it is returned.
        Node e;

        e = parseLogicalAnd();
        while (eat(128)) {
            Node right = parseLogicalAnd();
            LogicalOrNode pooled = (LogicalOrNode) cache.get(33);
            if (pooled != null) {
                pooled.reset(cache, compiler, e, right);
                e = pooled;
            } else {
                e = new LogicalOrNode(compiler, e, right);
            }
        }

        // A conditional can follow the chain of or operators. Its value then becomes the left side
        // checked for assignment operators below.
        if (eat(121)) {
            Node trueCase = parseAssignment();
            expect(119);
            Node falseCase = parseAssignment();
            ConditionalNode pooled = (ConditionalNode) cache.get(21);
            if (pooled != null) {
                pooled.reset(cache, compiler, e, trueCase, falseCase);
                e = pooled;
            } else {
                e = new ConditionalNode(compiler, e, trueCase, falseCase);
            }
        }

        // The assignment loop starts from the condition or operator tree built above.
        Node assignment = e;

        for (;;) {
            byte op;
            int tt = tokenizer.peekToken();
            switch (tt) {
            case 139:
                // Plain assignment
                tokenizer.getToken();
                // The right side is a full recursive parseAssignment, so "a = b = c" becomes a =
                // (b = c). The recursive call consumes every later assignment operator, so the
                // next round ends at the default branch.
                assignment = NodeFactory.obtainAssign(cache, assignment, parseAssignment());
                continue;

            case 134:
                op = 0;
                break;

            case 102:
                op = -126;
                break;

            case 114:
                op = 89;
                break;

            case 118:
                op = 24;
                break;

            case 107:
                op = 88;
                break;

            case 137:
                op = 87;
                break;

            case 145:
                op = 127;
                break;

            case 147:
                op = -118;
                break;

            case 110:
                op = 1;
                break;

            case 125:
                op = 4;
                break;

            case 129:
                op = 3;
                break;

            default:
                // Only here does the loop end. Each recursive call unwraps its own result in the
                // same way.
                return assignment.unwrap(code);
            }
            tokenizer.getToken();
            // Compound operators reuse the binary opcodes of the arithmetic parsers. For example,
            // token 134 maps to op 0, the same as token 132 in parseAdditive.
            assignment = NodeFactory.obtainCompoundAssign(cache, op, assignment, parseAssignment());
        }
    }

    // Expression:
    // AssignmentExpression
    // Expression , AssignmentExpression
    private Node parseExpression() throws CompileError {
        // Lowest precedence and left-associative: "a, b, c" becomes CommaNode(CommaNode(a, b), c).
        Node e;
        e = parseAssignment();
        while (eat(115)) {
            Node right = parseAssignment();
            CommaNode pooled = (CommaNode) cache.get(11);
            if (pooled != null) {
                pooled.reset(cache, e, right);
                e = pooled;
            } else {
                e = new CommaNode(e, right);
            }
        }
        return e;
    }

    /**
     * Named scopes are registered while they are in force, so "a: a: x;" fails, while "a: x; a:
     * y;" works because popScope removes the first label. Unnamed scopes are never registered.
     */
    private void pushScope(String name) throws CompileError {
        if ((name != null) && (scopeTable.get(name) != null)) {
            throw new CompileError(Resources.getString(J2SEConstants.compilerDuplicateLabel), name);
        }
        scope = new Scope(compiler, scope, name);
        if (name != null) {
            scopeTable.put(name, scope);
        }
    }

    /**
     * Must pair with a pushScope on the same scope. It removes the name from the table and makes
     * the parent the current scope.
     */
    private void popScope() {
        String name = scope.getName();
        if (name != null) {
            scopeTable.remove(name);
        }
        scope = scope.getParent();
    }

    /**
     * Allocate a node for a new temporary local slot
     */
    private SlotNode newLabel() {
        // Takes the next slot id from the current emitter and wraps it in a SlotNode, reusing kind
        // 18 from the cache when one is available. The callers store to the id with op 122 and
        // read it back with op 46.
        int stackSlot = code.nextSlotId();
        SlotNode v = (SlotNode) cache.get(18);
        if (v != null) {
            v.reset(cache, stackSlot);
            return v;
        }
        return new SlotNode(stackSlot);
    }
}
