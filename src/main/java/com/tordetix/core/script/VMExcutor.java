package com.tordetix.core.script;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A VM bound to its owner (the GTL that runs it) with the base system calls (ids below 0x5000).
 * The game subclasses it to add its own system calls.
 */
public class VMExcutor
    extends VM
    implements CommandListener
{
    /** The GTL running this VM; null for a throw-away executor. */
    protected Object owner;

    /** Image sets this VM bound as "ui" textures, by name. */
    protected Hashtable localResources;

    public VMExcutor(Object owner)
    {
        this.owner = owner;
    }

    /**
     * Parses the whole image.
     */
    public void init(byte[] img)
        throws Exception
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Resolves the image's imports against the registered libraries.
     */
    public void link()
        throws Exception
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Runs entry point n (0..6); a missing entry does nothing. Throws nothing.
     */
    public void execute(int entry)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * The identical object at a heap address; null for 0.
     */
    public Object followPointer(int addr)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Releases what realize(this, o) returned; 0 is ignored.
     */
    public void free(int addr)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Releases the VM; later execute, callback and continueProcess calls do nothing.
     */
    public void destroy()
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Base system calls. params is a fresh array per call.
     */
    protected int syscall(short func, int[] params)
        throws Exception
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    public void commandAction(Command c, Displayable d)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

}
