/*
 * Parses a Java class file into memory, can rewrite the bytecode of a getLicenseKey method so it
 * loads a different string constant, and writes the class back out. read fills the fields in
 * class-file order and hands constant pool entries, members and attributes to ConstantPoolEntry,
 * MemberInfo and Attribute2, which receive this object so they can resolve pool indexes.
 * patchStringField finds a String field, asks it for the pool index of the new value, and passes
 * that index to patchGetLicenseKeyCode, which walks the method's bytecode one instruction at a
 * time. write must mirror read exactly, since any skipped or extra value shifts every later byte
 * of the output.
 */
package com.quarilix.util.license;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Utility class used to modify string constants in a Java class file.
 * This class should be kept up to date with the Java JVM specification.
 */
public class NdClass {
    /**
     * Class file contents
     */
    private int magic;
    private int minorVersion;
    private int majorVersion;
    /**
     * Indexed directly by constant pool index; write starts at index 1 and skips null slots, so
     * slot 0 and any empty slot are expected to hold null.
     */
    private ConstantPoolEntry[] constantPool;
    private int accessFlags;
    /**
     * Constant pool index of the CONSTANT_Class entry for this class, followed by getPackageName.
     */
    private int thisClassIndex;
    private int superClassIndex;
    /**
     * Each element is a constant pool index naming one implemented interface, kept in file order.
     */
    private int[] interfaceIndexes;
    private MemberInfo[] fields;
    private MemberInfo[] methods;
    private Attribute2[] attributes;

    /*
     * JVM opcodes
     */
    static final int OPCODE_BIPUSH = 0x10;
    static final int OPCODE_SIPUSH = 0x11;
    static final int OPCODE_LDC = 0x12;
    static final int OPCODE_LDC_W  = 0x13;
    static final int OPCODE_LDC2_W  = 0x14;
    static final int OPCODE_ILOAD  = 0x15;
    static final int OPCODE_LLOAD  = 0x16;
    static final int OPCODE_FLOAD  = 0x17;
    static final int OPCODE_DLOAD  = 0x18;
    static final int OPCODE_ALOAD  = 0x19;
    static final int OPCODE_ISTORE  = 0x36;
    static final int OPCODE_LSTORE  = 0x37;
    static final int OPCODE_FSTORE  = 0x38;
    static final int OPCODE_DSTORE  = 0x39;
    static final int OPCODE_ASTORE  = 0x3a;
    static final int OPCODE_IINC  = 0x84;
    static final int OPCODE_IFEQ  = 0x99;
    static final int OPCODE_IFNE  = 0x9a;
    static final int OPCODE_IFLT  = 0x9b;
    static final int OPCODE_IFGE  = 0x9c;
    static final int OPCODE_IFGT  = 0x9d;
    static final int OPCODE_IFLE  = 0x9e;
    static final int OPCODE_IF_ICMPEQ  = 0x9f;
    static final int OPCODE_IF_ICMPNE  = 0xa0;
    static final int OPCODE_IF_ICMPLT  = 0xa1;
    static final int OPCODE_IF_ICMPGE  = 0xa2;
    static final int OPCODE_IF_ICMPGT  = 0xa3;
    static final int OPCODE_IF_ICMPLE  = 0xa4;
    static final int OPCODE_IF_ACMPEQ  = 0xa5;
    static final int OPCODE_IF_ACMPNE  = 0xa6;
    static final int OPCODE_GOTO  = 0xa7;
    static final int OPCODE_JSR  = 0xa8;
    static final int OPCODE_RET  = 0xa9;
    static final int OPCODE_TABLESWITCH  = 0xaa;
    static final int OPCODE_LOOKUPSWITCH = 0xab;
    static final int OPCODE_GETSTATIC = 0xb2;
    static final int OPCODE_PUTSTATIC = 0xb3;
    static final int OPCODE_GETFIELD = 0xb4;
    static final int OPCODE_PUTFIELD = 0xb5;
    static final int OPCODE_INVOKEVIRTUAL = 0xb6;
    static final int OPCODE_INVOKESPECIAL = 0xb7;
    static final int OPCODE_INVOKESTATIC = 0xb8;
    static final int OPCODE_INVOKEINTERFACE = 0xb9;
    static final int OPCODE_NEW = 0xbb;
    static final int OPCODE_NEWARRAY = 0xbc;
    static final int OPCODE_ANEWARRAY = 0xbd;
    static final int OPCODE_CHECKCAST = 0xc0;
    static final int OPCODE_INSTANCEOF = 0xc1;
    static final int OPCODE_WIDE = 0xc4;
    static final int OPCODE_MULTIANEWARRAY = 0xc5;
    static final int OPCODE_IFNULL = 0xc6;
    static final int OPCODE_IFNONNULL = 0xc7;
    static final int OPCODE_GOTO_W = 0xc8;
    static final int OPCODE_JSR_W = 0xc9;

