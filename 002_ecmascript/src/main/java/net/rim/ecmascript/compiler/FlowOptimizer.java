package net.rim.ecmascript.compiler;

import java.util.Vector;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Flow analysis.
 */
final class FlowOptimizer {
    private CodeBuilder emitter;

    private Vector blocks;

    private Compiler compiler;

    FlowOptimizer(final Compiler comp, final CodeBuilder emitter) {
        this.emitter = emitter;
        blocks = emitter.getBlocks();
        compiler = comp;
    }

    /**
     * Marks the blocks reachable from <code>blk</code>. Below a recursion depth of 50 the successors are queued in
     * <code>vec</code> instead of being visited.
     */
    private void collect(final BranchNode blk, final int depth, final Vector vec) {

        BranchNode succ;
        Label sucLabel;
        int idx;

        // The mark stops cycles and repeat visits.
        if (blk.isMarked()) {
            return;
        }
        blk.setMarked(true);
        for (idx = blk.successorCount() - 1; idx >= 0; idx--) {
            sucLabel = blk.getSuccessor(idx);
            succ = sucLabel.getTarget();
            // Recursion stops at depth 50. Further successors are queued in vec, and optimize
            // drains it starting again from depth 0.
            if (depth >= 50) {
                vec.addElement(succ);
            } else {
                collect(succ, depth + 1, vec);
            }
        }
    }

    final void optimize() {
        boolean changed;
        int i;
        Object tmp;
        BranchNode next;
        // Repeats while redirect replacement or simplify changed something. Linking empty jumps
        // and removing unreachable blocks do not by themselves force another pass.
        do {
            changed = false;
            boolean merged = false;

            for (i = blocks.size() - 1; i >= 0; i--) {
                tmp = blocks.elementAt(i);
                if (tmp instanceof RedirectBlock) {
                    final RedirectBlock red = (RedirectBlock) tmp;
                    next = red.getLabel().getTarget();
                    // A redirect whose label leads to an empty ReturnNode2 is replaced in place by
                    // its redirect block.
                    if (next instanceof ReturnNode2) {
                        if (next.isEmpty()) {
                            blocks.setElementAt(red.getRedirect(), i);
                            merged = true;
                        }
                    }
                }
            }
            if (merged) {
                changed = true;
            }

            for (i = blocks.size() - 1; i >= 0; i--) {
                tmp = blocks.elementAt(i);
                if (tmp instanceof JumpNode) {
                    final JumpNode block = (JumpNode) tmp;
                    if (block.isEmpty()) {
                        // An empty jump's label is linked to its target, so JumpNode.simplify can
                        // follow getNext() past it.
                        block.getNext().linkNext(block.getTarget());
                    }
                }
            }

            merged = false;
            for (i = blocks.size() - 1; i >= 0; i--) {
                if (((BranchNode) blocks.elementAt(i)).simplify()) {
                    merged = true;
                }
            }
            if (merged) {
                changed = true;
            }

            // drop the blocks that cannot be reached from the first one
            if (blocks.size() != 0) {
                for (i = blocks.size() - 1; i >= 0; i--) {
                    ((BranchNode) blocks.elementAt(i)).setMarked(false);
                }

                // Block 0 is the entry point. Only blocks reachable from it survive.
                next = (BranchNode) blocks.elementAt(0);
                final ESObjectCache pool = ESObjectCache.getInstance();
                final Vector vec = pool.getVector();
                collect(next, 0, vec);
                while (vec.size() != 0) {
                    final int last = vec.size() - 1;
                    next = (BranchNode) vec.elementAt(last);
                    vec.removeElementAt(last);
                    collect(next, 0, vec);
                }
                pool.recycleVector(vec);

                for (i = blocks.size() - 1; i >= 0; i--) {
                    final BranchNode blk = (BranchNode) blocks.elementAt(i);
                    if (!blk.isMarked()) {
                        // Iterating from the end keeps the indices below i valid after a removal.
                        blocks.removeElement(blk);
                    }
                }
            }
        } while (changed);

        // prepare and link run only in neither compact nor debug mode. finish always runs.
        if (!compiler.isCompact() && !compiler.isDebug()) {
            for (i = blocks.size() - 1; i >= 0; i--) {
                ((BranchNode) blocks.elementAt(i)).prepare(emitter);
            }

            for (i = blocks.size() - 1; i >= 0; i--) {
                ((BranchNode) blocks.elementAt(i)).link(emitter);
            }
        }
        for (i = blocks.size() - 1; i >= 0; i--) {
            ((BranchNode) blocks.elementAt(i)).finish(emitter);
        }

        if (compiler.isDebug()) {
            emitter.beginStore();
        }
    }
}
