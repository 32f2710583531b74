/*
 * Declares seventy-three named int constants, valued 1 through 73 with no gaps or repeats, for
 * other code to refer to by name. The names fall into two runs by prefix: those starting with
 * compiler take 1 to 29 and those starting with runtime take 30 to 73. Nothing else is held here;
 * any class that implements the interface, or code that qualifies a name with it, reads the same
 * fixed values. Each is a compile-time constant, so Java copies its value into the class files of
 * code that uses it, and a changed number here takes effect elsewhere only once that code is
 * recompiled.
 */
package net.rim.ecmascript.resources;

/**
 * Interface fields are implicitly public, static and final, so the modifiers on each line below
 * restate the defaults; a class that implements this interface can use every name unqualified.
 */
public interface J2SEConstants {
  /**
   * Values rise by one in declaration order, so a constant appended at the end would take 74,
   * while one inserted in the middle with renumbering would shift every later value and any code
   * compiled against the old numbers would keep the old ones.
   */
  public static final int compilerCompilerNotReusable                   =   1;
  public static final int compilerDuplicateLabel                        =   2;
  public static final int compilerExpectingCatchOrFinally               =   3;
  public static final int compilerExpectingCommaOrCloseSquare           =   4;
  public static final int compilerExpectingPropertyName                  =  5;
  public static final int compilerExpectingToken                         =  6;
  public static final int compilerExponentMustHaveOneDigit               =  7;
  public static final int compilerInEvalString                           =  8;
  public static final int compilerInvalidForIn                           =  9;
  public static final int compilerInvalidNumber                          = 10;
  public static final int compilerInvalidReturn                          = 11;
  public static final int compilerLabelNotLoop                           = 12;
  public static final int compilerNoEnclosingLoop                        = 13;
  public static final int compilerNoEnclosingStatement                   = 14;
  public static final int compilerNotAssignmentLValue                    = 15;
  public static final int compilerNotForInLValue                         = 16;
  public static final int compilerOnLineString                           = 17;
  public static final int compilerOnlyOneDefaultAllowed                  = 18;
  public static final int compilerSourceNotAvailable                     = 19;
  public static final int compilerTokenIdentifier                        = 20;
  public static final int compilerTokenNumber                            = 21;
  public static final int compilerTokenRegExp                            = 22;
  public static final int compilerTokenString                            = 23;
  public static final int compilerUnclosedComment                        = 24;
  public static final int compilerUnexpectedEOF                          = 25;
  public static final int compilerUnexpectedToken                        = 26;
  public static final int compilerUnterminatedRegexpLiteral              = 27;
  public static final int compilerUnterminatedStringLiteral              = 28;
  /**
   * Last value of the compiler run; it sits after compilerUnterminatedStringLiteral, out of the
   * alphabetical order the earlier compiler names keep, so declaration order here follows value
   * rather than name.
   */
  public static final int compilerInvalidXMLLiteral                      = 29;
  /**
   * The runtime run begins at 30, right after the compiler run, so a value from 1 to 29 carries a
   * compiler name and a value from 30 to 73 a runtime name.
   */
  public static final int runtimeApplyWantsArray                         = 30;
  public static final int runtimeArrayTooBig                             = 31;
  public static final int runtimeBadArrayIndex                           = 32;
  public static final int runtimeBadJavaVM                               = 33;
  public static final int runtimeBadParm                                 = 34;
  public static final int runtimeBadRegExpConstructorCall                = 35;
  public static final int runtimeBadURI                                  = 36;
  public static final int runtimeCalledFrom                              = 37;
  public static final int runtimeCantAssign                              = 38;
  public static final int runtimeCantConvert                             = 39;
  public static final int runtimeCantConvertESObjectToJava               = 40;
  public static final int runtimeCantConvertToObject                     = 41;
  public static final int runtimeCantLink                                = 42;
  public static final int runtimeErrorTypePrefix                         = 43;
  public static final int runtimeEvalNotIndirect                         = 44;
  public static final int runtimeExecutingAt                             = 45;
  public static final int runtimeImportClassWantsClass                   = 46;
  public static final int runtimeImportPackageWantsPackage               = 47;
  public static final int runtimeInappropriateArrayLength                = 48;
  public static final int runtimeIncompatibleScript                      = 49;
  public static final int runtimeIncompatibleThis                        = 50;
  public static final int runtimeInvalidDate                             = 51;
  public static final int runtimeInvalidRegExpFlags                      = 52;
  public static final int runtimeIsNotAFunction                          = 53;
  public static final int runtimeIsNotAnObject                           = 54;
  public static final int runtimeJavaArrayBadParm                        = 55;
  public static final int runtimeNameIsNotDefined                        = 56;
  public static final int runtimeNestedException                         = 57;
  public static final int runtimeNoClassAccess                           = 58;
  public static final int runtimeNoDefaultValue                           = 59;
  public static final int runtimeNoJavaAccess                            = 60;
  public static final int runtimeNoMultiThread                           = 61;
  public static final int runtimeNoRecursiveHostFunctions                = 62;
  public static final int runtimeProtoIsNotAnObject                      = 63;
  public static final int runtimeWrongNumberOfArguments                  = 64;
  /**
   * From here to the end the runtime names no longer keep alphabetical order, so scanning by name
   * cannot assume the declarations are sorted.
   */
  public static final int runtimeJavaInterfaceConstructorCantHaveParms   = 65;
  public static final int runtimeJavaAdapterNeedsJavaClassOrInterface    = 66;
  public static final int runtimeAbstractMethodError                     = 67;
  public static final int runtimeThreadNotAssociated                     = 68;
  /**
   * The highest value, 73, equals the count of constants, since numbering starts at 1 and skips
   * none; an array indexed directly by these values needs length 74, with slot 0 unused.
   */
  public static final int runtimeStackOverflow                           = 69;
  public static final int runtimeStringTooBig                            = 70;
  public static final int runtimeInvalidGetterUsage                      = 71;
  public static final int runtimeInvalidSetterUsage                      = 72;
  public static final int runtimeCyclicPrototype                         = 73;
}
