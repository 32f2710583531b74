package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * A call f(args). The stack gets this, the function, then the arguments: a name pushes the
 * object it is found on and its value (getname_this), a property reference its object and the
 * property, anything else the global object and its value. A call of the name eval is call_eval.
 */
final class CallNode extends BinaryNode {
    CallNode(Node function, Node args) {
        super(3, function, args);
    }

    @Override
    final void emit(CodeEmitter emitter) {
        int op = 6;
        if (left instanceof ValueNode) {
            int name = ((ValueNode) left).resolve(emitter);
            if ("eval".equals(emitter.getId(name))) {
                emitter.setEval();
                op = 5;
            }
            emitter.emitOp(41, name);
        } else if (left instanceof NameReference) {
            ((NameReference) left).child.emit(emitter);
            emitter.emitOp(25, -1);
            emitter.emitOp(34, ((NameReference) left).getNameIndex());
        } else if (left instanceof ElementRefNode) {
            ((ElementRefNode) left).left.emit(emitter);
            emitter.emitOp(25, -1);
            ((ElementRefNode) left).right.emit(emitter);
            emitter.emitOp(33, -1);
        } else {
            emitter.emitOp(103, -1);
            left.emit(emitter);
        }
        int count = 0;
        if (right != null) {
            right.emit(emitter);
            count = ((NodeList) right).size();
        }
        emitter.emitOp(op, count);
    }
}
