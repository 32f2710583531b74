/*
 * Verifies a CompiledScript's bytecode and tables, throwing InternalException at the first failed
 * check. Pass 1 decodes every instruction, bounds-checks its operands against the script's tables,
 * tracks register use, and marks instruction starts, branches and jump targets in flags. Pass 2
 * walks those marks and tracks stack depth, requiring the same depth wherever control paths join.
 * Pass 3 verifies nested function declarations and expressions by recursion, which reuses the code
 * and _index fields.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.compiler.ByteCode;
import net.rim.ecmascript.compiler.OpcodeBranches;
import net.rim.ecmascript.compiler.OpcodeStackEffect;
import net.rim.ecmascript.compiler.OpcodeStackRequired;
import net.rim.ecmascript.compiler.OperandTypes;

/**
 * Verifies bytecode
 * 
 */
final class BytecodeVerifier {
  /**
   * Bound for local-variable operands; the same bound applies to every nested script verified
   * through the recursive calls.
   */
  private int localCount;
  private byte[] code;
  /**
   * Read cursor into code, advanced by the read helpers; pass 2 moves it to each instruction start
   * before rereading operands.
   */
  private int _index;

  BytecodeVerifier(int localCount) {
    this.localCount = localCount;
  }

  private static void check(boolean b) throws InternalException {
    if (b)
      return;
    throw new InternalException();
  }

  private int readSignedByte() {
    return code[_index++];
  }

  private int readUnsignedByte() {
    return code[_index++] & 0xff;
  }

  /**
   * Operands are big-endian: bytes 0x01 0x02 give 256 + 2 = 258, since Java evaluates the
   * high-byte read first.
   */
  private int readUnsignedShort() {
    return (readUnsignedByte() << 8) + readUnsignedByte();
  }

