/*
 * names and the child nodes are parallel lists kept in step by index; emit reads each pair,
 * telling plain properties from accessors by the type stored in names.
 */
package net.rim.ecmascript.compiler;

import java.util.Vector;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * An object literal: pushnew, then a putfield for each property in order. A getter or setter
 * is a nested function expression, named after its property, installed by calling
 * __defineGetter__ or __defineSetter__ on the object.
 */
final class ObjectLiteralNode extends NodeList {
    private Vector names = new Vector();

    ObjectLiteralNode() {
        super(7);
    }

    final void addProperty(CodeEmitter emitter, String name, Node value) {
        // Both lists grow together here, so index i of names always pairs with child i.
        names.addElement(new Integer(emitter.addName(name)));
        add(value);
    }

    final void setGetter(CodeEmitter function) {
        addAccessor(function, "__defineGetter__");
    }

    final void setSetter(CodeEmitter function) {
        addAccessor(function, "__defineSetter__");
    }

    private void addAccessor(CodeEmitter function, String definer) {
        // For a getter the pair is the function and a NameNode of __defineGetter__, whose string
        // emit reads back as a name.
        names.addElement(function);
        add(new NameNode(definer));
    }

    @Override
    final void emit(CodeEmitter emitter) {
        emitter.emitOp(107, -1);
        for (int i = 0, n = size(); i < n; i++) {
            Object name = names.elementAt(i);
            emitter.emitOp(25, -1);
            // An Integer marks a plain property; anything else is taken to be an accessor
            // function.
            if (name instanceof Integer) {
                get(i).emit(emitter);
                emitter.emitOp(114, ((Integer) name).intValue());
            } else {
                CodeEmitter function = (CodeEmitter) name;
                emitter.emitOp(25, -1);
                emitter.emitOp(34, emitter.addName(((NameNode) get(i)).getString()));
                emitter.emitOp(104, emitter.addString(function.getId()));
                emitter.emitOp(91, function.getIndex());
                emitter.emitOp(6, 2);
                emitter.emitOp(92, -1);
            }
        }
    }

    @Override
    void release(ESObjectCache cache) {
        super.release(cache);
        // Clearing names keeps it the same length as the now empty child list.
        names.removeAllElements();
    }
}
