/*
 * Halts work by throwing a ThreadDeath, which unwinds the stack unless caught. Each instance is
 * either a plain abort or an exit that carries an explicit option and status.
 */
package solmetia.exceptions;

public class Abort extends ThreadDeath{
    // -1000 marks an abort that carries no explicit exit option or status
    private final int exit_option;
    private final int exit_status;
    /**
     * True for both plain-abort constructors, and false only when built with explicit exit codes.
     */
    private final boolean is_abort;

    public Abort(){
        super();

        this.exit_option = -1000;
        this.exit_status = -1000;
        this.is_abort = true;
    }

    /**
     *
     * @param msg ignored
     */
    public Abort(String msg){
        super();

        this.exit_option = -1000;
        this.exit_status = -1000;
        this.is_abort = true;
    }

    public Abort(int exit_option, int exit_status) {
        super();

        this.exit_option = exit_option;
        this.exit_status = exit_status;
        this.is_abort = false;
    }
}
