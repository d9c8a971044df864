package com.tordetix.core.script;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Test-side assembler for ETF images (format and opcodes: VM's class comment; system call ids:
 * VMExcutor's). Functions are named; CALL takes a name (own function or import), jumps take a
 * label of the same function, PUSHS a string that becomes a constant. Example:
 * <pre>
 * EtfBuilder b = new EtfBuilder().lib("util").imp("util", "twice");
 * b.fn("main", 0, 1).push(3).call("twice", 1).ret();
 * b.entry(0, "main");
 * byte[] gz = b.gz();
 * </pre>
 */
public class EtfBuilder
{
    public static final int NOP = 0x00, POP = 0x03, DUP = 0x04, ADD = 0x10, SUB = 0x11, MUL = 0x12,
        DIV = 0x13, MOD = 0x14, NEG = 0x15, AND = 0x16, OR = 0x17, XOR = 0x18, SHL = 0x19, SHR = 0x1A,
        USHR = 0x1B, LNOT = 0x1C, EQ = 0x20, NE = 0x21, LT = 0x22, LE = 0x23, GT = 0x24, GE = 0x25;

    private final List<String> libs = new ArrayList<String>();
    private final List<String> strings = new ArrayList<String>();
    private final List<String> globals = new ArrayList<String>();
    private final List<Fn> fns = new ArrayList<Fn>();
    private final List<String[]> imports = new ArrayList<String[]>();
    private final Map<Integer, String> entries = new HashMap<Integer, String>();
    private final ByteArrayOutputStream code = new ByteArrayOutputStream();
    /** Patches: code position, function, label or function name, kind (0 jump, 1 call). */
    private final List<Object[]> fixups = new ArrayList<Object[]>();

    /** Imports the library name (its order is its index). */
    public EtfBuilder lib(String name)
    {
        libs.add(name);
        return this;
    }

    /** Imports function name of a library already added with lib. */
    public EtfBuilder imp(String lib, String name)
    {
        imports.add(new String[] { lib, name });
        return this;
    }

    /** Entry n (0..6) runs the named function. */
    public EtfBuilder entry(int n, String fn)
    {
        entries.put(n, fn);
        return this;
    }

    /** Starts a function; its code follows through the returned Fn. */
    public Fn fn(String name, int nParams, int nLocals)
    {
        Fn f = new Fn(name, nParams, nLocals, code.size());
        fns.add(f);
        return f;
    }

    /** The function ref a script would store (own functions from 1, then imports). */
    public int ref(String name)
    {
        for (int i = 0; i < fns.size(); i++) {
            if (fns.get(i).name.equals(name)) {
                return i + 1;
            }
        }
        for (int i = 0; i < imports.size(); i++) {
            if (imports.get(i)[1].equals(name)) {
                return fns.size() + i + 1;
            }
        }
        throw new IllegalArgumentException("no function " + name);
    }

    private int index(List<String> list, String s)
    {
        int i = list.indexOf(s);
        if (i < 0) {
            list.add(s);
            i = list.size() - 1;
        }
        return i;
    }

    /** The uncompressed image. */
    public byte[] build()
    {
        try {
            byte[] c = code.toByteArray();
            for (Object[] fx : fixups) {
                int pos = (Integer) fx[0];
                if ((Integer) fx[3] == 0) {
                    Integer at = ((Fn) fx[1]).labels.get(fx[2]);
                    if (at == null) {
                        throw new IllegalArgumentException("no label " + fx[2]);
                    }
                    put32(c, pos, at);
                } else {
                    int r = ref((String) fx[2]);
                    c[pos] = (byte) (r >> 8);
                    c[pos + 1] = (byte) r;
                }
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            o.writeInt(VM.MAGIC);
            o.writeByte(libs.size());
            for (String l : libs) {
                o.writeUTF(l);
            }
            o.writeShort(strings.size());
            for (String s : strings) {
                o.writeUTF(s);
            }
            o.writeShort(globals.size());
            o.writeShort(fns.size());
            for (Fn f : fns) {
                o.writeUTF(f.name);
                o.writeByte(f.nParams);
                o.writeByte(f.nLocals);
                o.writeInt(f.offset);
            }
            o.writeShort(imports.size());
            for (String[] im : imports) {
                o.writeByte(libs.indexOf(im[0]));
                o.writeUTF(im[1]);
            }
            int n = entries.isEmpty() ? 0 : java.util.Collections.max(entries.keySet()) + 1;
            o.writeByte(n);
            for (int i = 0; i < n; i++) {
                o.writeShort(entries.containsKey(i) ? ref(entries.get(i)) : 0);
            }
            o.writeInt(c.length);
            o.write(c);
            return bo.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The image gzip-compressed, as packaged files and downloads carry it. */
    public byte[] gz()
    {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            GZIPOutputStream z = new GZIPOutputStream(bo);
            z.write(build());
            z.close();
            return bo.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void put32(byte[] c, int pos, int v)
    {
        c[pos] = (byte) (v >> 24);
        c[pos + 1] = (byte) (v >> 16);
        c[pos + 2] = (byte) (v >> 8);
        c[pos + 3] = (byte) v;
    }

    /** The code of one function. */
    public class Fn
    {
        final String name;
        final int nParams, nLocals, offset;
        final Map<String, Integer> labels = new HashMap<String, Integer>();

        Fn(String name, int nParams, int nLocals, int offset)
        {
            this.name = name;
            this.nParams = nParams;
            this.nLocals = Math.max(nParams, nLocals);
            this.offset = offset;
        }

        private Fn b(int v)
        {
            code.write(v);
            return this;
        }

        private Fn u16(int v)
        {
            return b(v >> 8).b(v);
        }

        private Fn i32(int v)
        {
            return u16(v >>> 16).u16(v);
        }

        /** An operator without operands (ADD, EQ, DUP, ...). */
        public Fn op(int opcode)
        {
            return b(opcode);
        }

        public Fn push(int v)
        {
            return b(0x01).i32(v);
        }

        /** Pushes the heap address of a string constant. */
        public Fn pushs(String s)
        {
            return b(0x02).u16(index(strings, s));
        }

        public Fn lload(int i)
        {
            return b(0x05).b(i);
        }

        public Fn lstore(int i)
        {
            return b(0x06).b(i);
        }

        /** Named image global (slot by first use). */
        public Fn gload(String g)
        {
            return b(0x07).u16(index(globals, g));
        }

        public Fn gstore(String g)
        {
            return b(0x08).u16(index(globals, g));
        }

        public Fn label(String l)
        {
            labels.put(l, code.size());
            return this;
        }

        private Fn jump(int opcode, String l)
        {
            b(opcode);
            fixups.add(new Object[] { code.size(), this, l, 0 });
            return i32(0);
        }

        public Fn jmp(String l)
        {
            return jump(0x30, l);
        }

        public Fn jz(String l)
        {
            return jump(0x31, l);
        }

        public Fn jnz(String l)
        {
            return jump(0x32, l);
        }

        /** Calls a function by name (own or imported) with argc arguments from the stack. */
        public Fn call(String fn, int argc)
        {
            b(0x40);
            fixups.add(new Object[] { code.size(), this, fn, 1 });
            return u16(0).b(argc);
        }

        /** Calls the ref pushed before the arguments. */
        public Fn calli(int argc)
        {
            return b(0x41).b(argc);
        }

        public Fn ret()
        {
            return b(0x42);
        }

        /** System call id with argc arguments from the stack; pushes its result. */
        public Fn sys(int id, int argc)
        {
            return b(0x50).u16(id).b(argc);
        }
    }
}
