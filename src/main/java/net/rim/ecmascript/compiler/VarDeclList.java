package net.rim.ecmascript.compiler;

/**
 * The bindings of one var or const statement with more than one binding.
 */
final class VarDeclList extends NodeList {
    VarDeclList() {
        super(46);
    }

    @Override
    final void emitDiscard(CodeEmitter emitter) {
        for (int i = 0, n = size(); i < n; i++) {
            get(i).emitDiscard(emitter);
        }
    }
}