    /**
     * Access flags for members
     */
    static final int ACC_PUBLIC = 0x1;
    static final int ACC_PRIVATE = 0x2;
    static final int ACC_PROTECTED = 0x4;
    static final int ACC_STATIC = 0x8;
    static final int ACC_FINAL = 0x10;
    static final int ACC_SYNCHRONIZED = 0x20;
    static final int ACC_VOLATILE = 0x40;
    static final int ACC_TRANSIENT = 0x80;
    static final int ACC_NATIVE = 0x100;
    static final int ACC_INTERFACE = 0x200;
    static final int ACC_ABSTRACT = 0x400;

    /**
     * Access flags for this class
     */
    static final int ACC_CLASS_PUBLIC = 0x1;
    static final int ACC_CLASS_FINAL = 0x10;
    /**
     * ACC_SUPER uses the same bit, 0x20, as ACC_SYNCHRONIZED; which meaning applies depends on
     * whether the flags belong to the class or to a method.
     */
    static final int ACC_SUPER = 0x20;
    static final int ACC_CLASS_INTERFACE = 0x200;
    static final int ACC_CLASS_ABSTRACT = 0x400;

    ConstantPoolEntry[] getConstantPool() {
        return constantPool;
    }

    /**
     * Replaces the pool that write emits; the new array's length becomes the written pool count,
     * so every index held by fields, methods and code must still point at the intended entries.
     */
    void setConstantPool(ConstantPoolEntry[] cp) {
        constantPool = cp;
    }

    /**
     * Read this class file in.
     */
    public void read(DataInput inStream) throws IOException {
        // The magic number is stored as read and written back unchanged by write.
        magic = inStream.readInt();
        minorVersion = inStream.readUnsignedShort();
        majorVersion = inStream.readUnsignedShort();
        // The count in the file is one more than the number of entries because index 0 is unused;
        // readEntries then reads the entries into this array.
        constantPool = new ConstantPoolEntry[inStream.readUnsignedShort()];
        ConstantPoolEntry.readEntries(inStream, constantPool);
        accessFlags = inStream.readUnsignedShort();
        thisClassIndex = inStream.readUnsignedShort();
        superClassIndex = inStream.readUnsignedShort();
        interfaceIndexes = new int [inStream.readUnsignedShort()];
        for (int i=0; i<interfaceIndexes.length; i++)
            interfaceIndexes[i] = inStream.readUnsignedShort();
        fields = new MemberInfo[inStream.readUnsignedShort()];
        for (int i=0; i<fields.length; i++) {
            // Fields and methods share one layout, so MemberInfo reads both; the order fields,
            // methods, attributes must match the file.
            fields[i] = new MemberInfo(inStream, this);
        }
        methods = new MemberInfo[inStream.readUnsignedShort()];
        for (int i=0; i<methods.length; i++) {
            methods[i] = new MemberInfo(inStream, this);
        }
        attributes = new Attribute2[inStream.readUnsignedShort()];
        for (int i=0; i<attributes.length; i++) {
            attributes[i] = Attribute2.readAttribute(inStream, this);
        }
    }

