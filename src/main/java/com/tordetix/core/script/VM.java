package com.tordetix.core.script;

/**
 * Script virtual machine: loads an ETF image and runs its functions. The statics hold what all
 * VMs share: the object heap that turns Java objects into int addresses, the system-wide named
 * globals and the registry of library VMs.
 */
public class VM
{
    /** Library name under which registerLibrary files this VM; null for non-library VMs. */
    public String gtlName;

    /** Names of the libraries the loaded image imports; filled by loadETF, never null after it. */
    public String[] libNames;

    /**
     * Puts a Java object on the heap as a temporary the VM reclaims itself; null gives 0.
     */
    public static int makeTempObject(Object o)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Heap address for an event parameter (vm null: a static entry freed by heapFreeStatic) or
     * for a callback argument of vm (freed with free). A null object gives 0.
     */
    public static int realize(VM vm, Object o)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * The object at a heap address, or null.
     */
    public static Object getHeapObj(int addr)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Frees the static heap entry at index; an index already free is ignored.
     */
    public static void heapFreeStatic(int index)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Registers a library VM under its gtlName, for link to resolve imports against.
     */
    public static void registerLibrary(VMExcutor lib)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    public static void clearLibrary()
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    public static void setGlobalValue(String name, String value)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    public static void setGlobalValue(String name, int value)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Stores by runtime type: an Integer as an int, anything else as a string.
     */
    public static void setGlobalValue(String name, Object value)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * String value of a system global; callers do not check for null.
     */
    public static String getGlobalString(String name)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Reads only the header of an image, to fill libNames; runs no code.
     */
    public void loadETF(byte[] img)
        throws Exception
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Calls the script function funcRef with params (may be null; copied, never kept) and returns
     * its result; 0 for an unknown ref, a destroyed VM, a pause or an error.
     */
    public int callback(int funcRef, int[] params)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Calls the script function with the given name; 0 when there is none. No other
     * callback(String, array) overload may exist: callers pass a literal null.
     */
    public int callback(String name, int[] params)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

    /**
     * Resumes the paused script process with value as its result; callable from any thread.
     */
    public void continueProcess(int value)
    {
        throw new UnsupportedOperationException("written by issue #4 (Script VM)");
    }

}
