package com.tordetix.core.script;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * Script virtual machine: loads an ETF image and runs its functions. The statics hold what all
 * VMs share: the object heap that turns Java objects into int addresses, the system-wide named
 * globals and the registry of library VMs.
 * <p>
 * Heap: an address is an index 1..0xFFFF into one shared table; 0 is null. Temporaries
 * (makeTempObject, realize(vm, o)) are reclaimed when the outermost script run ends; realize(null, o)
 * gives a static entry freed by heapFreeStatic; string constants and what a script keeps belong to
 * its VM until destroy.
 * <p>
 * ETF image (after Zip.inflate), big-endian as DataInputStream reads it:
 * <pre>
 * u32 magic 'ETF1'
 * u8  nLibs,    nLibs x UTF library name          (libNames; loadETF stops here)
 * u16 nStrings, nStrings x UTF                     (string constants, PUSHS k)
 * u16 nGlobals                                     (int globals, GLOAD/GSTORE)
 * u16 nFuncs,   nFuncs x {UTF name ("" = none), u8 nParams, u8 nLocals, u32 code offset}
 * u16 nImports, nImports x {u8 library index, UTF function name}
 * u8  nEntries, nEntries x u16 function ref        (entry 0..6; 0 = none)
 * u32 codeLen,  code
 * </pre>
 * Function refs 1..nFuncs are the image's own functions, nFuncs+1.. its imports (resolved by link).
 * Opcodes (1 byte, operands big-endian): 00 NOP, 01 PUSH i32, 02 PUSHS u16, 03 POP, 04 DUP,
 * 05 LLOAD u8, 06 LSTORE u8, 07 GLOAD u16, 08 GSTORE u16, 10 ADD, 11 SUB, 12 MUL, 13 DIV, 14 MOD,
 * 15 NEG, 16 AND, 17 OR, 18 XOR, 19 SHL, 1A SHR, 1B USHR, 1C LNOT, 20 EQ, 21 NE, 22 LT, 23 LE,
 * 24 GT, 25 GE (push 1/0), 30 JMP u32, 31 JZ u32, 32 JNZ u32 (code offsets), 40 CALL u16 ref u8 argc,
 * 41 CALLI u8 argc (ref popped after the arguments), 42 RET (returns the top, 0 if empty),
 * 50 SYS u16 id u8 argc (arguments in a fresh int[], result pushed). Library code runs with its own
 * strings and globals; its SYS calls go to the executor that started the run.
 */
public class VM
{
    /** Library name under which registerLibrary files this VM; null for non-library VMs. */
    public String gtlName;

    /** Names of the libraries the loaded image imports; filled by loadETF, never null after it. */
    public String[] libNames = new String[0];

    static final int MAGIC = 0x45544631;
    private static final byte FREE = 0, STATIC = 1, TEMP = 2;

    private static Object[] heapObj = new Object[256];
    private static byte[] heapKind = new byte[256];
    private static VM[] heapOwner = new VM[256];
    private static int heapTop = 1;
    private static final Vector freeList = new Vector();
    private static final Vector temps = new Vector();
    private static final IdentityHashMap addrOf = new IdentityHashMap();
    private static int runDepth;
    private static final Object heapLock = new Object();

    private static final Hashtable globals = new Hashtable();
    private static final Hashtable libraries = new Hashtable();

    int[] strAddr = new int[0];
    int[] globalVars = new int[0];
    String[] funcNames = new String[0];
    int[] funcParams, funcLocals, funcOffset;
    int[] importLib;
    String[] importName;
    VM[] importVM;
    int[] importRef;
    int[] entries = new int[0];
    byte[] code = new byte[0];
    boolean destroyed;

    /** The paused process, and a value continueProcess gave for it (maybe before the pause). */
    private Process suspended;
    private boolean resumeReady;
    private int resumeValue;
    /** Set by a system call that pauses the running process. */
    boolean pauseRequested;

    // ---------------------------------------------------------------- heap

