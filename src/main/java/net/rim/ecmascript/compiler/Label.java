package net.rim.ecmascript.compiler;

/**
 * Label defining a logical destination for jumps.
 */
final class Label {

    private boolean resolved;
    private Instruction target;
    private Label link;
    private int number;

    /**
     * Creates a label for the specified compiler.
     * 
     * @param compiler
     *        specifies the compiler to which to add this label
     */
    Label(Compiler compiler) {

        // Every label is registered with the compiler as soon as it is created.
        compiler.registerLabel(this);
    }

    /**
     * Sets the number for this label.
     * 
     * @param number
     *        number to be given to this label
     */
    final void setIndex(int number) {

        this.number = number;
    }

    /**
     * Gets the node representing the destination of this label.
     * 
     * @return    node representing destination
     */
    final Instruction getTarget() {

        return target;
    }

    /**
     * Sets the destination to which this label points.
     * 
     * @param target
     *        node representing destination
     */
    final void setTarget(Instruction target) {

        this.target = target;
    }

    /**
     * Gets the value indicating whether this label is resolved.
     * 
     * @return   value indicating resolution
     */
    final boolean isMarked() {

        return resolved;
    }

    /**
     * Sets the resolution state of the label to true.
     */
    final void mark() {

        resolved = true;
    }

    /**
     * Link another label to this one.
     * 
     * @param next
     *        label to be linked
     */
    final void linkNext(Label next) {

        // Avoid creating a cycle in the chain of linked labels.
        for (Label other = next; other != null; other = other.link) {
            // Walking from next along its links: if this label is reached, linking would close a
            // loop. For example, A.linkNext(B) where B already links to A is ignored, and A keeps
            // its old link.
            if (other == this)
                return;
        }

        // Any earlier link is replaced; a null next ends the chain here.
        link = next;
    }

    /**
     * Gets the linked label.
     * 
     * @return    the linked label
     */
    final Label getNext() {

        return link;
    }

    /**
     * Print this label to the specified compiler.
     * 
     * @param compiler
     *        the compiler to which to print
     */
    final void print(Compiler compiler) {

        // Prints "L" followed by the number, so label 7 prints L7. The number stays 0 until
        // setIndex is called.
        compiler.print("L" + number);
    }

}