    /**
     * Write this object out.
     */
    public void write (DataOutput outStream) throws IOException {
        // Mirrors read field for field; writeShort emits the low 16 bits, which is how the
        // unsigned shorts read earlier go back out unchanged.
        outStream.writeInt(magic);
        outStream.writeShort(minorVersion);
        outStream.writeShort(majorVersion);
        outStream.writeShort(constantPool.length);
        // Starts at 1 because index 0 has no entry in the file, and null slots write nothing.
        for (int i=1; i<constantPool.length; i++) {
            ConstantPoolEntry entry = constantPool[i];
            if (entry != null) entry.write(outStream);
        }
        outStream.writeShort(accessFlags);
        outStream.writeShort(thisClassIndex);
        outStream.writeShort(superClassIndex);
        outStream.writeShort(interfaceIndexes.length);
        for (int i=0; i<interfaceIndexes.length; i++) {
            outStream.writeShort(interfaceIndexes[i]);
        }
        outStream.writeShort(fields.length);
        for (int i=0; i<fields.length; i++) {
            fields[i].write(outStream);
        }
        outStream.writeShort(methods.length);
        for (int i=0; i<methods.length; i++) {
            methods[i].write(outStream);
        }
        outStream.writeShort(attributes.length);
        for (int i=0; i<attributes.length; i++) {
            attributes[i].write(outStream);
        }
    }

    /**
     * Patch a static field with a string constant.
     */
    public void patchStringField(String fieldName, String constantValue) {
        // Only the first field whose name matches and whose descriptor is Ljava/lang/String; is
        // used, and the method returns after it whether or not any code was changed.
        for (int i=0; i<fields.length; i++) {
            MemberInfo field = fields[i];
            if (field.getName().equals(fieldName) && field.getDescriptor().equals("Ljava/lang/String;")) {
                // The returned index is used only when positive; 0 or less leaves the bytecode as
                // it was.
                int index = field.findConstantValueIndex(constantValue);
                if (index > 0) {
                    patchGetLicenseKeyCode(fieldName, index);
                }
                return;
            }
        }
        // Reached only when no String field with that name exists; the text comes from the
        // NoFieldInClass entry in NdStrings.
        throw new RuntimeException(NdStrings.format("NoFieldInClass", fieldName));
    }

    /**
     * Get the string at the constant pool index.
     * Returns null if it is not a string.
     */
    private String getStringAt(int index) {
        // The index comes from an LDC operand, so it is at most 255; entries that are not
        // ConstantString, null slots included, give null.
        ConstantPoolEntry entry = constantPool[index];

        if (! (entry instanceof ConstantString)) {
            return null;
        }

        return ((ConstantString)entry).getString();
    }

