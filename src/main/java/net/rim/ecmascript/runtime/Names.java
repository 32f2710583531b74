/*
 * Collects the name strings the runtime uses for built-in properties, methods and global objects
 * as public static String fields, each holding text equal to its own field name apart from the
 * leading underscore on reserved words such as _true or _null. A Hashtable built from those fields
 * marks which names denote constructors, and NoParms supplies a shared zero-length array from
 * Misc.newMixedArray. The private constructor keeps the class a pure holder, so every member is
 * reached statically and set up once when the class is first initialized.
 */
package net.rim.ecmascript.runtime;

import java.util.Hashtable;

import net.rim.ecmascript.util.Misc;

/**
  * Shared name strings used by the runtime.
  */
 
public class Names
  {

    ////////////////////////////////////////////////////////////
    // One should not be able to instantiate the Names class
    // (class contains only constants)
    ////////////////////////////////////////////////////////////

    private Names()
      {
      }

    ////////////////////////////////////
    // String constants

    public static String
      __proto__ = "__proto__",
      _boolean = "boolean",
      _false = "false",
      _null = "null",
      _true = "true",
      abs = "abs",
      acos = "acos",
      activation = "activation",
      apply = "apply",
      arguments = "arguments",
      Arguments = "Arguments",
      arity = "arity",
      Array = "Array",
      asin = "asin",
      atan = "atan",
      atan2 = "atan2",
      Boolean = "Boolean",
      call = "call",
      callee = "callee",
      caller = "caller",
      ceil = "ceil",
      charAt = "charAt",
      charCodeAt = "charCodeAt",
      compile = "compile",
      concat = "concat",
      constructor = "constructor",
      cos = "cos",
      Date = "Date",
      decodeURI = "decodeURI",
      decodeURIComponent = "decodeURIComponent",
      E = "E",
      encodeURI = "encodeURI",
      encodeURIComponent = "encodeURIComponent",
      Error = "Error",
      escape = "escape",
      eval = "eval",
      EvalError = "EvalError",
      every = "every",
      exec = "exec",
      exp = "exp",
      filter = "filter",
      floor = "floor",
      forEach = "forEach",
      fromCharCode = "fromCharCode",
      Function = "Function",
      function = "function",
      getDate = "getDate",
      getDay = "getDay",
      getFullYear = "getFullYear",
      getHours = "getHours",
      getMilliseconds = "getMilliseconds",
      getMinutes = "getMinutes",
      getMonth = "getMonth",
      getSeconds = "getSeconds",
      getTime = "getTime",
      getTimezoneOffset = "getTimezoneOffset",
      getUTCDate = "getUTCDate",
      getUTCDay = "getUTCDay",
      getUTCFullYear = "getUTCFullYear",
      getUTCHours = "getUTCHours",
      getUTCMilliseconds = "getUTCMilliseconds",
      getUTCMinutes = "getUTCMinutes",
      getUTCMonth = "getUTCMonth",
      getUTCSeconds = "getUTCSeconds",
      getYear = "getYear",
      global = "global",
      hasOwnProperty = "hasOwnProperty",
      ignoreCase = "ignoreCase",
      importClass = "importClass",
      importPackage = "importPackage",
      index = "index",
      indexOf = "indexOf",
      Infinity = "Infinity",
      input = "input",
      InternalError = "InternalError",
      isFinite = "isFinite",
      isNaN = "isNaN",
      isPrototypeOf = "isPrototypeOf",
      join = "join",
      lastIndex = "lastIndex",
      lastIndexOf = "lastIndexOf",
      lastMatch = "lastMatch",
      lastParen = "lastParen",
      leftContext = "leftContext",
      length = "length",
      LN10 = "LN10",
      LN2 = "LN2",
      localeCompare = "localeCompare",
      log = "log",
      LOG10E = "LOG10E",
      LOG2E = "LOG2E",
      map = "map",
      match = "match",
      Math = "Math",
      max = "max",
      MAX_VALUE = "MAX_VALUE",
      message = "message",
      min = "min",
      MIN_VALUE = "MIN_VALUE",
      multiline = "multiline",
      name = "name",
      NaN = "NaN",
      Namespace = "Namespace",
      namespace = "namespace",
      NEGATIVE_INFINITY = "NEGATIVE_INFINITY",
      number = "number",
      Number = "Number",
      object = "object",
      Object = "Object",
      Packages = "Packages",
      parse = "parse",
      parseFloat = "parseFloat",
      parseInt = "parseInt",
      PI = "PI",
      pop = "pop",
      POSITIVE_INFINITY = "POSITIVE_INFINITY",
      pow = "pow",
      prefix = "prefix",
      print = "print",
      propertyIsEnumerable = "propertyIsEnumerable",
      prototype = "prototype",
      push = "push",
      quit = "quit",
      random = "random",
      RangeError = "RangeError",
      ReferenceError = "ReferenceError",
      RegExp = "RegExp",
      replace = "replace",
      reverse = "reverse",
      rightContext = "rightContext",
      round = "round",
      search = "search",
      setDate = "setDate",
      setFullYear = "setFullYear",
      setHours = "setHours",
      setMilliseconds = "setMilliseconds",
      setMinutes = "setMinutes",
      setMonth = "setMonth",
      setSeconds = "setSeconds",
      setTime = "setTime",
      setUTCDate = "setUTCDate",
      setUTCFullYear = "setUTCFullYear",
      setUTCHours = "setUTCHours",
      setUTCMilliseconds = "setUTCMilliseconds",
      setUTCMinutes = "setUTCMinutes",
      setUTCMonth = "setUTCMonth",
      setUTCSeconds = "setUTCSeconds",
      setYear = "setYear",
      shift = "shift",
      sin = "sin",
      slice = "slice",
      some = "some",
      sort = "sort",
      source = "source",
      splice = "splice",
      split = "split",
      sqrt = "sqrt",
      SQRT1_2 = "SQRT1_2",
      SQRT2 = "SQRT2",
      string = "string",
      String = "String",
      substr = "substr",
      substring = "substring",
      SyntaxError = "SyntaxError",
      tan = "tan",
      test = "test",
      toDateString = "toDateString",
      toExponential = "toExponential",
      toFixed = "toFixed",
      toGMTString = "toGMTString",
      toLocaleDateString = "toLocaleDateString",
      toLocaleLowerCase = "toLocaleLowerCase",
      toLocaleString = "toLocaleString",
      toLocaleTimeString = "toLocaleTimeString",
      toLocaleUpperCase = "toLocaleUpperCase",
      toLowerCase = "toLowerCase",
      toPrecision = "toPrecision",
      toString = "toString",
      toTimeString = "toTimeString",
      toUpperCase = "toUpperCase",
      toUTCString = "toUTCString",
      TypeError = "TypeError",
      undefined = "undefined",
      unescape = "unescape",
      unshift = "unshift",
      URIError = "URIError",
      uri = "uri",
      UTC = "UTC",
      valueOf = "valueOf",
      version = "version",
      __defineGetter__ = "__defineGetter__",
      __defineSetter__ = "__defineSetter__",
      __lookupGetter__ = "__lookupGetter__",
      __lookupSetter__ = "__lookupSetter__";

    ////////////////////////////////////
    // Constructors table

    public static final Hashtable
      constructors = new Hashtable();

    ////////////////////////////////////
    // No parameter table

    public static final long[]
      NoParms = Misc.newMixedArray( 0 );

    /**
     * Runs once during class initialization, after the String fields and the empty constructors
     * table declared above have been assigned, because Java runs static initializers in textual
     * order; the block relies on that order, since Hashtable.put rejects a null key or value with
     * a NullPointerException.
     */
    static
      {
        // Each constructor name is stored as both key and value, so get returns the same String
        // reference that Names holds and containsKey alone answers whether a name is a
        // constructor; the table keeps the values the fields had at class initialization, since
        // later reassignment of a non-final field does not update it.
        constructors.put(Array, Array);
        constructors.put(Boolean, Boolean);
        constructors.put(Date, Date);
        // Error and its subtypes below (EvalError, RangeError, ReferenceError, SyntaxError,
        // TypeError, URIError) are registered alongside the core constructors; InternalError,
        // though declared as a name above, is not entered, so a lookup for it finds nothing.
        constructors.put(Error, Error);
        constructors.put(EvalError, EvalError);
        constructors.put(Function, Function);
        constructors.put(Number, Number);
        // Object and Function both appear here, while Math, also a name field, is absent, so get
        // with Math yields null and containsKey yields false.
        constructors.put(Object, Object);
        constructors.put(RangeError, RangeError);
        constructors.put(ReferenceError, ReferenceError);
        constructors.put(RegExp, RegExp);
        // String here resolves to the field Names.String holding "String", not to
        // java.lang.String, because a variable name takes precedence over the type name in
        // expression context within this class.
        constructors.put(String, String);
        constructors.put(SyntaxError, SyntaxError);
        constructors.put(TypeError, TypeError);
        // Fifteen entries in total; a repeated put of the same name would only replace the value
        // with an equal string, so the order of these lines does not affect the resulting table.
        constructors.put(URIError, URIError);
      }

  }