  public final void verify(CompiledScript script) throws InternalException {
    // Checks that given script has valid code, constants, label tables, jump
    // tables, and so on
    try {
      code = script.bytecode;
      int codeLength = code.length;
      int numConstants = script.constantCount;
      int numNames = script.variableNames.length;
      int numJumpTargets = script.jumpTargets.length;
      int numLabelSets = script.labels.length;
      int numRegisters = script.stackBase;
      int numLiterals = script.literals.length;
      int maxStackRegister = script.stackLimit;
      // Bit 1 marks a jump target, 2 an instruction start, 4 a known stack depth and 8 a branch;
      // bits 4 to 15 hold that depth. The extra slot lets pass 2 visit index codeLength.
      char[] flags = new char[codeLength + 1];
      _index = 0;

      int opcode = 0;

      check(codeLength != 0);

      // Pass 1: Checks single instruction. First of all, check that all bytes
      // make up a valid instruction sequence.
      // For each instruction, verify referenced local variables,
      // constants, etc exist, in addition to all jump targets, and check
      // consistent register usage. Also, for the second verification pass,
      // we mark the first byte of every instruction, and every jump target.
      check(script.stackBase <= script.stackLimit);
      // register states: 1 and 2 mark two kinds of use that must not be mixed
      byte[] registerFlags = new byte[numRegisters];
      boolean needsScope = false;

      while (_index < codeLength) {
        int instructionIndex = _index;

        flags[_index] |= 2;

        if (ByteCode.requiresScope(opcode = readUnsignedByte()))
          needsScope = true;

        check(opcode < 145);

        int branchKind = OpcodeBranches.get(opcode);

        switch (OperandTypes.get(opcode)) {
        default:
          check(false);
          break;

        case 0: {
          int v;
          check((v = readSignedByte()) >= 0 && v < localCount);
          readUnsignedByte();
          break;
        }

        case 1: {
          int v;
          check((v = readSignedByte()) >= 0 && v < localCount);
          break;
        }

        case 2: {
          int nc;
          check((nc = readSignedByte()) >= 0 && nc < numConstants);
          break;
        }

        case 3:
          readUnsignedByte();
          break;

        // Four operand bytes are skipped unchecked; an overrun past the code fails the check after
        // the loop.
        case 4:
          _index += 4;
          break;

        case 5: {
          int n;
          check((n = readUnsignedShort()) < script.getNumFunctionExpressions());
          break;
        }

        case 6:
          check(readUnsignedShort() < numJumpTargets);
          break;

        case 7: {
          int nl;
          check((nl = readSignedByte()) >= 0 && nl < numLabelSets);
          break;
        }

        case 8:
          check(readUnsignedShort() < numConstants);
          readUnsignedByte();
          break;

        case 9: {
          int v;
          check((v = readUnsignedShort()) < numRegisters);
          // Register use is checked in code order: a type 14 instruction marks a register 1, after
          // which only branch-kind-2 type 9 instructions may use it; any other use marks it 2, and
          // a register marked 2 can never become 1.
          if (branchKind == 2) {
            check(registerFlags[v] == 1);
          } else {
            check(registerFlags[v] != 1);
            registerFlags[v] = 2;
          }
          break;
        }

        case 10:
          readUnsignedByte();
          break;

        case 11: {
          int v;
          check((v = readSignedByte()) >= 0 && v < numRegisters);
          check(registerFlags[v] != 1);
          registerFlags[v] = 2;
          break;
        }

        case 12:
          check(readUnsignedShort() < numConstants);
          break;

        case 13: {
          int t;
          check((t = readUnsignedShort()) < codeLength);
          flags[t] |= 1;
          // opcode 110 enters its target with a known stack depth of 1
          if (opcode == 110)
            flags[t] |= 0x14;
          break;
        }

        case 14: {
          int a;
          check((a = readUnsignedShort()) < numRegisters);
          int o1;
          check((o1 = readUnsignedShort()) < codeLength);
          flags[o1] |= 1;
          check(registerFlags[a] != 2);
          registerFlags[a] = 1;
          break;
        }

        case 15: {
          int nc;
          check((nc = readSignedByte()) >= 0 && nc < numConstants);
          readSignedByte();
          break;
        }

        case 16:
          break;

        case 17: {
          int nle;
          check((nle = readSignedByte()) >= 0 && nle < numLiterals);
          break;
        }

        case 18:
          readUnsignedShort();
          break;

        case 20:
          check(readUnsignedShort() < numLabelSets);
          break;

        case 21: {
          int nv;
          check((nv = readSignedByte()) >= 0 && nv < numNames);
          break;
        }

        case 22: {
          int t;
          // Relative target counted from the byte after the offset: with _index 11 after the read
          // and offset -5, the target is 6. A negative target throws an index exception, which
          // becomes a verify failure below.
          check((t = _index + readSignedByte()) < codeLength);
          flags[t] |= 1;
          break;
        }

        case 23:
          check(readUnsignedShort() < numLiterals);
          break;

        case 24:
          check(readUnsignedShort() < localCount);
          break;

        case 25:
          check(readUnsignedShort() < localCount);
          readUnsignedByte();
          break;

        case 26:
          _index += 2;
          break;

        case 27:
          check(readUnsignedShort() < numLiterals);
          readUnsignedByte();
          break;
        }

        // Bit 8 makes pass 2 record or compare the stack depth at this instruction's target.
        if (branchKind != 0)
          flags[instructionIndex] |= 8;
      }

      if (needsScope)
        check(script.hasScope);

      // The last instruction's operands must end exactly at codeLength.
      check(_index == codeLength);

      // Pass 2: Checks instruction sequence, weeding out jump targets
      // inside multi-byte instructions, checking these jumps target valid
      // instructions,
      // stack depth consistency across code, and consistent stack depth
      // within each instruction.

      boolean havejump = false;
      int depth = 0;
      for (int i = 0; i <= codeLength; i++) {
        char flag;
        // A target that is not an instruction start means a jump into an operand or to codeLength.
        if (((flag = flags[i]) & 2) == 0) {
          check((flag & 1) == 0);
        } else {
          // After a fall-through, the arriving depth must equal the recorded one; after a
          // non-falling transfer only the recorded depth counts. With none recorded, the depth
          // must be 0 and is stored.
          if ((flag & 1) != 0) {
            int depth2 = -1;
            if (havejump)
              havejump = false;
            else
              depth2 = depth;
            if ((flag & 4) != 0)
              depth = (flag & 0xfff0) >> 4;
            else {
              check(depth == 0);
              flags[i] = (char) (flag | 1 | 4 | (depth << 4));
            }

            if (depth2 != -1)
              check(depth2 == depth);
          }
          opcode = code[i];
          _index = i + 1;
          int operandType;
          int stackEffect;
          int stackRequired;
          switch (operandType = OperandTypes.get(opcode)) {
          case 3:
            // Variable-arity pop: an operand of 2 gives an effect of -3 and requires 3 values.
            stackEffect = -readUnsignedByte() - 1;
            stackRequired = -stackEffect;
            break;

          case 14:
            // Type 14 instructions may run only with at most one value on the stack.
            check(depth <= 1);
            // fall through
          default:
            stackEffect = OpcodeStackEffect.get(opcode);
            stackRequired = OpcodeStackRequired.get(opcode);
            break;

          case 18:
            stackEffect = -readUnsignedShort() - 1;
            stackRequired = -stackEffect;
            break;
          }

          if (opcode == -113) {
            stackEffect--;
            stackRequired++;
          }

          check(depth >= stackRequired);

          depth += stackEffect;

          if ((flag & 8) == 0)
            check(depth >= 0 && script.stackBase + depth <= maxStackRegister);
          else {
            int kind = OpcodeBranches.get(opcode);

            // 4095 is the largest depth the 12 depth bits of flags can hold.
            check(depth >= 0 && depth <= 4095);
            check(script.stackBase + depth <= maxStackRegister);

            switch (kind) {
            case 0:
              check(false);

            case 2:
              check(depth == 0);
              break;

            case 3:
            case 4:
              int target;
              switch (operandType) {
              default:
                check(false);
                target = 0;
                break;

              case 22:
                target = _index + readSignedByte();
                break;

              case 13:
                target = readUnsignedShort();
                break;
              }

              // Jumps that do not go forward past this instruction are allowed only with an empty
              // stack.
              check(depth == 0 || target > _index);

              char flag2;
              // The first branch to a target records its depth; every later branch must match it.
              if (((flag2 = flags[target]) & 4) != 0) {
                check(depth == (flag2 & 0xfff0) >> 4);
              }

              flags[target] = (char) (flag2 | 1 | 4 | (depth << 4));
            }

            // These kinds do not fall through, so the next instruction is reachable only as a jump
            // target and starts from the depth recorded there.
            switch (kind) {
            case 1:
            case 2:
            case 3:
            case 5:
              havejump = true;
              depth = 0;
              break;
            }
          }
        }
      }

      // opcode now holds the last instruction; kinds 0 and 4 would continue past the end.
      switch (OpcodeBranches.get(opcode)) {
      default:
        break;

      case 4:
      case 0:
        check(false);
        break;
      }

      // The code must end in an instruction that does not fall through.
      check(havejump);

      // Pass 3: Verify all functions

      boolean hasSubFunctions = false;

      int numDeclarations = script.getNumFunctionDeclarations();
      for (int i = 0; i < numDeclarations; i++) {
        // Recursion overwrites code and _index, which is acceptable only because this script's
        // passes are done.
        verify(script.functionDeclarations[i]);
        hasSubFunctions = true;
      }
      int numExpressions = script.getNumFunctionExpressions();
      for (int i = 0; i < numExpressions; i++) {
        verify(script.functionExpressions[i]);
        hasSubFunctions = true;
      }

      if (hasSubFunctions)
        check(script.hasScope);

      if (script.hasScope || script.scopeChain != null)
        check(!script.finished);
    } catch (InternalException e) {
      throw e;
    } catch (Throwable ex) {
      // If the format or code is corrupt, we can get array indices out of
      // range, etc. We catch those and throw a verify exception.
      // This is safe to do under the following condition:
      // Assuming the verifier code itself isn't its own source of error.

      check(false);
    }
  }
}