    /**
     * Patch the code of the method getLicenseKey so that it loads the
     * string constant we patch in the constant pool as the license key.
     */
    private void patchGetLicenseKeyCode(String fieldName, int index) {
        // Every method named getLicenseKey that takes and returns a String is scanned, but the
        // whole method returns as soon as one LDC has been rewritten.
        for (int i=0; i<methods.length; i++) {
            MemberInfo method = methods[i];
            if (!method.getName().equals("getLicenseKey") || !method.getDescriptor().equals("(Ljava/lang/String;)Ljava/lang/String;")) {
                continue;
            }

            // Look for the constant associated with field name and replace
            // the next LDC constant below it
            Attribute2[] attributes = method.getAttributes();
            // Only Code attributes carry bytecode; the method's other attributes are left alone.
            for (int j=0; j<attributes.length; j++) {
                if (attributes[j] instanceof CodeAttribute) {
                    // The code is edited in place and no length or offset is adjusted, because the
                    // new operand has the same one-byte width as the old one.
                    byte[] code = ((CodeAttribute) attributes[j]).getCode();
                    int ip = 0;
                    boolean found = false;
                    // Decodes one instruction per pass: read the opcode, then move ip past its
                    // operands so the next pass lands on an opcode. An opcode missing from the
                    // switch is treated as having no operands and takes one byte.
                    while (ip < code.length) {
                        int opcode = (code[ip++] & 0xff);
                        // WIDE prefixes another opcode and widens its local variable index (and
                        // the IINC constant) to two bytes, so the real opcode is read next and the
                        // flag picks the longer skip below.
                        boolean wide = (opcode == OPCODE_WIDE);
                        if (wide) {
                            opcode = (code[ip++] & 0xff);
                        }
                        switch (opcode) {
                        case OPCODE_BIPUSH:
                        case OPCODE_NEWARRAY:
                            // One operand byte: a byte value for BIPUSH, an array type code for
                            // NEWARRAY.
                            ip++;
                            break;

                        case OPCODE_SIPUSH:
                        case OPCODE_LDC_W:
                        case OPCODE_LDC2_W:
                        case OPCODE_IFEQ:
                        case OPCODE_IFNE:
                        case OPCODE_IFLT:
                        case OPCODE_IFGE:
                        case OPCODE_IFGT:
                        case OPCODE_IFLE:
                        case OPCODE_IF_ICMPEQ:
                        case OPCODE_IF_ICMPNE:
                        case OPCODE_IF_ICMPLT:
                        case OPCODE_IF_ICMPGE:
                        case OPCODE_IF_ICMPGT:
                        case OPCODE_IF_ICMPLE:
                        case OPCODE_IF_ACMPEQ:
                        case OPCODE_IF_ACMPNE:
                        case OPCODE_GOTO:
                        case OPCODE_JSR:
                        case OPCODE_GETFIELD:
                        case OPCODE_PUTFIELD:
                        case OPCODE_GETSTATIC:
                        case OPCODE_PUTSTATIC:
                        case OPCODE_INVOKESTATIC:
                        case OPCODE_INVOKEVIRTUAL:
                        case OPCODE_INVOKESPECIAL:
                        case OPCODE_IFNULL:
                        case OPCODE_IFNONNULL:
                        case OPCODE_NEW:
                        case OPCODE_ANEWARRAY:
                        case OPCODE_CHECKCAST:
                        case OPCODE_INSTANCEOF:
                            // Two operand bytes: a 16-bit value, a branch offset or a constant
                            // pool index.
                            ip += 2;
                            break;

                        case OPCODE_MULTIANEWARRAY:
                            // A two-byte class index followed by a one-byte dimension count.
                            ip += 3;
                            break;

                        case OPCODE_INVOKEINTERFACE:
                        case OPCODE_GOTO_W:
                        case OPCODE_JSR_W:
                            // Four bytes: INVOKEINTERFACE has an index, a count and a zero byte;
                            // GOTO_W and JSR_W have a 32-bit offset.
                            ip += 4;
                            break;

                        case OPCODE_LDC:
                            // LDC has a single operand byte holding a pool index; only string
                            // constants take part in the search, all other constants are passed
                            // over.
                            String currentField = getStringAt(code[ip++] & 0xff);
                            if (currentField != null) {
                                // Until the field name itself has been loaded, string LDCs are
                                // just skipped; the one equal to fieldName sets found.
                                if (!found) {
                                    if (currentField.equals(fieldName))
                                        found = true;
                                    break;
                                }
                                else {
                                    // Step back onto the operand byte and overwrite it, so the
                                    // first string LDC after the name loads the new constant.
                                    // Example: for an LDC at offset 10, ip is 12 after its operand
                                    // is read, goes back to 11, and code[11] gets the new index.
                                    ip--;
                                    code[ip] = (byte)(index & 0xff);
                                    return;
                                }
                            }
                            break;

                        case OPCODE_ILOAD:
                        case OPCODE_LLOAD:
                        case OPCODE_FLOAD:
                        case OPCODE_DLOAD:
                        case OPCODE_ALOAD:
                        case OPCODE_ISTORE:
                        case OPCODE_LSTORE:
                        case OPCODE_FSTORE:
                        case OPCODE_DSTORE:
                        case OPCODE_ASTORE:
                        case OPCODE_RET:
                            // The local variable index is one byte, or two after WIDE.
                            ip += (wide ? 2 : 1);
                            break;

                        case OPCODE_IINC:
                            // IINC carries an index and a signed constant: one byte each normally,
                            // two each after WIDE.
                            ip += (wide ? 4 : 2);
                            break;

                        case OPCODE_TABLESWITCH:
                            // Operands start at the next multiple of 4 counted from the start of
                            // the code array; ip already points past the opcode, so an opcode at
                            // offset 5 leaves ip at 6, which is padded by 2 to 8.
                            if ((ip % 4) != 0)    // skip padding
                                ip += 4 - (ip % 4);
                            ip += 4;              // skip default
                            int low = ((code[ip++] & 0xff) << 24)     |
                                      ((code[ip++] & 0xff) << 16)     |
                                      ((code[ip++] & 0xff) << 8)      |
                                       (code[ip++] & 0xff);
                            int high = ((code[ip++] & 0xff) << 24)    |
                                       ((code[ip++] & 0xff) << 16)    |
                                       ((code[ip++] & 0xff) << 8)     |
                                       (code[ip++] & 0xff);    
                            // One 4-byte offset per value from low to high; for example low 1 and
                            // high 3 skip 12 bytes.
                            ip += (high - low + 1) * 4;
                            break;

                        case OPCODE_LOOKUPSWITCH:
                            if ((ip % 4) != 0)    // skip padding
                                ip += 4 - (ip % 4);
                            ip += 4;              // skip default
                            // Each match-and-offset pair is 8 bytes, so the count is multiplied by
                            // 8; for example 3 pairs skip 24 bytes.
                            int npairs = (((code[ip++] & 0xff) << 24) |
                                          ((code[ip++] & 0xff) << 16) |
                                          ((code[ip++] & 0xff) << 8)  |
                                           (code[ip++] & 0xff)) * 8;
                            ip += npairs;
                            break;
                        }
                    }
                }
            }
        }
    }