    private static int alloc(Object o, byte kind, VM owner)
    {
        int a;
        if (freeList.size() > 0) {
            a = ((Integer) freeList.remove(freeList.size() - 1)).intValue();
        } else {
            if (heapTop > 0xffff) {
                throw new RuntimeException("VM heap full");
            }
            if (heapTop == heapObj.length) {
                int n = Math.min(heapObj.length * 2, 0x10000);
                Object[] no = new Object[n];
                byte[] nk = new byte[n];
                VM[] nw = new VM[n];
                System.arraycopy(heapObj, 0, no, 0, heapTop);
                System.arraycopy(heapKind, 0, nk, 0, heapTop);
                System.arraycopy(heapOwner, 0, nw, 0, heapTop);
                heapObj = no;
                heapKind = nk;
                heapOwner = nw;
            }
            a = heapTop++;
        }
        heapObj[a] = o;
        heapKind[a] = kind;
        heapOwner[a] = owner;
        if (kind == TEMP) {
            temps.addElement(new Integer(a));
        }
        return a;
    }

    private static void release(int a)
    {
        if (a <= 0 || a >= heapTop || heapKind[a] == FREE) {
            return;
        }
        if (addrOf.get(heapObj[a]) != null && ((Integer) addrOf.get(heapObj[a])).intValue() == a) {
            addrOf.remove(heapObj[a]);
        }
        heapObj[a] = null;
        heapKind[a] = FREE;
        heapOwner[a] = null;
        freeList.addElement(new Integer(a));
    }

    /** The address of o if it is already on the heap, else a new entry of that kind. */
    static int put(Object o, byte kind, VM owner)
    {
        if (o == null) {
            return 0;
        }
        synchronized (heapLock) {
            Integer old = (Integer) addrOf.get(o);
            if (old != null) {
                return old.intValue();
            }
            int a = alloc(o, kind, owner);
            addrOf.put(o, new Integer(a));
            return a;
        }
    }

    /**
     * Puts a Java object on the heap as a temporary the VM reclaims itself; null gives 0.
     */
    public static int makeTempObject(Object o)
    {
        return put(o, TEMP, null);
    }

    /**
     * Heap address for an event parameter (vm null: a static entry freed by heapFreeStatic) or
     * for a callback argument of vm (freed with free). A null object gives 0.
     */
    public static int realize(VM vm, Object o)
    {
        if (vm != null || o == null) {
            return makeTempObject(o);
        }
        synchronized (heapLock) {
            return alloc(o, STATIC, null);
        }
    }

    /**
     * The object at a heap address, or null.
     */
    public static Object getHeapObj(int addr)
    {
        synchronized (heapLock) {
            return addr > 0 && addr < heapTop ? heapObj[addr] : null;
        }
    }

    /**
     * Frees the static heap entry at index; an index already free is ignored.
     */
    public static void heapFreeStatic(int index)
    {
        synchronized (heapLock) {
            if (index > 0 && index < heapTop && heapKind[index] == STATIC && heapOwner[index] == null) {
                release(index);
            }
        }
    }

    /** Frees a temporary; other entries stay. */
    static void freeTemp(int addr)
    {
        synchronized (heapLock) {
            if (addr > 0 && addr < heapTop && heapKind[addr] == TEMP) {
                release(addr);
                temps.removeElement(new Integer(addr));
            }
        }
    }

    /** Makes a temporary (or event) entry belong to owner, so it outlives the run. */
    static void keep(int addr, VM owner)
    {
        synchronized (heapLock) {
            if (addr > 0 && addr < heapTop && heapKind[addr] != FREE) {
                if (heapKind[addr] == TEMP) {
                    temps.removeElement(new Integer(addr));
                }
                heapKind[addr] = STATIC;
                heapOwner[addr] = owner;
            }
        }
    }

    /** Frees any entry but another VM's. */
    static void freeOwned(int addr, VM owner)
    {
        synchronized (heapLock) {
            if (addr > 0 && addr < heapTop && (heapOwner[addr] == null || heapOwner[addr] == owner)) {
                temps.removeElement(new Integer(addr));
                release(addr);
            }
        }
    }

    /** Frees everything owner keeps on the heap. */
    static void freeAllOwned(VM owner)
    {
        synchronized (heapLock) {
            for (int a = 1; a < heapTop; a++) {
                if (heapOwner[a] == owner) {
                    release(a);
                }
            }
        }
    }

    private static void enterRun()
    {
        synchronized (heapLock) {
            runDepth++;
        }
    }