    public String getPackageName() {
        // Follows thisClassIndex to the CONSTANT_Class entry and then its name index to the UTF-8
        // entry; the result is the full internal class name with slashes, such as
        // com/quarilix/util/license/NdClass.
        int classNameIndex = ((ConstantClass) constantPool[thisClassIndex]).getNameIndex();
        return ((ConstantUtf8) constantPool[classNameIndex]).getValue();
    }

    public boolean isPublic() {
        // ACC_PUBLIC and ACC_CLASS_PUBLIC are the same bit, so either one tests the class flag.
        return ((accessFlags & ACC_PUBLIC) == ACC_PUBLIC);
    }

    /**
     * The constructor reads the whole class, so an instance is always fully populated before any
     * other method runs.
     */
    public NdClass(DataInput data) throws IOException {
        read(data);
    }

    /**
     * Diagnostic entry point: prints the name, the result of getPackageName and the public flag
     * for each path given; a failing file prints its stack trace and the loop moves on to the next
     * one.
     */
    public static void main (String[] args) {
        if (args.length < 1) {
            // Only prints usage; with no arguments the loop below does nothing and main returns
            // normally.
            System.out.println("Usage: com.quarilix.util.license.NdClass <class file>");
        }
        for (int i=0; i<args.length; i++) {
            try {
                DataInputStream inStream = new DataInputStream(new BufferedInputStream(new FileInputStream(args[i])));
                NdClass ndClass = new NdClass(inStream);
                System.out.println("Class " + args[i] + "\nPackage " + ndClass.getPackageName() + "\nPublic :" + ndClass.isPublic());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