    private static void leaveRun()
    {
        synchronized (heapLock) {
            if (--runDepth == 0) {
                for (int i = 0; i < temps.size(); i++) {
                    int a = ((Integer) temps.elementAt(i)).intValue();
                    if (heapKind[a] == TEMP) {
                        release(a);
                    }
                }
                temps.removeAllElements();
            }
        }
    }

    // ---------------------------------------------------------------- libraries and globals

    /**
     * Registers a library VM under its gtlName, for link to resolve imports against.
     */
    public static void registerLibrary(VMExcutor lib)
    {
        libraries.put(lib.gtlName, lib);
    }

    public static void clearLibrary()
    {
        libraries.clear();
    }

    /**
     * Stores by runtime type: an Integer (an int argument boxes to one) as an int, anything else
     * as a string; null removes the name.
     */
    public static void setGlobalValue(String name, Object value)
    {
        if (value == null) {
            globals.remove(name);
        } else {
            globals.put(name, value instanceof Integer ? value : String.valueOf(value));
        }
    }

    /**
     * String value of a system global; callers do not check for null, so an unset name gives "".
     */
    public static String getGlobalString(String name)
    {
        Object v = globals.get(name);
        return v == null ? "" : String.valueOf(v);
    }

    /** Integer or String, or null when unset. */
    static Object getGlobal(String name)
    {
        return globals.get(name);
    }

    // ---------------------------------------------------------------- image

    private static DataInputStream open(byte[] img)
        throws Exception
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(img));
        if (in.readInt() != MAGIC) {
            throw new Exception("not an ETF image");
        }
        return in;
    }

    private static String[] readLibs(DataInputStream in)
        throws Exception
    {
        String[] libs = new String[in.readUnsignedByte()];
        for (int i = 0; i < libs.length; i++) {
            libs[i] = in.readUTF();
        }
        return libs;
    }

    /**
     * Reads only the header of an image, to fill libNames; runs no code.
     */
    public void loadETF(byte[] img)
        throws Exception
    {
        libNames = readLibs(open(img));
    }

    /** Parses the whole image. */
    void load(byte[] img)
        throws Exception
    {
        DataInputStream in = open(img);
        libNames = readLibs(in);
        strAddr = new int[in.readUnsignedShort()];
        for (int i = 0; i < strAddr.length; i++) {
            String s = in.readUTF();
            synchronized (heapLock) {
                strAddr[i] = alloc(s, STATIC, this);
            }
        }
        globalVars = new int[in.readUnsignedShort()];
        int n = in.readUnsignedShort();
        funcNames = new String[n];
        funcParams = new int[n];
        funcLocals = new int[n];
        funcOffset = new int[n];
        for (int i = 0; i < n; i++) {
            funcNames[i] = in.readUTF();
            funcParams[i] = in.readUnsignedByte();
            funcLocals[i] = Math.max(funcParams[i], in.readUnsignedByte());
            funcOffset[i] = in.readInt();
        }
        n = in.readUnsignedShort();
        importLib = new int[n];
        importName = new String[n];
        importVM = new VM[n];
        importRef = new int[n];
        for (int i = 0; i < n; i++) {
            importLib[i] = in.readUnsignedByte();
            importName[i] = in.readUTF();
        }
        entries = new int[in.readUnsignedByte()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = in.readUnsignedShort();
        }
        code = new byte[in.readInt()];
        in.readFully(code);
    }

    /** Resolves imports against the registered libraries. */
    void resolveImports()
        throws Exception
    {
        for (int i = 0; i < importName.length; i++) {
            VM lib = (VM) libraries.get(libNames[importLib[i]]);
            int ref = lib == null ? 0 : lib.findFunction(importName[i]);
            if (ref == 0) {
                throw new Exception("unresolved import " + importName[i]);
            }
            importVM[i] = lib;
            importRef[i] = ref;
        }
    }

    /** The ref of a named function (own first, then imports), 0 when none. */
    int findFunction(String name)
    {
        for (int i = 0; i < funcNames.length; i++) {
            if (funcNames[i].equals(name)) {
                return i + 1;
            }
        }
        for (int i = 0; i < importName.length; i++) {
            if (importName[i].equals(name)) {
                return funcNames.length + i + 1;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- interpreter

    /** One script function activation. */
    private static class Frame
    {
        VM vm;
        int pc;
        int[] locals;
        int base;
    }

    /** A run: its frames and operand stack, parked as a whole when it pauses. */
    private static class Process
    {
        VM exec;
        Vector frames = new Vector();
        int[] stack = new int[64];
        int sp;

        void push(int v)
        {
            if (sp == stack.length) {
                int[] n = new int[sp * 2];
                System.arraycopy(stack, 0, n, 0, sp);
                stack = n;
            }
            stack[sp++] = v;
        }

        int pop()
        {
            return sp > 0 ? stack[--sp] : 0;
        }
    }

    /** Pushes a frame for ref of vm (imports followed); false for an unknown ref. */
    private static boolean enter(Process p, VM vm, int ref, int[] args, int argc)
    {
        while (vm != null && ref > vm.funcNames.length && ref <= vm.funcNames.length + vm.importName.length) {
            int i = ref - vm.funcNames.length - 1;
            ref = vm.importRef[i];
            vm = vm.importVM[i];
        }
        if (vm == null || vm.destroyed || ref <= 0 || ref > vm.funcNames.length) {
            return false;
        }
        Frame f = new Frame();
        f.vm = vm;
        f.pc = vm.funcOffset[ref - 1];
        f.locals = new int[vm.funcLocals[ref - 1]];
        if (args != null) {
            System.arraycopy(args, 0, f.locals, 0, Math.min(Math.min(argc, args.length), vm.funcParams[ref - 1]));
        }
        f.base = p.sp;
        p.frames.addElement(f);
        return true;
    }

    /** Calls ref with params in a new process; its result, 0 when it pauses or fails. */
    int run(int ref, int[] params)
    {
        if (destroyed) {
            return 0;
        }
        Process p = new Process();
        p.exec = this;
        if (!enter(p, this, ref, params, params == null ? 0 : params.length)) {
            return 0;
        }
        return go(p);
    }

    /** Runs the parked process if continueProcess has given its value. */
    void resumeSuspended()
    {
        Process p;
        synchronized (this) {
            if (suspended == null || !resumeReady || destroyed) {
                return;
            }
            p = suspended;
            suspended = null;
            resumeReady = false;
            p.push(resumeValue);
        }
        go(p);
    }

    private int go(Process p)
    {
        enterRun();
        try {
            return interpret(p);
        } catch (Throwable e) {
            System.out.println("VM: script aborted: " + e);
            return 0;
        } finally {
            leaveRun();
        }
    }

    private static int i32(byte[] c, int pc)
    {
        return (c[pc] << 24) | ((c[pc + 1] & 0xff) << 16) | ((c[pc + 2] & 0xff) << 8) | (c[pc + 3] & 0xff);
    }

    private static int u16(byte[] c, int pc)
    {
        return ((c[pc] & 0xff) << 8) | (c[pc + 1] & 0xff);
    }

    private int interpret(Process p)
        throws Exception
    {
        Frame f = (Frame) p.frames.lastElement();
        while (true) {
            VM vm = f.vm;
            byte[] c = vm.code;
            int op = c[f.pc++] & 0xff;
            int a, b;
            switch (op) {
                case 0x00:
                    break;
                case 0x01:
                    p.push(i32(c, f.pc));
                    f.pc += 4;
                    break;
                case 0x02:
                    p.push(vm.strAddr[u16(c, f.pc)]);
                    f.pc += 2;
                    break;
                case 0x03:
                    p.pop();
                    break;
                case 0x04:
                    a = p.pop();
                    p.push(a);
                    p.push(a);
                    break;
                case 0x05:
                    p.push(f.locals[c[f.pc++] & 0xff]);
                    break;
                case 0x06:
                    f.locals[c[f.pc++] & 0xff] = p.pop();
                    break;
                case 0x07:
                    p.push(vm.globalVars[u16(c, f.pc)]);
                    f.pc += 2;
                    break;
                case 0x08:
                    vm.globalVars[u16(c, f.pc)] = p.pop();
                    f.pc += 2;
                    break;
                case 0x15:
                    p.push(-p.pop());
                    break;
                case 0x1C:
                    p.push(p.pop() == 0 ? 1 : 0);
                    break;
                case 0x30:
                    f.pc = i32(c, f.pc);
                    break;
                case 0x31:
                case 0x32:
                    a = p.pop();
                    if ((a == 0) == (op == 0x31)) {
                        f.pc = i32(c, f.pc);
                    } else {
                        f.pc += 4;
                    }
                    break;
                case 0x40:
                case 0x41: {
                    int ref = 0;
                    if (op == 0x40) {
                        ref = u16(c, f.pc);
                        f.pc += 2;
                    }
                    int argc = c[f.pc++] & 0xff;
                    int[] args = new int[argc];
                    for (int i = argc - 1; i >= 0; i--) {
                        args[i] = p.pop();
                    }
                    if (op == 0x41) {
                        ref = p.pop();
                    }
                    if (enter(p, vm, ref, args, argc)) {
                        f = (Frame) p.frames.lastElement();
                    } else {
                        p.push(0);
                    }
                    break;
                }
                case 0x42:
                    a = p.sp > f.base ? p.pop() : 0;
                    p.sp = f.base;
                    p.frames.removeElementAt(p.frames.size() - 1);
                    if (p.frames.isEmpty()) {
                        return a;
                    }
                    p.push(a);
                    f = (Frame) p.frames.lastElement();
                    break;
                case 0x50: {
                    int id = u16(c, f.pc);
                    int argc = c[f.pc + 2] & 0xff;
                    f.pc += 3;
                    int[] args = new int[argc];
                    for (int i = argc - 1; i >= 0; i--) {
                        args[i] = p.pop();
                    }
                    VM exec = p.exec;
                    exec.pauseRequested = false;
                    int r = ((VMExcutor) exec).syscall((short) id, args);
                    if (exec.pauseRequested) {
                        exec.pauseRequested = false;
                        synchronized (exec) {
                            if (!exec.resumeReady) {
                                exec.suspended = p;
                                return 0;
                            }
                            exec.resumeReady = false;
                            r = exec.resumeValue;
                        }
                    }
                    p.push(r);
                    break;
                }
                default:
                    b = p.pop();
                    a = p.pop();
                    p.push(binary(op, a, b));
                    break;
            }
        }
    }

    private static int binary(int op, int a, int b)
    {
        switch (op) {
            case 0x10: return a + b;
            case 0x11: return a - b;
            case 0x12: return a * b;
            case 0x13: return a / b;
            case 0x14: return a % b;
            case 0x16: return a & b;
            case 0x17: return a | b;
            case 0x18: return a ^ b;
            case 0x19: return a << b;
            case 0x1A: return a >> b;
            case 0x1B: return a >>> b;
            case 0x20: return a == b ? 1 : 0;
            case 0x21: return a != b ? 1 : 0;
            case 0x22: return a < b ? 1 : 0;
            case 0x23: return a <= b ? 1 : 0;
            case 0x24: return a > b ? 1 : 0;
            case 0x25: return a >= b ? 1 : 0;
        }
        throw new IllegalStateException("bad opcode " + op);
    }

    // ---------------------------------------------------------------- entry points

    /**
     * Calls the script function funcRef with params (may be null; copied, never kept) and returns
     * its result; 0 for an unknown ref, a destroyed VM, a pause or an error.
     */
    public int callback(int funcRef, int[] params)
    {
        return run(funcRef, params);
    }

    /**
     * Calls the script function with the given name; 0 when there is none. No other
     * callback(String, array) overload may exist: callers pass a literal null.
     */
    public int callback(String name, int[] params)
    {
        return name == null ? 0 : run(findFunction(name), params);
    }

    /**
     * Resumes the paused script process with value as its result; callable from any thread. It
     * only records the value: the process goes on at this VM's next execute, on the game thread.
     */
    public synchronized void continueProcess(int value)
    {
        resumeReady = true;
        resumeValue = value;
    }

    /** Drops a value continueProcess gave before an asynchronous start. */
    synchronized void arm()
    {
        resumeReady = false;
    }

    /** Frees what this VM owns and makes it inert. */
    void release()
    {
        synchronized (this) {
            destroyed = true;
            suspended = null;
        }
        freeAllOwned(this);
    }
}
